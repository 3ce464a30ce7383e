/*
 * Preloads one unified native ad and hands it out once. loadAd starts only when nothing is loading
 * or held. It gets the id list through adUnitIds. loadAdUnit builds an AdLoader for each id and
 * moves to the next id whenever the ad listener reports a failure. The loaded ad is stored and
 * also passed to the callback. takeNativeAd returns it, empties the slot so a later loadAd can
 * run, and counts a show. adUnitIds and defaultAdUnitId are package-private and not final, so a
 * subclass in this package can change the list.
 */
package app.ads;

import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Iterator;
import java.util.LinkedHashSet;

import app.data.prefs.VpnPrefs;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeAdCache {
    private static NativeAdCache instance;
    private UnifiedNativeAd nativeAd;
    private boolean loading;

    NativeAdCache() {
    }

    public static NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    /**
     * Returns null when nothing is held, but still increments the show count. Emptying the slot
     * lets the next loadAd start a request.
     */
    public UnifiedNativeAd takeNativeAd() {
        UnifiedNativeAd ad = nativeAd;
        nativeAd = null;
        NativeAdHelper.incrementShowCount();
        return ad;
    }

    public boolean isAdReady() {
        // loading is false whenever nativeAd is set: both are updated together in the load
        // callback, and loadAd won't start while an ad is held.
        return nativeAd != null && !loading;
    }

    public void loadAd(NativeAdCallback callback) {
        // An early return here calls neither callback method.
        if (loading || nativeAd != null) {
            return;
        }
        loading = true;
        try {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            // The id list must be JSON array text. Example: ["u","v","u"] gives u then v.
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

    private void loadAdUnit(NativeAdCallback callback, String value, Iterator<String> iterator) {
        // Uses the Application as context, so this load works without a current activity.
        AdLoader.Builder builder = new AdLoader.Builder(
                BaseApplication.getInstance(), value);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                loading = false;
                NativeAdCache.this.nativeAd = ad;
                if (callback != null) callback.onLoaded(ad);
            }
        });

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                NativeAdHelper.incrementClickCount();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Try the next configured ad unit, give up when none is left
                if (iterator.hasNext()) {
                    String value = iterator.next();
                    loadAdUnit(callback, value, iterator);
                } else {
                    loading = false;
                    // Leaves the slot empty, so isAdReady stays false after the final failure.
                    nativeAd = null;
                    if (callback != null) callback.onFailed();
                }
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The configured ad unit ids, a JSON array. The subclasses load their own lists.
     */
    String adUnitIds() {
        return VpnPrefs.getDisconnectedNaId();
    }

    String defaultAdUnitId() {
        return "YOUR_DISCONNECTED_NATIVE_AD_UNIT_ID";
    }
}
