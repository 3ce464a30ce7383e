/*
 * Runs each ad placement end to end under Robolectric: splash, connect, connect page, disconnect,
 * hot start and home banner, plus the daily show and click caps. Tests store ad settings and JSON
 * lists of unit ids through VpnPrefs and drive the screens with the helpers at the top. They then
 * idle the main looper, or wait on ad caches, until the expected ad or page appears. Each asserted
 * headline is read against the unit the test stored.
 */
package com.fast.vpn.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.ConnectInterstitialAdCache;
import app.ads.DisconnectInterstitialAdCache;
import app.ads.InterstitialAdCache;
import app.ads.InterstitialAdLoader;
import app.ads.NativeAdCache;
import app.ads.NativeAdCallback;
import app.ads.NativeAdPreloader;
import app.data.prefs.VpnPrefs;
import com.fast.vpn.AppTestBase;
import com.fast.vpn.activity.ConnectResultActivity;
import com.fast.vpn.activity.GuidePolicyActivity;
import com.fast.vpn.activity.HomeActivity;
import com.fast.vpn.utils.NativeAdHelper;
import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

public class AdJobsTest extends AppTestBase {

    /** Runs the app start again, as in a new process (see TestApplication). */
    private static void restartApp() throws InterruptedException {
        // commit writes synchronously, so the rerun start reads these two keys as absent rather
        // than as values stored by the previous start.
        RuntimeEnvironment.getApplication().getSharedPreferences("vpn_preference", 0).edit()
                .remove("disconnect_ad_type").remove("default_server").commit();
        // Calling onCreate on the same application reruns TestApplication's reset and then the
        // app's start code.
        RuntimeEnvironment.getApplication().onCreate();
        awaitStart();
    }

    private static GuidePolicyActivity startSplash(String splashIds) throws InterruptedException {
        awaitStart();
        // Consent is marked as given so the splash path runs instead of the consent screen; type 0
        // is the native splash ad that the callers expect in the overlay.
        VpnPrefs.putBoolean("privacy_policy", true);
        VpnPrefs.setAdOpenTypeSplash(0);
        VpnPrefs.setSplashId(splashIds);
        return Robolectric.setupActivity(GuidePolicyActivity.class);
    }

    private static void tapConnect(HomeActivity home) throws InterruptedException {
        // A null prepare result means VPN permission is already granted, so the click connects
        // without a system prompt.
        ShadowVpnService.setPrepareResult(null);
        home.findViewById(R.id.connect_view).performClick();
        waitFor(() -> VpnController.getInstance().isConnected());
    }

