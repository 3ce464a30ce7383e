/*
 * Loads one app-open ad and can show it as soon as it arrives. loadAd reads a list of ad unit ids
 * from preferences, drops duplicates while keeping their order, and passes the first id plus the
 * remaining iterator to loadAdUnit. Each load failure takes the next id from that same iterator
 * until none are left. The ad stays in appOpenAd until it is dismissed. The static isShowing flag
 * blocks a second show while one is on screen. Callers set listener, currentActivity and
 * showWhenLoaded before calling loadAd.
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

public class AppOpenAdLoader {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static AppOpenAdLoader instance;
    /**
     * Static, so it is not tied to one instance. It is set when the SDK reports the ad shown and
     * cleared on dismissal. While set, it makes canShow false and stops the auto-show in the load
     * callback.
     */
    private static boolean isShowing;
    public AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public Activity currentActivity = null;
    public Listener listener;
    /**
     * When true, the load callback shows the ad immediately, but only if nothing is showing and
     * currentActivity is set.
     */
    public boolean showWhenLoaded;

    private AppOpenAdLoader() {
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AppOpenAdLoader getInstance() {
        if (instance == null)
            instance = new AppOpenAdLoader();
        return instance;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void loadAd() {
        try {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            // getSplashOpenId must return JSON array text, otherwise JSONException reaches
            // onLoadFailed. Example: ["a","b","a"] becomes the ordered set a, b, so a is requested
            // first and b only if a fails.
            JSONArray array = new JSONArray(VpnPrefs.getSplashOpenId());
            // Use the built-in ad unit when none is configured
            if(array.length() <= 0 )
                array.put(0, "YOUR_SPLASH_OPEN_AD_UNIT_ID");
            for (int i = 0; i < array.length(); i++) {
                Object id = array.get(i);
                set.add((String) id);
            }
            Iterator<String> iterator = set.iterator();
            // Always true, because an empty array received the default id above, so a load always
            // starts.
            if (iterator.hasNext()) {
                String value = iterator.next();
                loadAdUnit(value, iterator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) listener.onLoadFailed();
        }
    }

    private void loadAdUnit(String value, Iterator<String> iterator) {
        // While an ad is still held, a new loadAd does nothing and no listener method fires.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                // The ad is stored before onLoaded so the listener already sees isAdAvailable
                // return true.
                appOpenAd = ad;
                if (listener != null) {
                    listener.onLoaded();
                }
                // Show right away when requested and an activity is available
                if (showWhenLoaded && !isShowing && isAdAvailable() && currentActivity != null) {
                    FullScreenContentCallback callback = new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the held ad on dismissal lets the next loadAd request a
                            // fresh one.
                            appOpenAd = null;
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
        // The request uses BaseApplication's current activity, not the currentActivity field, and
        // asks for portrait orientation.
        AppOpenAd.load(BaseApplication.getInstance().currentActivity, value,
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Checks only isShowing and whether an ad is held; it does not check currentActivity.
     */
    public boolean canShow() {
        if (isShowing) {
            return false;
        }
        return isAdAvailable();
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
