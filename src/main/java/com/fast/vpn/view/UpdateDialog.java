/*
 * Builds the whole dialog in the constructor from what VpnPrefs holds at that moment, and show
 * only displays it. The is_force flag and the message are both read once, so later preference
 * changes don't reach an existing instance.
 */
package com.fast.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.data.prefs.VpnPrefs;

import com.fast.vpn.utils.AppUtils;
import com.free.superfast.vpn.proxy.R;

/**
 * Title-less update prompt showing the stored update_message. When is_force is stored, the later
 * button is hidden, the dialog can't be cancelled and the update button leaves it open.
 */
public class UpdateDialog {

    private Dialog dialog;

    /**
     * Does nothing when already visible.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public UpdateDialog(Context context) {
        // Final so the click listeners can capture it.
        final boolean force = VpnPrefs.getBoolean("is_force", false);
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_dialog);
        dialog.setCancelable(!force);
        ((TextView) dialog.findViewById(R.id.update_message)).setText(VpnPrefs.getString("update_message", ""));
        dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In forced mode the dialog is not dismissed, so it is still showing when the user
                // comes back without updating.
                if (!force) {
                    dialog.dismiss();
                }
                AppUtils.openPlayStoreUpdate();
            }
        });
        View later = dialog.findViewById(R.id.snap_alert_negative_button);
        if (force) {
            // Hidden, not just disabled; together with setCancelable(false), this leaves updating
            // as the only way to act on the dialog.
            later.setVisibility(View.GONE);
        } else {
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
