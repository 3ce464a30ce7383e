// Stand-in for the Google Mobile Ads SDK: VideoOptions under its shrunk name.
package com.google.android.gms.ads;

public class v extends VideoOptions {

    public static class a_2 extends VideoOptions.Builder {
        public v a() {
            return new v();
        }
    }
}
