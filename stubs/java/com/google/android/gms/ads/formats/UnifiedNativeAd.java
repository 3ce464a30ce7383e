// Stand-in for the Google Mobile Ads SDK: native ad. Its texts and images are made from its unit
// id; a tap on its call-to-action view reports H() to the listener of its load.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {
    private final AdListener listener;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final int color;

    protected UnifiedNativeAd(String unitId, AdListener listener) {
        this.listener = listener;
        String slot = unitId.substring(unitId.indexOf('/') + 1);
        headline = "Ad " + slot;
        body = "Sample ad of unit " + unitId;
        callToAction = "Open " + slot;
        color = 0xFF000000 | unitId.hashCode();
    }

    /** Body. */
    public String b() {
        return body;
    }

    /** Call to action. */
    public String c() {
        return callToAction;
    }

    /** Headline. */
    public String d() {
        return headline;
    }

    /** Icon. */
    public Image e() {
        return new Image(new ColorDrawable(color));
    }

    /** Media content. */
    public Drawable g() {
        return new ColorDrawable(color);
    }

    /** Video controller. */
    public VideoController k() {
        return new VideoController();
    }

    void click() {
        listener.H();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
