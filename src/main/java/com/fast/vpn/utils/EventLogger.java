/*
 * Sends a Firebase Analytics event with at most one string parameter. If the key or value is null
 * or empty, the event is still logged, with no parameters.
 */
package com.fast.vpn.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.fast.vpn.base.BaseApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventLogger {

    public static void logEvent(String eventName, String key, String value) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
        FirebaseAnalytics.getInstance(BaseApplication.getInstance()).logEvent(eventName, bundle);
    }
}
