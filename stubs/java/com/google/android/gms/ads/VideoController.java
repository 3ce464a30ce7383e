// Stand-in for the Google Mobile Ads SDK: a native ad's video controller (ads here have no video).
package com.google.android.gms.ads;

public final class VideoController {
}
