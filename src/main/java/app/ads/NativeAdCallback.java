/*
 * Result callback shared by the ad loaders. The interstitial loaders pass null to onLoaded.
 */
package app.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface NativeAdCallback {

    public void onLoaded(UnifiedNativeAd ad);

    public void onFailed();
}
