// Stand-in for the Google Mobile Ads SDK: native ad. Its texts and images are made from its unit
// id; a tap on its call-to-action view reports a click to the listener of its load.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final AdListener listener;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final int color;

    public UnifiedNativeAd(String unitId, AdListener listener) {
        this.listener = listener;
        String slot = unitId.substring(unitId.indexOf('/') + 1);
        headline = "Ad " + slot;
        body = "Sample ad of unit " + unitId;
        callToAction = "Open " + slot;
        color = 0xFF000000 | unitId.hashCode();
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public Image getIcon() {
        return new Image(new ColorDrawable(color));
    }

    public Drawable getMediaContent() {
        return new ColorDrawable(color);
    }

    void click() {
        listener.onAdClicked();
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
