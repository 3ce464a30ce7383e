// Stand-in for the Google Mobile Ads SDK: ad events, under the shrunk method names the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Loaded. */
    public void L() {
    }

    /** Clicked. */
    public void H() {
    }

    /** Closed. */
    public void I() {
    }

    /** Opened. */
    public void M() {
    }

    /** Failed to load; passes the error code on to b(int). */
    public void a(l error) {
        b(error.a());
    }

    public void b(int errorCode) {
    }
}
