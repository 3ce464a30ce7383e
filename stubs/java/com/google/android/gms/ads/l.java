// Stand-in for the Google Mobile Ads SDK: LoadAdError (shrunk name).
package com.google.android.gms.ads;

public class l extends a_2 {

    public l(int code) {
        super(code);
    }
}
