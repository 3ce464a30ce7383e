// Stand-in for the Google Mobile Ads SDK: interstitial ad. It stays loaded until shown; a show
// opens and closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    String unitId;
    AdListener listener;
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(listener::M);
        handler.post(listener::I);
    }

    void load(AdRequest request) {
        request.answer(unitId, () -> {
            loaded = true;
            listener.L();
        }, error -> listener.a(error));
    }
}
