/*
 * Loads a single interstitial ad into the public interstitialAd field, trying configured ad unit
 * ids in order until one loads. loadAd checks loading and isAdReady first. It then turns the
 * preference list into an ordered set without duplicates and starts loadAdUnit on the first id.
 * Each failure takes the next id from the same iterator. Callers read interstitialAd directly once
 * NativeAdCallback.onLoaded fires with a null argument. Clicks are counted through NativeAdHelper.
 */
package app.ads;

import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.Iterator;
import java.util.LinkedHashSet;

import app.data.prefs.VpnPrefs;
import org.json.JSONArray;
import org.json.JSONException;

public class InterstitialAdLoader {

    private static InterstitialAdLoader instance;
    /**
     * Each attempt replaces this field. During fallback it holds the unit being tried, and
     * isAdReady stays false until that ad reports loaded.
     */
    public InterstitialAd interstitialAd;
    public boolean loading;

    private InterstitialAdLoader() {
    }

    public static InterstitialAdLoader getInstance() {
        if (instance == null) {
            instance = new InterstitialAdLoader();
        }
        return instance;
    }

    /**
     * Ready needs both a held ad and its isLoaded() returning true.
     */
    public boolean isAdReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Skips while a load runs or an ad is ready. loading is cleared on success, after the last
     * unit fails, or when the stored list is not valid JSON.
     */
    public void loadAd(NativeAdCallback callback) {
        if (loading || isAdReady()) {
            return;
        }
        loading = true;
        try {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            // getSplashInId must return JSON array text. Example: ["m","n"] requests m, then n
            // only if m fails.
            JSONArray array = new JSONArray(VpnPrefs.getSplashInId());
            // Use the built-in ad unit when none is configured
            if(array.length() <= 0 )
                array.put(0, "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID");
            for (int i = 0; i < array.length(); i++) {
                Object id = array.get(i);
                set.add((String) id);
            }
            Iterator<String> iterator = set.iterator();
            // Always true, because an empty array received the default id above.
            if (iterator.hasNext()) {
                String value = iterator.next();
                loadAdUnit(callback, value, iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loading = false;
            if (callback != null) callback.onFailed();
        }

    }

    private void loadAdUnit(NativeAdCallback callback, String value,
                            Iterator<String> iterator) {
        // Each attempt overwrites the field, so the ad object from a failed id is dropped.
        interstitialAd = new InterstitialAd(BaseApplication.getInstance().currentActivity);
        interstitialAd.setAdUnitId(value);
        AdListener listener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                NativeAdHelper.incrementClickCount();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // Try the next configured ad unit, give up when none is left
                if (iterator.hasNext()) {
                    String value = iterator.next();
                    loadAdUnit(callback, value, iterator);
                } else {
                    loading = false;
                    if (callback != null) callback.onFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loading = false;
                // Passes null because an interstitial is not a native ad. The loaded ad is read
                // from interstitialAd.
                if (callback != null) callback.onLoaded(null);
            }
        };
        interstitialAd.setAdListener(listener);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
