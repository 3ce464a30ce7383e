/*
 * Shows the about screen, with AppUtils' version name formatted into the about_version string, and
 * closes when its button is pressed.
 */
package com.fast.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fast.vpn.base.BaseActivity;
import com.fast.vpn.utils.AppUtils;
import com.free.superfast.vpn.proxy.R;

/**
 * The app's name and version name, with a close button.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, AppUtils.getVersionName(this)));
        // The close button only finishes this activity; nothing else is done.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
