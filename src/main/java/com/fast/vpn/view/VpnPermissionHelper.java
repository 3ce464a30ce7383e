package com.fast.vpn.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;

/**
 * Title-less notice that the VPN permission is needed. Retry asks for it again through
 * VpnController, whose result comes back to the activity under request code 1002.
 */
public class VpnPermissionHelper {

    private Dialog dialog;

    /**
     * Does nothing when already visible.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public VpnPermissionHelper(final Activity activity) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vpn_permission_dialog);
        dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                VpnController.getInstance().prepareVpn(activity);
            }
        });
        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
