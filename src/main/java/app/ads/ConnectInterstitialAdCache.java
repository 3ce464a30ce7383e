/*
 * Gives InterstitialAdCache the ad unit ids for the connected state, read from VpnPrefs, and a
 * placeholder id to fall back on; one lazily created instance is shared.
 */
package app.ads;

import app.data.prefs.VpnPrefs;

/**
 * InterstitialAdCache over the connected interstitial ad unit list.
 */
public class ConnectInterstitialAdCache extends InterstitialAdCache {

    private static ConnectInterstitialAdCache instance;

    private ConnectInterstitialAdCache() {
    }

    public static ConnectInterstitialAdCache getInstance() {
        if (instance == null) {
            instance = new ConnectInterstitialAdCache();
        }
        return instance;
    }

    @Override
    String adUnitIds() {
        // Read from VpnPrefs on every call and not kept here, so a changed preference is seen on
        // the next call.
        return VpnPrefs.getConnectedInIds();
    }

    @Override
    String defaultAdUnitId() {
        return "YOUR_CONNECTED_INTERSTITIAL_AD_UNIT_ID";
    }
}
