package app.ads;

import android.app.Activity;

import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.NativeAdHelper;

import java.util.Iterator;
import java.util.LinkedHashSet;

import app.data.prefs.VpnPrefs;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds at most one app-open ad from the relive open ad unit list and shows it on currentActivity.
 */
public class AppOpenAdManager {
    private static AppOpenAdManager instance;
    /**
     * Static, so it is set when the ad reports shown and cleared on dismiss, whatever path started
     * the show.
     */
    private static boolean isShowing;
    private com.google.android.gms.ads.appopen.a_2 appOpenAd = null;
    private com.google.android.gms.ads.appopen.a_2.a_3 loadCallback;
    public Activity currentActivity = null;
    public Listener listener;

    private AppOpenAdManager() {
    }

    private com.google.android.gms.ads.e_2 createAdRequest() {
        return new com.google.android.gms.ads.e_2.a_2().a();
    }

    public static AppOpenAdManager getInstance() {
        if (instance == null)
            instance = new AppOpenAdManager();
        return instance;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * There is no loading flag here, so repeated calls can start parallel chains. Each unit
     * request returns early once an ad is held.
     */
    public void loadAd() {
        try {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            JSONArray array = new JSONArray(VpnPrefs.getReliveOpenId());
            // Use the built-in ad unit when none is configured
            if(array.length() <= 0 )
                array.put(0, "YOUR_RELIVE_OPEN_AD_UNIT_ID");
            for (int i = 0; i < array.length(); i++) {
                Object id = array.get(i);
                set.add((String) id);
            }
            Iterator<String> iterator = set.iterator();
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
     * Shows only when nothing is showing, an ad is held and currentActivity is set. Otherwise it
     * silently does nothing.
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
        com.google.android.gms.ads.j callback = new com.google.android.gms.ads.j() {

            @Override
            public void a(com.google.android.gms.ads.a_2 adError) {

            }

            @Override
            public void a() {
                // Dropping the ad on dismiss makes isAdAvailable false, so the next loadAd fetches
                // a new one.
                appOpenAd = null;
                isShowing = false;
                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void b() {
                NativeAdHelper.incrementShowCount();
                isShowing = true;
                if (listener != null) {
                    listener.onShown();
                }
            }
        };
        appOpenAd.a(currentActivity, callback);
    }

    /**
     * Same checks as showAppOpenAd, for callers that decide before showing.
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

    /**
     * Skips the request once an ad is held, which also ends a fallback chain if another load
     * finished meanwhile.
     */
    private void loadAdUnit(String value, Iterator<String> iterator) {
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new com.google.android.gms.ads.appopen.a_2.a_3() {
            @Override
            public void a(com.google.android.gms.ads.appopen.a_2 ad) {
                appOpenAd = ad;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void a(com.google.android.gms.ads.l l) {
                super.a(l);
                // Try the next configured ad unit, give up when none is left
                if (iterator.hasNext()) {
                    String value = iterator.next();
                    loadAdUnit(value, iterator);
                } else if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        };
        com.google.android.gms.ads.e_2 request = createAdRequest();
        // The request uses the application's currentActivity, not this class's currentActivity
        // field.
        com.google.android.gms.ads.appopen.a_2.a(BaseApplication.getInstance().currentActivity, value,
                request, 1, loadCallback);
    }

    /**
     * Shows an ad passed in by the caller instead of the held one. Dismissing it leaves appOpenAd
     * untouched.
     */
    public void showLoadedAd(com.google.android.gms.ads.appopen.a_2 appOpenAd) {
        if (isShowing) {
            return;
        }
        if (appOpenAd == null) {
            return;
        }
        if (currentActivity == null) {
            return;
        }
        com.google.android.gms.ads.j callback = new com.google.android.gms.ads.j() {
            @Override
            public void a(com.google.android.gms.ads.a_2 adError) {

            }

            @Override
            public void a() {
                isShowing = false;
                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void b() {
                NativeAdHelper.incrementShowCount();
                isShowing = true;
                if (listener != null) {
                    listener.onShown();
                }
            }
        };
        appOpenAd.a(currentActivity, callback);
    }

    public interface Listener {
        void onLoaded();

        void onShown();

        void onDismissed();

        void onLoadFailed();
    }

}
