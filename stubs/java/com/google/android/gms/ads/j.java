// Stand-in for the Google Mobile Ads SDK: FullScreenContentCallback (shrunk name).
package com.google.android.gms.ads;

public abstract class j {

    /** Shown. */
    public void b() {
    }

    /** Dismissed. */
    public void a() {
    }

    /** Failed to show. */
    public void a(a_2 adError) {
    }
}
