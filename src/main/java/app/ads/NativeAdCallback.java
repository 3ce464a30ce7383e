package app.ads;

/**
 * Load result for the ad classes. The interstitial loaders pass null to onLoaded.
 */
public interface NativeAdCallback {

    public void onLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd ad);

    public void onFailed();
}
