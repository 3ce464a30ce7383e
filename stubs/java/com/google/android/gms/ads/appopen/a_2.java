// Stand-in for the Google Mobile Ads SDK: AppOpenAd (shrunk name). A show reports shown, then
// dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.l;

public class a_2 {

    private a_2() {
    }

    /** Loads an app-open ad for unitId. */
    public static void a(Context context, String unitId, e_2 request, int orientation, a_3 callback) {
        request.answer(unitId, () -> callback.a(new a_2()), error -> callback.a(error));
    }

    /** Shows the ad. */
    public void a(Activity activity, j callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> callback.b());
        handler.post(() -> callback.a());
    }

    /** Load callback. */
    public abstract static class a_3 {
        public void a(a_2 ad) {
        }

        public void a(l error) {
        }
    }
}
