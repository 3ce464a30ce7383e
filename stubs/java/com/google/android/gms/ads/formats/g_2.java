// Stand-in for the Google Mobile Ads SDK: UnifiedNativeAd under its shrunk name.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class g_2 extends UnifiedNativeAd {

    public g_2(String unitId, AdListener listener) {
        super(unitId, listener);
    }

    /** OnUnifiedNativeAdLoadedListener under its shrunk name. */
    public abstract static class a_2 implements OnUnifiedNativeAdLoadedListener {
        public abstract void a(g_2 ad);

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
            a((g_2) ad);
        }
    }
}
