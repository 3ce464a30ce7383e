/*
 * Preloads one unified native ad from the relive native id list and hands it out once. loadAd
 * starts only when no load is running and no ad is held. It turns the preference list into an
 * ordered set without duplicates and starts loadAdUnit on the first id. loadAdUnit builds an
 * AdLoader for each id and moves to the next id on each failure. The loaded ad is both stored and
 * passed to the callback. takeNativeAd empties the slot, which allows the next loadAd, and counts
 * a show.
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

public class NativeAdPreloader {
    private static NativeAdPreloader instance;
    private UnifiedNativeAd nativeAd;
    /**
     * Set before the first request. Cleared on success, after the last id fails, or when the list
     * is not valid JSON.
     */
    private boolean loading;

    private NativeAdPreloader() {
    }

    public static NativeAdPreloader getInstance() {
        if (instance == null) {
            instance = new NativeAdPreloader();
        }
        return instance;
    }

    /**
     * Returns null when nothing is held, but still increments the show count. Emptying the slot
     * lets the next loadAd start.
     */
    public UnifiedNativeAd takeNativeAd() {
        UnifiedNativeAd ad = nativeAd;
        nativeAd = null;
        NativeAdHelper.incrementShowCount();
        return ad;
    }

    public boolean isAdReady() {
        // loading is false whenever nativeAd is set, because both are updated together in the load
        // callback.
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
            // getReliveNaId must return JSON array text. Example: ["g","h","g"] gives g then h.
            JSONArray array = new JSONArray(VpnPrefs.getReliveNaId());
            // Use the built-in ad unit when none is configured
            if(array.length() <= 0 )
                array.put(0, "YOUR_RELIVE_NATIVE_AD_UNIT_ID");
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
        // Uses the Application as context, so no activity needs to be current.
        AdLoader.Builder builder = new AdLoader.Builder(
                BaseApplication.getInstance(), value);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Clearing loading together with storing the ad makes isAdReady true from this
                // point on.
                loading = false;
                NativeAdPreloader.this.nativeAd = ad;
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
                    // Leaves the slot empty, so isAdReady stays false and a later loadAd can retry
                    // the whole list.
                    nativeAd = null;
                    if (callback != null) callback.onFailed();
                }
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
