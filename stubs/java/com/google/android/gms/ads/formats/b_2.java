// Stand-in for the Google Mobile Ads SDK: NativeAdOptions under its shrunk name.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.v;

public class b_2 extends NativeAdOptions {

    public static class a_2 extends NativeAdOptions.Builder {
        public void a(v options) {
            setVideoOptions(options);
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
