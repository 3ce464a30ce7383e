package app.ads;

import app.data.prefs.VpnPrefs;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * NativeAdCache over the connect-page native ad unit list. Results go to listener, read when the
 * load ends, so a screen opened later still hears a load started earlier.
 */
public class NativeAdLoader extends NativeAdCache {

    private static NativeAdLoader instance;
    public NativeAdCallback listener;

    private NativeAdLoader() {
    }

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    public void loadAd() {
        loadAd(new NativeAdCallback() {
            @Override
            public void onLoaded(UnifiedNativeAd ad) {
                if (listener != null) listener.onLoaded(ad);
            }

            @Override
            public void onFailed() {
                if (listener != null) listener.onFailed();
            }
        });
    }

    @Override
    String adUnitIds() {
        return VpnPrefs.getConPageAdId();
    }

    @Override
    String defaultAdUnitId() {
        return "YOUR_CON_PAGE_NATIVE_AD_UNIT_ID";
    }
}
