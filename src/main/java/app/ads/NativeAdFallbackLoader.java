/*
 * Requests a native ad through AdManager, trying each configured ad unit id in turn until one
 * loads. loadNativeAd builds an ordered set of ids without duplicates from preferences. It starts
 * loadNativeAdUnit on the first id, and each failure takes the next id from the same iterator. No
 * state is kept: every call starts a fresh chain, nothing blocks overlapping calls, and the loaded
 * ad goes only to the callback. Clicks on the ad are counted through NativeAdHelper.
 */
package app.ads;

import com.fast.vpn.utils.AdManager;
import com.fast.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Iterator;
import java.util.LinkedHashSet;

import app.data.prefs.VpnPrefs;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeAdFallbackLoader {

    public void loadNativeAd(NativeAdCallback callback) {
        try {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            // getSplashId must return JSON array text, otherwise JSONException goes straight to
            // onFailed. Example: ["s","t"] requests s, then t only if s fails.
            JSONArray array = new JSONArray(VpnPrefs.getSplashId());
            // Use the built-in ad unit when none is configured
            if(array.length() <= 0 )
                array.put(0, "YOUR_SPLASH_NATIVE_AD_UNIT_ID");
            for (int i = 0; i < array.length(); i++) {
                Object id = array.get(i);
                set.add((String) id);
            }
            Iterator<String> iterator = set.iterator();
            // Always true, because an empty array received the default id above.
            if (iterator.hasNext()) {
                String value = iterator.next();
                loadNativeAdUnit(callback, value, iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onFailed();
        }


    }

    private void loadNativeAdUnit(NativeAdCallback callback,
                                  String value, Iterator<String> iterator) {
        // Passes a load listener, an ad listener and the id. Both listeners capture the same
        // callback and iterator, so a retry continues from where the list left off.
        AdManager.getInstance().loadNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                if (callback != null) callback.onLoaded(ad);
            }
        }, new AdListener() {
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
                    loadNativeAdUnit(callback, value, iterator);
                } else if (callback != null) callback.onFailed();
            }
        }, value);
    }
}
