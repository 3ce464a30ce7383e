// Stand-in for the Google Mobile Ads SDK: AdRequest under its shrunk name.
package com.google.android.gms.ads;

public class e_2 extends AdRequest {

    public static class a_2 extends AdRequest.Builder {
        public e_2 a() {
            return new e_2();
        }
    }
}
