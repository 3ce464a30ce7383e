// Stand-in for the Google Mobile Ads SDK: AdLoader under its shrunk name.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.b_2;
import com.google.android.gms.ads.formats.g_2;

public class d_2 extends AdLoader {

    d_2(AdLoader.Builder builder) {
        super(builder);
    }

    public void a(AdRequest request) {
        loadAd(request);
    }

    public static class a_2 extends AdLoader.Builder {

        public a_2(Context context, String unitId) {
            super(context, unitId);
        }

        public void a(g_2.a_2 nativeListener) {
            forUnifiedNativeAd(nativeListener);
        }

        public void a(b_2 options) {
            withNativeAdOptions(options);
        }

        public void a(AdListener listener) {
            withAdListener(listener);
        }

        public d_2 a() {
            return new d_2(this);
        }
    }
}
