/*
 * Initializes the Mobile Ads SDK once and loads native ads on request. The lazily created
 * singleton runs initialization in its constructor with the app id then stored in VpnPrefs. An id
 * written later by the config fetch is not reapplied by this instance.
 */
package com.fast.vpn.utils;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.base.BaseApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
        initAds();
    }

    private void initAds() {
        MobileAds.initialize(BaseApplication.getInstance(), VpnPrefs.getAdmobId());
    }

    public void loadNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener, AdListener adListener, String adUnitId) {
        // Uses the application context, so the loader is not tied to an activity. The loaded ad
        // goes to the first listener and load events go to adListener.
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), adUnitId);
        builder.forUnifiedNativeAd(onUnifiedNativeAdLoadedListener);

        // Video content inside native ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        //设置ad选项
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }
}
