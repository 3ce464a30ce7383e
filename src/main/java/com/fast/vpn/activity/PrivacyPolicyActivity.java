/*
 * Shows the privacy policy text with the app name formatted into it, and closes when its button is
 * pressed.
 */
package com.fast.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fast.vpn.base.BaseActivity;
import com.free.superfast.vpn.proxy.R;

/**
 * The privacy policy as plain text, with a close button.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.policy_text)).setText(getString(R.string.privacy_policy_text, getString(R.string.app_name)));
        // The close button only finishes this activity.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
