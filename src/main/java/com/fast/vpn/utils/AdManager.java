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
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), adUnitId);
        builder.forUnifiedNativeAd(onUnifiedNativeAdLoadedListener);

        VideoOptions.Builder videoOptions = new VideoOptions.Builder().a(true);
        VideoOptions nativeAdOptions = videoOptions.build();
        NativeAdOptions.Builder builder1 = new NativeAdOptions.Builder();
        builder1.setVideoOptions(nativeAdOptions);
        NativeAdOptions adOptions = builder1.build();
        //设置ad选项
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        AdRequest build = new AdRequest.Builder().build();
        adLoader.loadAd(build);
    }
}
