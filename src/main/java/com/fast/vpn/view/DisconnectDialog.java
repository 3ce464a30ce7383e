/*
 * Title-less dialog over the main_disconn_alert layout. The positive button only dismisses it. The
 * negative button dismisses it and calls VpnController.setReconnect(true), which disconnects
 * through VpnManager.
 */
package com.fast.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;

public class DisconnectDialog {

    private Dialog dialog;

    public void show() {
        if (!isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public DisconnectDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.main_disconn_alert);
        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // VpnController keeps the true flag and passes it to onDisconnected when code 106
                // arrives.
                VpnController.getInstance().setReconnect(true);
            }
        });
        dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
