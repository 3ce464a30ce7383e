/*
 * Title-less two-button confirmation dialog over the apply_changed_alert layout. Each button first
 * dismisses the dialog, then calls onNegative or onPositive on the ConfirmListener. With no
 * listener set, a click only dismisses. show skips the call while the dialog is showing, so
 * repeated calls never stack.
 */
package com.fast.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.free.superfast.vpn.proxy.R;

public class ConfirmDialog {

    private ConfirmListener listener;
    private Dialog dialog;

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        if (!isShowing()) {
            dialog.show();
        }
    }

    /**
     * Can be set or replaced any time before a click, because each click handler reads the field
     * when it runs.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.apply_changed_alert);
        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
    }

    public interface ConfirmListener {

        void onNegative();

        void onPositive();
    }
}
