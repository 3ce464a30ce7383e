// Stand-in for the Google Mobile Ads SDK: an ad request. No network: answer() decides from the
// unit id alone.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {

    AdRequest() {
    }

    /**
     * Answers a load of unitId on the main looper: an id of AdMob's form loads, any other fails
     * with code 1 (invalid request).
     */
    public void answer(String unitId, Runnable loaded, Consumer<LoadAdError> failed) {
        if (unitId != null && unitId.matches("ca-app-pub-\\d+/\\d+")) {
            new Handler(Looper.getMainLooper()).post(loaded);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> failed.accept(new LoadAdError(1)));
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
