/*
 * Wraps a title-less Dialog over the china_dialog layout; its negative button only dismisses it.
 * show does nothing while the dialog is already visible.
 */
package com.fast.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.free.superfast.vpn.proxy.R;

public class ChinaDialog {

    private Dialog dialog;

    public void show() {
        if (!isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The Dialog is built once here, so every later show reuses the same instance and views.
     */
    public ChinaDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.china_dialog);
        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
