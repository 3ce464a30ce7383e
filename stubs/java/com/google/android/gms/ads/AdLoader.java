// Stand-in for the Google Mobile Ads SDK: native ad loader.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String unitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener listener;

    AdLoader(Builder builder) {
        unitId = builder.unitId;
        nativeListener = builder.nativeListener;
        listener = builder.listener;
    }

    public void loadAd(AdRequest request) {
        request.answer(unitId, () -> nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(unitId, listener)),
                listener::onAdFailedToLoad);
    }

    public static class Builder {
        private final String unitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener listener;

        /**
         * This builder ignores the context, while the SDK's builder keeps it to load ads.
         */
        public Builder(Context context, String unitId) {
            this.unitId = unitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
            this.nativeListener = nativeListener;
            return this;
        }

        // Ads here carry no video, so the options change nothing.
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
