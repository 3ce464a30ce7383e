/*
 * Loads an app-open ad from a list of ad unit ids and shows it only on request. loadAd and
 * loadAdUnit form a chain: ids come from preferences in order with duplicates removed, and each
 * failure tries the next id until the iterator is used up. showAppOpenAd shows the held ad and
 * clears it on dismissal. showLoadedAd shows an ad the caller passes in and leaves the held one
 * untouched. A static isShowing flag, set and cleared by the show callbacks, stops both show
 * methods while an ad is on screen.
 */
package app.ads;

import android.app.Activity;

import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Iterator;
import java.util.LinkedHashSet;

import app.data.prefs.VpnPrefs;
import org.json.JSONArray;
import org.json.JSONException;

public class AppOpenAdManager {
    private static AppOpenAdManager instance;
    /**
     * Static and shared by both show paths. It becomes true only when the SDK reports the ad on
     * screen, not when show is called.
     */
    private static boolean isShowing;
    /**
     * Set by the load callback and cleared only when an ad shown through showAppOpenAd is
     * dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Must be set before either show method runs, or that method returns without showing anything.
     */
    public Activity currentActivity = null;
    public Listener listener;

    private AppOpenAdManager() {
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AppOpenAdManager getInstance() {
        if (instance == null)
            instance = new AppOpenAdManager();
        return instance;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void loadAd() {
        try {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            // getReliveOpenId must return JSON array text, otherwise JSONException reaches
            // onLoadFailed. Example: ["x","y","x"] gives x then y, so y is requested only after x
            // fails.
            JSONArray array = new JSONArray(VpnPrefs.getReliveOpenId());
            // Use the built-in ad unit when none is configured
            if(array.length() <= 0 )
                array.put(0, "YOUR_RELIVE_OPEN_AD_UNIT_ID");
            for (int i = 0; i < array.length(); i++) {
                Object id = array.get(i);
                set.add((String) id);
            }
            Iterator<String> iterator = set.iterator();
            // Always true, because an empty array received the default id above.
            if (iterator.hasNext()) {
                String value = iterator.next();
                loadAdUnit(value, iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) listener.onLoadFailed();
        }
    }

    /**
     * Returns silently, with no listener call, when an ad is showing, none is held, or no activity
     * is set.
     */
    public void showAppOpenAd() {
        if (isShowing) {
            return;
        }
        if (!isAdAvailable()) {
            return;
        }
        if (currentActivity == null) {
            return;
        }
        FullScreenContentCallback callback = new FullScreenContentCallback() {

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // After dismissal the held ad is gone, so another loadAd is needed before the next
                // showAppOpenAd.
                appOpenAd = null;
                isShowing = false;
                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The show counter and isShowing are updated only once the SDK confirms the ad is
                // on screen.
                NativeAdHelper.incrementShowCount();
                isShowing = true;
                if (listener != null) {
                    listener.onShown();
                }
            }
        };
        appOpenAd.show(currentActivity, callback);
    }

    /**
     * Checks the same three guards as showAppOpenAd, so a true result means the next call reaches
     * appOpenAd.show.
     */
    public boolean canShow() {
        if (isShowing) {
            return false;
        }
        if (!isAdAvailable()) {
            return false;
        }
        return currentActivity != null;
    }

    private void loadAdUnit(String value, Iterator<String> iterator) {
        // A held ad makes this attempt, and any later fallback attempt, return without a request.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                // Only stores the ad. Showing it is left to showAppOpenAd.
                appOpenAd = ad;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError error) {
                super.onAppOpenAdFailedToLoad(error);
                // Try the next configured ad unit, give up when none is left
                if (iterator.hasNext()) {
                    String value = iterator.next();
                    loadAdUnit(value, iterator);
                } else if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        };
        AdRequest request = createAdRequest();
        // The request uses BaseApplication's current activity as context, not the currentActivity
        // field.
        AppOpenAd.load(BaseApplication.getInstance().currentActivity, value,
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * The parameter shadows the field, so the null check and the show apply to the argument. The
     * held appOpenAd keeps its value.
     */
    public void showLoadedAd(AppOpenAd appOpenAd) {
        if (isShowing) {
            return;
        }
        if (appOpenAd == null) {
            return;
        }
        if (currentActivity == null) {
            return;
        }
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Only clears isShowing. The held field is not touched, since this ad was passed
                // in as an argument.
                isShowing = false;
                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                NativeAdHelper.incrementShowCount();
                isShowing = true;
                if (listener != null) {
                    listener.onShown();
                }
            }
        };
        appOpenAd.show(currentActivity, callback);
    }

    /**
     * onLoadFailed fires once per loadAd: after the last id fails, or when the stored list is not
     * valid JSON.
     */
    public interface Listener {
        void onLoaded();

        void onShown();

        void onDismissed();

        void onLoadFailed();
    }

}
