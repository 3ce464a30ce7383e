/*
 * Title-less dialog over the network_error_dialog layout. The positive button only dismisses it.
 * The negative button dismisses it and opens the system wireless settings screen.
 */
package com.fast.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.free.superfast.vpn.proxy.R;

public class NetworkErrorDialog {

    private Dialog dialog;

    /**
     * Skips the call while the dialog is showing, so repeated network errors don't stack dialogs.
     */
    public void show() {
        if (!isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public NetworkErrorDialog(final Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_error_dialog);
        dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // context is final so the listener can capture it; the settings screen starts from
                // that same context.
                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }

}