    private static void tapDisconnect(HomeActivity home) {
        // While connected, the click opens a confirm dialog whose negative button is the one that
        // disconnects; idling then runs the work it posted.
        home.findViewById(R.id.connect_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.snap_alert_negative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ConnectResultActivity openResult(HomeActivity home) {
        // Takes the started intent, so the result page is built with its extras and the intent is
        // no longer pending.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ConnectResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConnectResultActivity.class, intent).setup().get();
    }

    private static String headline(View adRoot) {
        return ((TextView) adRoot.findViewById(R.id.ad_headline)).getText().toString();
    }

    private static void back(HomeActivity home) {
        // Only the key-down event is sent, which is what the back handling in onKeyDown receives.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void splashNativeAdShowsAndSkipOpensHome() throws Exception {
        GuidePolicyActivity splash = startSplash("[\"ca-app-pub-1/11\"]");
        View overlay = splash.findViewById(R.id.ad_layout);
        // The overlay turns visible only once the ad has loaded, so it is awaited rather than
        // checked once.
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("Ad 11", headline(overlay));
        // Even after the full splash wait the native ad holds the screen; only skip moves on.
        idleFor(VpnPrefs.getSplashAdWaitTime());
        assertNull(shadowOf(splash).getNextStartedActivity());

        overlay.findViewById(R.id.skip_ad).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashInterstitialAndAppOpenAdsOpenHomeWhenDismissed() throws Exception {
        awaitStart();
        VpnPrefs.putBoolean("privacy_policy", true);
        VpnPrefs.setSplashInId("[\"ca-app-pub-1/21\"]");
        VpnPrefs.setSplashOpenId("[\"ca-app-pub-1/22\"]");
        // Each pass, for type 1 and for type 2, must count exactly one more show and then open
        // home; peek waits for the intent without taking it.
        for (int type = 1; type <= 2; type++) {
            VpnPrefs.setAdOpenTypeSplash(type);
            int shows = VpnPrefs.getAdShowCountCurrent();
            GuidePolicyActivity typed = Robolectric.setupActivity(GuidePolicyActivity.class);
            waitFor(() -> shadowOf(typed).peekNextStartedActivity() != null);
            assertEquals(shows + 1, VpnPrefs.getAdShowCountCurrent());
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(typed).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void splashWithOnlyInvalidUnitsLeavesAfterItsWait() throws Exception {
        GuidePolicyActivity splash = startSplash("[\"bad-1\",\"bad-2\"]");
        // idle runs the failing loads first. At 2000 ms the screen is still waiting, and by 3000
        // ms it has hidden the overlay and moved on.
        shadowOf(Looper.getMainLooper()).idle();
        idleFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1000);
        assertEquals(View.GONE, splash.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableStoredIdListFailsTheLoadAndALaterListLoads() throws Exception {
        awaitStart();
        int[] failures = {0};
        NativeAdCallback callback = new NativeAdCallback() {
            @Override
            public void onLoaded(UnifiedNativeAd ad) {
            }

            @Override
            public void onFailed() {
                failures[0]++;
            }
        };
        // Unparseable lists make each of the four loads fail at once, since the count is checked
        // with no idling in between.
        VpnPrefs.setReliveInIds("not json");
        VpnPrefs.setSplashInId("not json");
        VpnPrefs.setDisconnectedNaId("not json");
        VpnPrefs.setReliveNaId("not json");
        InterstitialAdCache.getInstance().loadAd(callback);
        InterstitialAdLoader.getInstance().loadAd(callback);
        NativeAdCache.getInstance().loadAd(callback);
        NativeAdPreloader.getInstance().loadAd(callback);
        assertEquals(4, failures[0]);

        VpnPrefs.setReliveInIds("[\"ca-app-pub-1/91\"]");
        VpnPrefs.setSplashInId("[\"ca-app-pub-1/92\"]");
        VpnPrefs.setDisconnectedNaId("[\"ca-app-pub-1/93\"]");
        VpnPrefs.setReliveNaId("[\"ca-app-pub-1/94\"]");
        // Null callbacks are accepted; all four caches turning ready shows that each one reloaded
        // from its new list.
        InterstitialAdCache.getInstance().loadAd(null);
        InterstitialAdLoader.getInstance().loadAd(null);
        NativeAdCache.getInstance().loadAd(null);
        NativeAdPreloader.getInstance().loadAd(null);
        waitFor(() -> InterstitialAdCache.getInstance().isAdReady() && InterstitialAdLoader.getInstance().isAdReady()
                && NativeAdCache.getInstance().isAdReady() && NativeAdPreloader.getInstance().isAdReady());
    }

    @Test
    public void connectNativeAdComesBeforeResultPageAndShowsThere() throws Exception {
        awaitStart();
        VpnPrefs.setConnectedAdType(1);
        VpnPrefs.setConnectedNaId("[\"ca-app-pub-1/51\"]");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        tapConnect(home);
        // The result page is held back while the connect native ad loads, and the loading layout
        // is shown meanwhile.
        waitFor(() -> home.findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(home).getNextStartedActivity());
        // After 2000 ms the result page has been started, and it shows ad 51 in its overlay.
        idleFor(2000);

        View overlay = openResult(home).findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Ad 51", headline(overlay));
    }

    @Test
    public void connectInterstitialComesBeforeResultPageAndShowsThere() throws Exception {
        awaitStart();
        VpnPrefs.setConnectedAdType(0);
        // Only the interstitial then counts a show on the result page.
        VpnPrefs.putBoolean("con_page_enable", false);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        tapConnect(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_layout).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
        idleFor(2000);

        // Opening the result page takes the ready interstitial out of the cache and counts one
        // show; for example, 4 stored shows become 5.
        int shown = VpnPrefs.getAdShowCountCurrent();
        assertTrue(ConnectInterstitialAdCache.getInstance().isAdReady());
        openResult(home);
        assertFalse(ConnectInterstitialAdCache.getInstance().isAdReady());
        assertEquals(shown + 1, VpnPrefs.getAdShowCountCurrent());
    }

    @Test
    public void connectPageAdFillsResultCardFromFirstValidUnit() throws Exception {
        awaitStart();
        VpnPrefs.putBoolean("CONNECTED_ENABLE", false);
        // The first unit is invalid, so a card filled with ad 32 shows that the load went on to
        // the next entry.
        VpnPrefs.setConPageAdId("[\"bad-1\",\"ca-app-pub-1/32\"]");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        tapConnect(home);

        ViewGroup card = openResult(home).findViewById(R.id.ad);
        waitFor(() -> card.getChildCount() == 1);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Ad 32", headline(card));
    }

    @Test
    public void disconnectNativeAdFillsHomeOverlayWithSkipCountdown() throws Exception {
        awaitStart();
        VpnPrefs.putBoolean("CONNECTED_ENABLE", false);
        VpnPrefs.setDisconnectAdType(1);
        VpnPrefs.setDisconnectedNaId("[\"ca-app-pub-1/71\"]");
        // Together these settings give the "Skip in 2" countdown checked below.
        VpnPrefs.putBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", true);
        VpnPrefs.setSkipAdTime(2);
        VpnPrefs.setAdCanBack(true);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        tapConnect(home);
        openResult(home);
        // The disconnect ad must be cached before the disconnect for the overlay to show at once.
        waitFor(() -> NativeAdCache.getInstance().isAdReady());

        tapDisconnect(home);
        View overlay = home.findViewById(R.id.ad_layout);
        TextView skip = overlay.findViewById(R.id.skip_ad);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Ad 71", headline(overlay));
        assertEquals("Skip in 2", skip.getText().toString());
        // Back is ignored while the countdown runs: at 0 s and at 1 s the overlay stays and skip
        // is disabled.
        back(home);
        idleFor(1000);
        back(home);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(skip.isEnabled());

        // At 2 s the countdown ends and skip turns on, so back now hides the overlay.
        idleFor(1000);
        assertTrue(skip.isEnabled());
        back(home);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void disconnectInterstitialFromResultPagePreloadShowsAtDisconnect() throws Exception {
        awaitStart();
        VpnPrefs.putBoolean("CONNECTED_ENABLE", false);
        VpnPrefs.setDisconnectAdType(0);
        VpnPrefs.setDisconnectedInIds("[\"ca-app-pub-1/72\"]");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        tapConnect(home);
        openResult(home);
        // The disconnect interstitial is ready once the result page is open, and disconnecting
        // must use it up.
        waitFor(() -> DisconnectInterstitialAdCache.getInstance().isAdReady());

        tapDisconnect(home);
        assertFalse(VpnController.getInstance().isConnected());
        assertFalse(DisconnectInterstitialAdCache.getInstance().isAdReady());
    }

    @Test
    public void hotStartAdShowsWhenHomeReturnsToForeground() throws Exception {
        awaitStart();
        VpnPrefs.setAdOpenTypeHotstart(0);
        VpnPrefs.setReliveNaId("[\"ca-app-pub-1/61\"]");
        // Otherwise the preloaded connect-page ad is taken first.
        VpnPrefs.putBoolean("con_page_enable", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> NativeAdPreloader.getInstance().isAdReady());
        View overlay = controller.get().findViewById(R.id.ad_layout);
        // Going to the background leaves the overlay hidden; it appears as soon as the screen
        // returns, and its headline fills after a further second.
        controller.pause().stop();
        assertEquals(View.GONE, overlay.getVisibility());

        controller.restart().resume();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idleFor(1000);
        assertEquals("Ad 61", headline(overlay));
    }

    @Test
    public void homeBannerFillsHomeAdLayoutAndCountsClicks() throws Exception {
        awaitStart();
        VpnPrefs.setHomeAdId("ca-app-pub-1/81");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ViewGroup banner = home.findViewById(R.id.home_ad_layout);
        waitFor(() -> banner.getChildCount() == 1);
        // The filled banner counts as one show, and a click on it counts as one click.
        assertEquals(1, VpnPrefs.getAdShowCountCurrent());

        ((AdView) banner.getChildAt(0)).performClick();
        assertEquals(1, VpnPrefs.getAdClickCountCurrent());
    }

    @Test
    public void noAdOnceShowOrClickCapIsReached() throws Exception {
        awaitStart();
        // Caps of 3 shows and 2 clicks: the first pass sits at the show cap and the second at the
        // click cap, and either one alone keeps the banner empty.
        VpnPrefs.setAdShowCount(3);
        VpnPrefs.setAdClickCount(2);
        for (int[] counts : new int[][] {{3, 0}, {0, 2}}) {
            VpnPrefs.setAdShowCountCurrent(counts[0]);
            VpnPrefs.setAdClickCountCurrent(counts[1]);
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            // idle runs the posted work, so any banner that would load has had its chance before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((ViewGroup) home.findViewById(R.id.home_ad_layout)).getChildCount());
        }
    }

    @Test
    public void appStartClearsCountsOnlyAfterADay() throws Exception {
        awaitStart();
        VpnPrefs.setAdShowCountCurrent(25);
        VpnPrefs.setAdClickCountCurrent(5);
        // The clear time is first set to 23 h 59 min ago, so the restart keeps 25 shows and 5
        // clicks and ads stay off.
        long day = 24 * 3600 * 1000L;
        VpnPrefs.setAdClearTime(VpnPrefs.getAdClearTime() - day + 60000);
        restartApp();
        assertFalse(NativeAdHelper.shouldShowAd());

        // One more minute makes it a full day old, so the restart zeroes both counts and stamps
        // the clear time with the current time.
        VpnPrefs.setAdClearTime(VpnPrefs.getAdClearTime() - 60000);
        restartApp();
        assertEquals(0, VpnPrefs.getAdShowCountCurrent());
        assertEquals(0, VpnPrefs.getAdClickCountCurrent());
        assertTrue(System.currentTimeMillis() - VpnPrefs.getAdClearTime() < 60000);
    }
}
