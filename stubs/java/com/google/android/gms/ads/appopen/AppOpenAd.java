// Stand-in for the Google Mobile Ads SDK: app-open ad. A show reports shown, then dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    /**
     * The context and orientation are ignored here; the SDK loads an ad over the network for that
     * orientation.
     */
    public static void load(Context context, String unitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        request.answer(unitId, () -> callback.onAppOpenAdLoaded(new AppOpenAd()),
                callback::onAppOpenAdFailedToLoad);
    }

    /**
     * The activity is ignored: nothing is displayed, and only the two callbacks are posted.
     */
    public void show(Activity activity, FullScreenContentCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callback::onAdShowedFullScreenContent);
        handler.post(callback::onAdDismissedFullScreenContent);
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }
}
