/*
 * Gives InterstitialAdCache the ad unit ids for the disconnected state, read from VpnPrefs, and a
 * placeholder fallback id; callers share one lazily created instance.
 */
package app.ads;

import app.data.prefs.VpnPrefs;

/**
 * InterstitialAdCache over the disconnected interstitial ad unit list.
 */
public class DisconnectInterstitialAdCache extends InterstitialAdCache {

    private static DisconnectInterstitialAdCache instance;

    private DisconnectInterstitialAdCache() {
    }

    public static DisconnectInterstitialAdCache getInstance() {
        if (instance == null) {
            instance = new DisconnectInterstitialAdCache();
        }
        return instance;
    }

    @Override
    String adUnitIds() {
        // Read from VpnPrefs on every call, so the cache sees the list as it stands at that
        // moment.
        return VpnPrefs.getDisconnectedInIds();
    }

    @Override
    String defaultAdUnitId() {
        return "YOUR_DISCONNECTED_INTERSTITIAL_AD_UNIT_ID";
    }
}
