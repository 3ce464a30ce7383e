// Stand-in for the Google Mobile Ads SDK: AdError (shrunk name).
package com.google.android.gms.ads;

public class a_2 {
    private final int code;

    public a_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
