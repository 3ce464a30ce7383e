/*
 * Keeps the persisted ad show and click counters, decides from them whether another ad may appear,
 * and inflates and fills native ad views. LifecycleTracker consults shouldShowAd, and
 * ConfigFetcher stores the caps and the layout choice read here.
 */
package com.fast.vpn.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.base.BaseApplication;
import com.free.superfast.vpn.proxy.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdHelper {

    /**
     * Nothing in this class resets the counters, so each increment counts toward the caps until
     * other code clears them.
     */
    public static void incrementShowCount() {
        int current = VpnPrefs.getAdShowCountCurrent();
        current++;
        VpnPrefs.setAdShowCountCurrent(current);
    }

    public static void incrementClickCount() {
        int current = VpnPrefs.getAdClickCountCurrent();
        current++;
        VpnPrefs.setAdClickCountCurrent(current);
    }

    public static boolean shouldShowAd() {
        // Both counters must stay below their caps. With a show cap of 25, a show count of 24
        // allows an ad and 25 blocks it, whatever the click count.
        return VpnPrefs.getAdShowCountCurrent() < VpnPrefs.getAdShowCount()
                && VpnPrefs.getAdClickCountCurrent() < VpnPrefs.getAdClickCount();
    }

    //填充ad view
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The media slot is optional, so a layout may omit ad_media. The other asset views are
        // fetched and cast without checks, so every layout needs a TextView headline and body, a
        // Button call to action and an ImageView icon.
        if (adView.findViewById(R.id.ad_media) != null) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            adView.setMediaView(mediaView);
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is hidden with INVISIBLE, which keeps its space. A
        // missing icon uses GONE, which collapses it.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The ad is registered last, after every asset view has been assigned and filled.
        adView.setNativeAd(nativeAd);
    }

    //根据配置设置ad view的layout
    public static UnifiedNativeAdView inflateAdLayout() {
        UnifiedNativeAdView adView = null;
        // Any value other than 1, 2 or 3, including 0 or a negative, selects layout 4. Inflating
        // with a null parent means the root's own layout parameters are not applied.
        if (VpnPrefs.getNativeAdLayout() == 1) {
            adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance())
                    .inflate(R.layout.splash_nativead_layout1, null);
        } else if (VpnPrefs.getNativeAdLayout() == 2) {
            adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance())
                    .inflate(R.layout.splash_nativead_layout2, null);
        } else if (VpnPrefs.getNativeAdLayout() == 3) {
            adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance())
                    .inflate(R.layout.splash_nativead_layout3, null);
        } else {
            adView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance())
                    .inflate(R.layout.splash_nativead_layout4, null);
        }
        return adView;
    }

}
