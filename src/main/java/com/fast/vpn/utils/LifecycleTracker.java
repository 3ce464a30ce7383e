/*
 * Counts started activities to track whether the app is in the foreground, and posts a ReliveEvent
 * when the app returns to HomeActivity from the background. The counter rises in onActivityStarted
 * and falls in onActivityStopped. Reaching zero clears the static foreground flag and records
 * whether the app left through the ad activity.
 */
package com.fast.vpn.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.activity.HomeActivity;
import com.google.android.gms.ads.AdActivity;

import org.greenrobot.eventbus.EventBus;

public class LifecycleTracker  implements Application.ActivityLifecycleCallbacks{
    private int activityCount = 0;

    private boolean adShowing = false;
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        foreground = true;
        // Checked only when no activity is started, so moving between screens never triggers it,
        // though a first launch straight into HomeActivity meets the same condition. The adShowing
        // check keeps a return from a full-screen ad from setting off another.
        if (activityCount <= 0 && HomeActivity.class.getName().equals(activity.getClass().getName())
                && VpnPrefs.getBoolean("RELIVE_ENABLE",false)
                && NativeAdHelper.shouldShowAd() && !adShowing) {
            EventBus.getDefault().post(new ReliveEvent());
        }
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        if (activityCount <= 0) {
            foreground = false;
            if (AdActivity.class.getName().equals(activity.getClass().getName())) {
                adShowing = true;
            } else {
                adShowing = false;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static boolean foreground;

}
