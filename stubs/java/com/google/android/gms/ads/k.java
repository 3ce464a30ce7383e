// Stand-in for the Google Mobile Ads SDK: InterstitialAd under its shrunk name.
package com.google.android.gms.ads;

import android.content.Context;

public class k extends InterstitialAd {

    public k(Context context) {
        super(context);
    }

    /** Sets the ad unit id. */
    public void a(String unitId) {
        this.unitId = unitId;
    }

    /** Is loaded. */
    public boolean b() {
        return loaded;
    }

    public void c() {
        show();
    }

    public void a(AdListener listener) {
        setAdListener(listener);
    }

    public void a(AdRequest request) {
        load(request);
    }
}
