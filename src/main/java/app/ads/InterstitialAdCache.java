/*
 * Keeps at most one loaded interstitial ad, loaded from a configured list of ad unit ids tried in
 * order. loadAd does nothing while a load runs or a loaded ad is held. Otherwise it passes the
 * first id and the rest of the iterator to loadAdUnit, which moves to the next id on each failure.
 * A successful load replaces the list contents with the new ad and reports through
 * NativeAdCallback. takeAd then hands the ad out and empties the list. adUnitIds and
 * defaultAdUnitId are package-private and not final, so a subclass in this package can override
 * them to supply another list.
 */
package app.ads;

import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import app.data.prefs.VpnPrefs;
import org.json.JSONArray;
import org.json.JSONException;

public class InterstitialAdCache {

    private static InterstitialAdCache instance;
    /**
     * Set before the first request. Cleared on success, after the last id fails, or when the list
     * is not valid JSON.
     */
    public boolean loading;
    /**
     * Holds zero or one ad. onAdLoaded clears the list before adding, so index 0 is the only
     * entry.
     */
    private List<InterstitialAd> ads = Collections.synchronizedList(new ArrayList<>());

    InterstitialAdCache() {
    }

    public static InterstitialAdCache getInstance() {
        if (instance == null) {
            instance = new InterstitialAdCache();
        }
        return instance;
    }

    public InterstitialAd takeAd() {
        // On an empty list get(0) throws IndexOutOfBoundsException, so callers check isAdReady
        // first. Clearing the list keeps the same ad from being handed out twice.
        InterstitialAd ad = ads.get(0);
        ads.clear();
        return ad;
    }

    /**
     * Ready means an ad is held and its isLoaded() returns true.
     */
    public boolean isAdReady() {
        return ads != null && ads.size() > 0 && ads.get(0).isLoaded();
    }

    public void loadAd(NativeAdCallback callback) {
        // An early return here calls neither callback method.
        if (loading || isAdReady()) {
            return;
        }
        loading = true;
        try {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            // The id list must be JSON array text. Example: ["p","q","p"] gives p then q.
            JSONArray array = new JSONArray(adUnitIds());
            // Use the built-in ad unit when none is configured
            if(array.length() <= 0 )
                array.put(0, defaultAdUnitId());
            for (int i = 0; i < array.length(); i++) {
                Object id = array.get(i);
                set.add((String) id);
            }
            Iterator<String> iterator = set.iterator();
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
        // A new ad object is built for each attempt, using the app's current activity. It is final
        // so the listener can add exactly this object to the list when it loads.
        final InterstitialAd interstitialAd = new InterstitialAd(BaseApplication.getInstance().currentActivity);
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
                // Clearing before adding at index 0 keeps the list at one entry.
                ads.clear();
                ads.add(0, interstitialAd);
                loading = false;
                // The argument is null because an interstitial is not a UnifiedNativeAd. Callers
                // get the ad through takeAd.
                if (callback != null) callback.onLoaded(null);
            }
        };
        interstitialAd.setAdListener(listener);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The configured ad unit ids, a JSON array. The subclasses load their own lists.
     */
    String adUnitIds() {
        return VpnPrefs.getReliveInIds();
    }

    String defaultAdUnitId() {
        return "YOUR_RELIVE_INTERSTITIAL_AD_UNIT_ID";
    }
}
