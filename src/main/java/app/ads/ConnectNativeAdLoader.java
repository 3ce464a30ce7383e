/*
 * Gives NativeAdCache the connected-state native ad unit ids from VpnPrefs and a placeholder
 * fallback id, through one lazily created shared instance.
 */
package app.ads;

import app.data.prefs.VpnPrefs;

/**
 * NativeAdCache over the connected native ad unit list.
 */
public class ConnectNativeAdLoader extends NativeAdCache {

    private static ConnectNativeAdLoader instance;

    private ConnectNativeAdLoader() {
    }

    public static ConnectNativeAdLoader getInstance() {
        if (instance == null) {
            instance = new ConnectNativeAdLoader();
        }
        return instance;
    }

    @Override
    String adUnitIds() {
        // Read from VpnPrefs on each call; nothing is cached in this class.
        return VpnPrefs.getConnectedNaId();
    }

    @Override
    String defaultAdUnitId() {
        return "YOUR_CONNECTED_NATIVE_AD_UNIT_ID";
    }
}
