// Stand-in for the Google Mobile Ads SDK: AdListener under its shrunk name.
package com.google.android.gms.ads;

public abstract class c_2 extends AdListener {
}
