/*
 * Runs the home screen of the VPN client, turning VpnController state callbacks into
 * connect-button, tip-text and notification updates and wrapping connect, disconnect and
 * app-return events in ads. onCreate registers with EventBus and installs this activity as the
 * VpnController state listener before binding views, and onDestroy undoes both. A connect tap or
 * server change passes a locale check and a network check before prepareVpn. The permission result
 * on request code 1002 then starts the VPN or shows VpnPermissionHelper. The shared overlay
 * reliveLayout hosts the disconnect native ad and the ReliveEvent ads, and the adShowing and
 * skipAdCounting flags decide whether Back may hide it.
 */
package com.fast.vpn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.AppOpenAdLoader;
import app.ads.AppOpenAdManager;
import app.ads.InterstitialAdCache;
import app.ads.DisconnectInterstitialAdCache;
import app.ads.ConnectInterstitialAdCache;
import app.ads.NativeAdCache;
import app.ads.NativeAdCallback;
import app.ads.NativeAdLoader;
import app.ads.NativeAdPreloader;
import app.ads.ConnectNativeAdLoader;
import app.data.prefs.ProxyAppManager;
import app.data.prefs.VpnPrefs;
import app.ui.adapters.NavigationMenuAdapter;

import com.fast.vpn.base.BaseActivity;
import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.AppUtils;
import com.fast.vpn.utils.DrawableUtils;
import com.fast.vpn.utils.NativeAdHelper;
import com.fast.vpn.utils.NotificationHelper;
import com.fast.vpn.utils.ReliveEvent;
import com.fast.vpn.utils.VpnController;
import com.fast.vpn.utils.VpnServer;
import com.fast.vpn.view.ChinaDialog;
import com.fast.vpn.view.ConnectView;
import com.fast.vpn.view.NavigationMenuItem;
import com.fast.vpn.view.DisconnectDialog;
import com.fast.vpn.view.NetworkErrorDialog;
import com.fast.vpn.view.UpdateDialog;
import com.fast.vpn.view.VpnPermissionHelper;
import com.free.superfast.vpn.proxy.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen: connect button, server picker, drawer menu and the full-screen ad overlay
 * (reliveLayout). It receives VPN state callbacks from VpnController and ReliveEvent posts from
 * EventBus. Ad flags come from VpnPrefs, and every ad path also requires
 * NativeAdHelper.shouldShowAd().
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, VpnController.VpnStateListener {
    private DrawerLayout drawerLayout;
    private TextView regionNameText;
    private ImageView regionIcon;
    private ConnectView connectView;
    private UpdateDialog updateDialog;
    private NetworkErrorDialog networkErrorDialog;
    private ChinaDialog regionWarningDialog;
    private DisconnectDialog disconnectDialog;
    private VpnPermissionHelper vpnPermissionHelper;
    /**
     * Set in onDestroy and returned by isDestroyed() only below API 17, where
     * Activity.isDestroyed() is not available.
     */
    private boolean destroyed = false;

    /**
     * Home banner that loadHomeAd replaces and onDestroy destroys; onPause and onResume pause and
     * resume it while home_enable is set. The banner's load listener reads this field, so it adds
     * whichever AdView was assigned last.
     */
    private AdView adView;
    /**
     * Set when onConnected(true) begins the post-connect flow and cleared by onConnectSucceeded;
     * while set, taps on the connect view are ignored, so a second tap during the spinner or ad
     * load does nothing.
     */
    private boolean connecting = false;
    /**
     * Full-screen overlay for the ReliveEvent and disconnect ads; while it is visible, onKeyDown
     * consumes Back.
     */
    private RelativeLayout reliveLayout;
    private RelativeLayout homeAdLayout;
    /**
     * True from the moment an overlay ad starts fading in until its ad view is attached or the
     * interstitial or app-open ad reports it opened or was shown; while true, Back leaves the
     * overlay in place.
     */
    private boolean adShowing = false;
    /**
     * True while a skip countdown is running; it also stops Back from hiding the overlay.
     */
    private boolean skipAdCounting = false;

    // ==================== UI Setup Methods ====================

    private void bindViews() {
        // ConnectView gets its icon, spinner and timer views assigned straight into its fields;
        // this has to happen before initHome, which may call onConnected and so
        // connectView.showConnected().
        connectView = findViewById(R.id.connect_view);
        connectView.iconView = findViewById(R.id.connect_img);
        connectView.loadingView = findViewById(R.id.connecting);
        connectView.timer = findViewById(R.id.timer);
        connectView.setOnClickListener(this);
        
        // homeAdLayout is assigned before loadHomeAd because the banner's load listener adds the
        // AdView to it.
        homeAdLayout = findViewById(R.id.home_ad_layout);
        loadHomeAd();
        reliveLayout = findViewById(R.id.ad_layout);
        findViewById(R.id.main_conn_group).setOnClickListener(this);
        regionNameText = findViewById(R.id.main_conn_region_name);
        regionIcon = findViewById(R.id.main_conn_region_icon);
        drawerLayout = findViewById(R.id.main_drawer);
        RelativeLayout rel = findViewById(R.id.navigation_view);
        rel.setOnClickListener(this);
        ViewGroup.LayoutParams params = rel.getLayoutParams();
        WindowManager wm = (WindowManager) HomeActivity.this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Sets the drawer panel to three quarters of the display width, dividing before
        // multiplying so the integer result truncates first: a 1082-pixel display gives 1082 / 4 =
        // 270, then 270 * 3 = 810.
        params.width = display.getWidth() / 4 * 3;
        rel.setLayoutParams(params);
        findViewById(R.id.settings).setOnClickListener(this);
    }

    /**
     * Returns a runnable that counts down once per second on skipView's message queue;
     * skipAdCounting is set here, when the runnable is built, not when it first runs. With a skip
     * time of 3 the button reads the formatted text for 3, 2 and 1, and the fourth run, three
     * seconds after the first, restores the plain skip label and enables the view. A skip time of
     * zero or less enables it on the first run.
     */
    private Runnable createSkipCountdown(TextView skipView) {
        skipAdCounting = true;
        Runnable countdownRunnable = new Runnable() {
            int countdown = VpnPrefs.getSkipAdTime();
            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                if (countdown > 0) {
                    skipView.setText(String.format(BaseApplication.getInstance().getString(R.string.skip_ad_format), countdown));
                    // Reposts itself on the same view, so each tick runs one second after the
                    // previous one.
                    skipView.postDelayed(this, 1000L);
                } else {
                    skipAdCounting = false;
                    skipView.removeCallbacks(this);
                    skipView.setText(BaseApplication.getInstance().getString(R.string.skip_ad));
                    skipView.setEnabled(true);
                }
                // Runs after both branches; once countdown has reached zero the runnable is no
                // longer posted, so this last decrement has no effect.
                countdown--;
            }
        };
        return countdownRunnable;
    }

    // ==================== Drawer Menu Setup ====================
    
    private void setupDrawerMenu() {
        NavigationMenuAdapter adapter = new NavigationMenuAdapter(this);
        final ArrayList<NavigationMenuItem> items = new ArrayList<>();
        ListView listView = findViewById(R.id.snap_navigation_menu_list);
        
        // Load menu items from resources
        TypedArray imgs = getResources().obtainTypedArray(R.array.snap_menu_icon_array);
        // Icons are read as resource IDs, with 0 for entries that are not resources; the click
        // handler compares item IDs with drawable IDs, so an item's icon decides its action.
        int[] resIds = new int[imgs.length()];
        for (int i = 0; i < imgs.length(); i++) {
            resIds[i] = imgs.getResourceId(i, 0);
        }
        // The TypedArray is recycled only after its IDs are copied into resIds.
        imgs.recycle();
        
        String[] titles = getResources().getStringArray(R.array.snap_menu_array);
        
        // The icon array sets the item count, so the title array needs at least as many entries or
        // titles[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < resIds.length; i++) {
            items.add(new NavigationMenuItem(resIds[i], titles[i]));
        }
        
        // Drop the first menu item below Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Removes whatever item is first in the two arrays, so their order decides which entry
            // disappears on older devices.
            items.remove(0);
        }
        
        adapter.setItems(items);
        listView.setAdapter(adapter);
        
        // Handle menu item clicks
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // Positions past the item list close the drawer and do nothing else.
                if (position >= items.size()) return;
                
                // An item whose ID matches none of the cases also just closes the drawer.
                switch (items.get(position).getId()) {
                    case R.drawable.ic_using_vpn:
                        Intent intent = new Intent(HomeActivity.this, AppUsingVpnActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.about:
                        intent = new Intent(HomeActivity.this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.ic_faq:
                        AppUtils.openFaq();
                        break;
                    case R.drawable.ic_rate:
                        AppUtils.openPlayStoreUpdate();
                        break;
                    case R.drawable.ic_share:
                        AppUtils.shareApp(HomeActivity.this);
                        break;
                }
            }
        });
    }

    // ==================== Dialog Management ====================
    
    private UpdateDialog getUpdateDialog() {
        // Created on first use and reused, so repeated calls show the same dialog instance.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(this);
        }
        return updateDialog;
    }

    private DisconnectDialog getDisconnectDialog() {
        if (disconnectDialog == null) {
            disconnectDialog = new DisconnectDialog(this);
        }
        return disconnectDialog;
    }

    // ==================== Home Screen Setup ====================
    
    private void initHome() {
        // ProxyAppManager is set up only on API 21 and above, the same level below which
        // setupDrawerMenu drops the first menu item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ProxyAppManager.getInstance(HomeActivity.this);
        }
        setupDrawerMenu();
        // When the VPN is already up at creation, onConnected(false) only restores the connected
        // UI through onConnectSucceeded and skips the post-connect ad flow.
        if (VpnController.getInstance().isConnected()) {
            onConnected(false);
        }
        refreshServerName();
    }

    // ==================== VPN Connection Handlers ====================
    
    @Override
    public void onConnectFailed() {
        // Resets the button and replaces the tip with the retry text; the connecting flag is left
        // as it is.
        connectView.showDisconnected();
        ((TextView) findViewById(R.id.tips)).setText(R.string.retry);
    }

    @Override
    public void onConnected(boolean isFirstInit) {
        // isFirstInit true runs the post-connect flow; false only refreshes the connected UI. With
        // CONNECTED_ENABLE on and shouldShowAd true, ad type 1 uses ConnectNativeAdLoader and any
        // other value uses ConnectInterstitialAdCache. A ready ad shows the spinner for 2000 ms
        // before ConnectResultActivity opens; otherwise the ad is loaded first and the spinner
        // shown on load, while a failed load opens the result at once.
        if (isFirstInit) {
            connecting = true;
            if (VpnPrefs.getBoolean("CONNECTED_ENABLE", false) && NativeAdHelper.shouldShowAd()) {
                if (VpnPrefs.getConnectedAdType() == 1) {
                    if (ConnectNativeAdLoader.getInstance().isAdReady()) {
                        // The loading layout and indicator cover the two-second wait; the posted
                        // runnable hides both before opening the result, and connecting stays true
                        // until then.
                        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                        ((AVLoadingIndicatorView) findViewById(R.id.loading)).show();
                        reliveLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                                ((AVLoadingIndicatorView) findViewById(R.id.loading)).hide();
                                openConnectResult();
                            }
                        }, 2000L);
                    } else {
                        // The nativeAd argument of onLoaded is not used here; only the success or
                        // failure of the load matters.
                        ConnectNativeAdLoader.getInstance().loadAd(new NativeAdCallback() {
                            @Override
                            public void onLoaded(UnifiedNativeAd nativeAd) {
                                findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                                ((AVLoadingIndicatorView) findViewById(R.id.loading)).show();
                                reliveLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                                        ((AVLoadingIndicatorView) findViewById(R.id.loading)).hide();
                                        openConnectResult();
                                    }
                                }, 2000L);
                            }

                            @Override
                            public void onFailed() {
                                // A failed load skips the spinner and opens the result
                                // immediately.
                                openConnectResult();
                            }
                        });
                    }
                } else {
                    if (ConnectInterstitialAdCache.getInstance().isAdReady()) {
                        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                        ((AVLoadingIndicatorView) findViewById(R.id.loading)).show();
                        reliveLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                                ((AVLoadingIndicatorView) findViewById(R.id.loading)).hide();
                                openConnectResult();
                            }
                        }, 2000L);
                    } else {
                        // Loads through the same NativeAdCallback shape as the native path, and
                        // again only success or failure is used.
                        ConnectInterstitialAdCache.getInstance().loadAd(new NativeAdCallback() {
                            @Override
                            public void onLoaded(UnifiedNativeAd nativeAd) {
                                findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                                ((AVLoadingIndicatorView) findViewById(R.id.loading)).show();
                                reliveLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                                        ((AVLoadingIndicatorView) findViewById(R.id.loading)).hide();
                                        openConnectResult();
                                    }
                                }, 2000L);
                            }

                            @Override
                            public void onFailed() {
                                openConnectResult();
                            }
                        });
                    }
                }
            } else {
                // With the connect ad off, the result opens at once and the early return skips the
                // connect-page preload and banner reload below.
                openConnectResult();
                return;
            }
        } else {
            onConnectSucceeded();
        }

        // Preloads the NativeAdLoader ad when con_page_enable is on and none is ready; onCreate
        // makes the same check.
        if (VpnPrefs.getBoolean("con_page_enable", false) && NativeAdHelper.shouldShowAd()) {
            if (!NativeAdLoader.getInstance().isAdReady()) {
                NativeAdLoader.getInstance().loadAd();
            }
        }

        loadHomeAd();
    }

    /**
     * Starts ConnectResultActivity and then marks the UI as connected, which clears connecting.
     */
    private void openConnectResult() {
        startActivity(new Intent(this, ConnectResultActivity.class));
        onConnectSucceeded();
    }

    @Override
    public void onConnecting() {
        // Only updates the view and tip; the connecting flag is set solely by onConnected(true).
        connectView.showConnecting();
        ((TextView) findViewById(R.id.tips)).setText(R.string.connecting);
    }

    @Override
    public void onServerChanged() {
        // Shows the ChinaDialog when in_china is stored as false and the locale is Chinese; the
        // default of true means a missing value lets the change through. The same check guards the
        // connect tap in onClick.
        if (!VpnPrefs.getBoolean("in_china", true) && AppUtils.isChineseLocale()) {
            if (regionWarningDialog == null) {
                regionWarningDialog = new ChinaDialog(HomeActivity.this);
            }
            // An already showing dialog is left alone, so repeated calls do not show it twice.
            if (regionWarningDialog.isShowing()) return;
            regionWarningDialog.show();
            return;
        }

        if (!AppUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            if (networkErrorDialog == null) {
                networkErrorDialog = new NetworkErrorDialog(HomeActivity.this);
            }
            networkErrorDialog.show();
            return;
        }

        // prepareVpn and the server label refresh run 100 ms later on the overlay's message queue,
        // not inside this callback.
        reliveLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        VpnController.getInstance().prepareVpn(HomeActivity.this);
                        refreshServerName();
                    }
                }, 100L
        );
    }

    @Override
    public void onDisconnected(boolean isReconnected) {
        // The button and tip are reset before any ad decision, so they update even when no ad
        // follows.
        connectView.showDisconnected();
        ((TextView) findViewById(R.id.tips)).setText(R.string.tap_connect);

        // Ads run only when isReconnected is true, disconnected_enable is on and shouldShowAd
        // allows it. Ad type 1 shows a native ad in the overlay from the first ready source in the
        // order NativeAdCache, ConnectNativeAdLoader, NativeAdLoader, NativeAdPreloader; any other
        // type shows the first ready interstitial from the disconnect cache, the connect cache,
        // then the relive cache. With nothing ready no ad appears.
        if (isReconnected && VpnPrefs.getBoolean("disconnected_enable", false) && NativeAdHelper.shouldShowAd()) {
            if (VpnPrefs.getDisconnectAdType() == 1) {
                if (NativeAdCache.getInstance().isAdReady()) {
                    // The NativeAdCache result is passed without a null check; showNativeAd does
                    // nothing for null itself.
                    showNativeAd(NativeAdCache.getInstance().takeNativeAd());
                } else if (ConnectNativeAdLoader.getInstance().isAdReady()) {
                    UnifiedNativeAd nativeAd = ConnectNativeAdLoader.getInstance().takeNativeAd();
                    if (nativeAd != null) {
                        showNativeAd(nativeAd);
                    }
                } else if (NativeAdLoader.getInstance().isAdReady()) {
                    UnifiedNativeAd nativeAd = NativeAdLoader.getInstance().takeNativeAd();
                    if (nativeAd != null) {
                        showNativeAd(nativeAd);
                    }
                } else if (NativeAdPreloader.getInstance().isAdReady()) {
                    UnifiedNativeAd nativeAd = NativeAdPreloader.getInstance().takeNativeAd();
                    if (nativeAd != null) {
                        showNativeAd(nativeAd);
                    }
                }
            } else {
                if (DisconnectInterstitialAdCache.getInstance().isAdReady()) {
                    // These interstitials are shown directly, without the overlay or the
                    // one-second delay that showInterstitialAd adds.
                    DisconnectInterstitialAdCache.getInstance().takeAd().show();
                } else if (ConnectInterstitialAdCache.getInstance().isAdReady()) {
                    ConnectInterstitialAdCache.getInstance().takeAd().show();
                } else if (InterstitialAdCache.getInstance().isAdReady()) {
                    InterstitialAdCache.getInstance().takeAd().show();
                }
            }
        }

        // The notification gets VpnController's current isConnected() value rather than a fixed
        // disconnected state.
        NotificationHelper.showNotification(this, VpnController.getInstance().isConnected());
    }

    private void onConnectSucceeded() {
        // Clearing connecting lets taps on the connect view through again.
        connecting = false;
        ((TextView) findViewById(R.id.tips)).setText(R.string.connect_success);
        connectView.showConnected();
        NotificationHelper.showNotification(this, VpnController.getInstance().isConnected());
    }

    private void refreshServerName() {
        VpnServer server = VpnController.getInstance().getServer();
        if (server != null) {
            // A server whose name equals the default label gets the fastest-server icon; any other
            // server gets its flag drawable from countryCode.
            if (server.name.equals(getString(R.string.server_name_default))) {
                server.name = getString(R.string.server_name_default);
                regionIcon.setImageResource(R.drawable.fastest_server);
            } else {
                Drawable drawable = DrawableUtils.getFlagDrawable(this.getApplicationContext(), server.countryCode);
                regionIcon.setImageDrawable(drawable);
            }
            regionNameText.setText(server.name);
        } else {
            // With no server chosen yet, the row shows the default label and icon.
            regionNameText.setText(getString(R.string.server_name_default));
            regionIcon.setImageResource(R.drawable.fastest_server);
        }
    }

    // ==================== Lifecycle Methods ====================
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Records this instance as the application's currentActivity.
        BaseApplication.getInstance().currentActivity = HomeActivity.this;
        // Both this EventBus registration and the state listener set next are undone in onDestroy.
        EventBus.getDefault().register(HomeActivity.this);
        VpnController.getInstance().setStateListener(this);
        bindViews();
        initHome();
        
        // Preloads the hot-start ad chosen by getAdOpenTypeHotstart: 0 the native preloader, 1 the
        // relive interstitial cache, 2 the app-open manager with this activity as its current one.
        // Other values load nothing here, while onReliveAdShow treats every value other than 0 and
        // 1 as app-open.
        if (VpnPrefs.getBoolean("RELIVE_ENABLE", false) && NativeAdHelper.shouldShowAd()) {
            if (VpnPrefs.getAdOpenTypeHotstart() == 0) {
                NativeAdPreloader.getInstance().loadAd(null);
            } else if (VpnPrefs.getAdOpenTypeHotstart() == 1) {
                InterstitialAdCache.getInstance().loadAd(null);
            } else if (VpnPrefs.getAdOpenTypeHotstart() == 2) {
                AppOpenAdManager.getInstance().currentActivity = HomeActivity.this;
                AppOpenAdManager.getInstance().loadAd();
            }
        }
        
        if (VpnPrefs.getBoolean("CONNECTED_ENABLE", false) && NativeAdHelper.shouldShowAd()) {
            // Preloads the interstitial used by the connect ad in onConnected.
            ConnectInterstitialAdCache.getInstance().loadAd(null);
        }
        
        // Same connect-page preload that onConnected repeats after each connection.
        if (VpnPrefs.getBoolean("con_page_enable", false) && NativeAdHelper.shouldShowAd()) {
            if (!NativeAdLoader.getInstance().isAdReady()) {
                NativeAdLoader.getInstance().loadAd();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The banner may never have been created when home_enable was off.
        if (adView != null) {
            adView.destroy();
        }
        EventBus.getDefault().unregister(HomeActivity.this);
        // Clears the listener only if it is still this instance, so a newer activity that has
        // already replaced it keeps its registration.
        if (VpnController.getInstance().getStateListener() == this) {
            VpnController.getInstance().setStateListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adView may be null when the banner was never loaded, so both the flag and the null check
        // guard the call.
        if (VpnPrefs.getBoolean("home_enable", false) && adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (VpnPrefs.getBoolean("home_enable", false) && adView != null) {
            adView.resume();
        }
        // remote_version defaults to the installed version code, so with no stored value the
        // comparison is false and no dialog appears; an installed 20 against a remote 21 shows it.
        if (AppUtils.getVersionCode(BaseApplication.getInstance()) < VpnPrefs.getInt("remote_version", AppUtils.getVersionCode(BaseApplication.getInstance()))) {
            // A forced update shows the dialog on every resume. Otherwise it shows at most once a
            // day, and the time of each showing is saved.
            if (VpnPrefs.getBoolean("is_force", false)) {
                getUpdateDialog().show();
            } else if (System.currentTimeMillis() - VpnPrefs.getLong("update_dialog_show_time", 0L) >= DateUtils.DAY_IN_MILLIS) {
                getUpdateDialog().show();
                VpnPrefs.putLong("update_dialog_show_time", System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_view:
                // Taps are ignored while VpnController reports a pending connect request or this
                // screen is still in its post-connect flow.
                if (VpnController.getInstance().isConnectRequested()) return;
                if (connecting) return;
                // When connected, the tap asks for confirmation through the disconnect dialog
                // instead of disconnecting directly.
                if (VpnController.getInstance().isConnected()) {
                    getDisconnectDialog().show();
                } else {
                    if (!VpnPrefs.getBoolean("in_china", true) && AppUtils.isChineseLocale()) {
                        if (regionWarningDialog == null) {
                            regionWarningDialog = new ChinaDialog(HomeActivity.this);
                        }
                        if (regionWarningDialog.isShowing()) return;
                        regionWarningDialog.show();
                        return;
                    }
                    
                    if (!AppUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        if (networkErrorDialog == null) {
                            networkErrorDialog = new NetworkErrorDialog(HomeActivity.this);
                        }
                        networkErrorDialog.show();
                        return;
                    }
                    
                    // Without a server, a toast is shown and the server list opens instead of
                    // connecting.
                    if (VpnController.getInstance().getServer() != null) {
                        VpnController.getInstance().prepareVpn(HomeActivity.this);
                    } else {
                        Toast.makeText(this, getString(R.string.config_init), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(HomeActivity.this, ServerListActivity.class));
                    }
                }
                break;
            case R.id.main_conn_group:
                startActivity(new Intent(HomeActivity.this, ServerListActivity.class));
                break;
            case R.id.settings:
                drawerLayout.openDrawer(Gravity.START);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the VPN permission request
        if (requestCode == 1002) {
            // A granted permission starts the tunnel; a refusal shows VpnPermissionHelper, which
            // is created once and then reused.
            if (resultCode == RESULT_OK) {
                VpnController.getInstance().startVpn();
            } else {
                if (vpnPermissionHelper == null) {
                    vpnPermissionHelper = new VpnPermissionHelper(HomeActivity.this);
                }
                vpnPermissionHelper.show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the overlay is visible, Back is always consumed; it hides the overlay only
            // when isAdCanBack allows it, no skip countdown runs and no ad is mid-show.
            if (reliveLayout != null && reliveLayout.getVisibility() == View.VISIBLE) {
                if (VpnPrefs.isAdCanBack() && !skipAdCounting && !adShowing) {
                    reliveLayout.setVisibility(View.GONE);
                }
                return true;
            }
            
            // With no overlay, an open drawer is closed before anything else happens.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
            
            // Otherwise the task goes to the background instead of finishing, so this activity and
            // its registrations stay alive.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isDestroyed() {
        // API 17 and above use the platform flag; older levels use the field set in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    // ==================== Ad Management Methods ====================
    
    private void loadHomeAd() {
        // Each call with the home ad enabled destroys the previous AdView, then creates a new one
        // and assigns it to adView.
        if (VpnPrefs.getBoolean("home_enable", false) && NativeAdHelper.shouldShowAd()) {
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(this);
            // The ad unit ID is read from VpnPrefs on every call, so a changed ID takes effect at
            // the next reload.
            adView.setAdUnitId(VpnPrefs.getHomeAdId());
            AdRequest adRequest = new AdRequest.Builder().build();
            // Each successful load replaces the container content with the banner and counts one
            // show; each click counts one click in NativeAdHelper.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    homeAdLayout.removeAllViews();
                    homeAdLayout.addView(adView);
                    NativeAdHelper.incrementShowCount();
                }
                
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    NativeAdHelper.incrementClickCount();
                }
            });
            // The anchored adaptive size from createAdSize is set before loadAd, which needs a
            // size.
            AdSize adSize = createAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }
    }
    
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts the width from pixels to dp, the unit the adaptive banner size takes: 1080 px
        // at density 2.625 gives 411.4, truncated to 411.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs on the main thread for each ReliveEvent posted to EventBus. Fills the overlay with
     * relive_layout, then picks the ad kind by getAdOpenTypeHotstart: 0 native, 1 interstitial,
     * anything else app-open. After choosing, the native and interstitial branches refill the
     * preloader and the relive cache when shouldShowAd allows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReliveAdShow(ReliveEvent event) {
        reliveLayout.removeAllViews();
        reliveLayout.addView(LayoutInflater.from(this).inflate(R.layout.relive_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        if (VpnPrefs.getAdOpenTypeHotstart() == 0) {
            // Native sources are tried in the order ConnectNativeAdLoader, NativeAdLoader,
            // NativeAdCache, NativeAdPreloader, and only the first ready one is taken.
            if (ConnectNativeAdLoader.getInstance().isAdReady()) {
                UnifiedNativeAd nativeAd = ConnectNativeAdLoader.getInstance().takeNativeAd();
                if (nativeAd != null) {
                    showDelayedNativeAd(nativeAd);
                }
            } else if (NativeAdLoader.getInstance().isAdReady()) {
                UnifiedNativeAd nativeAd = NativeAdLoader.getInstance().takeNativeAd();
                if (nativeAd != null) {
                    showDelayedNativeAd(nativeAd);
                }
            } else if (NativeAdCache.getInstance().isAdReady()) {
                UnifiedNativeAd nativeAd = NativeAdCache.getInstance().takeNativeAd();
                if (nativeAd != null) {
                    showDelayedNativeAd(nativeAd);
                }
            } else if (NativeAdPreloader.getInstance().isAdReady()) {
                UnifiedNativeAd nativeAd = NativeAdPreloader.getInstance().takeNativeAd();
                if (nativeAd != null) {
                    showDelayedNativeAd(nativeAd);
                }
            }
            
            if (NativeAdHelper.shouldShowAd()) {
                NativeAdPreloader.getInstance().loadAd(null);
            }
        } else if (VpnPrefs.getAdOpenTypeHotstart() == 1) {
            // The interstitial order differs from the disconnect path: connect, then disconnect,
            // then relive cache. The relive cache is the one refilled afterwards.
            if (ConnectInterstitialAdCache.getInstance().isAdReady()) {
                InterstitialAd interstitialAd = ConnectInterstitialAdCache.getInstance().takeAd();
                showInterstitialAd(interstitialAd);
            } else if (DisconnectInterstitialAdCache.getInstance().isAdReady()) {
                InterstitialAd interstitialAd = DisconnectInterstitialAdCache.getInstance().takeAd();
                showInterstitialAd(interstitialAd);
            } else if (InterstitialAdCache.getInstance().isAdReady()) {
                InterstitialAd interstitialAd = InterstitialAdCache.getInstance().takeAd();
                showInterstitialAd(interstitialAd);
            }
            
            if (NativeAdHelper.shouldShowAd()) {
                InterstitialAdCache.getInstance().loadAd(null);
            }
        } else {
            // The listener is installed before any show call so the app-open callbacks drive the
            // overlay: onShown re-inflates relive_layout, makes the overlay visible and clears
            // adShowing, and onDismissed hides it.
            AppOpenAdManager.getInstance().listener = new AppOpenAdManager.Listener() {
                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onDismissed() {
                    reliveLayout.setVisibility(View.GONE);
                }

                @Override
                public void onShown() {
                    reliveLayout.removeAllViews();
                    reliveLayout.addView(LayoutInflater.from(HomeActivity.this).inflate(R.layout.relive_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    reliveLayout.setVisibility(View.VISIBLE);
                    adShowing = false;
                }

                @Override
                public void onLoaded() {
                }
            };
            
            // The manager's own ad is preferred, then the ad held by AppOpenAdLoader; if neither
            // can show, a load is started for the next event.
            if (AppOpenAdManager.getInstance().canShow()) {
                reliveLayout.setVisibility(View.VISIBLE);
                reliveLayout.animate().alpha(1.0f).setDuration(400L).start();
                adShowing = true;
                
                reliveLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After showing, a new app-open ad is requested when shouldShowAd still
                        // allows it.
                        AppOpenAdManager.getInstance().showAppOpenAd();
                        if (NativeAdHelper.shouldShowAd()) {
                            AppOpenAdManager.getInstance().loadAd();
                        }
                    }
                }, 1000L);
            } else if (AppOpenAdLoader.getInstance().canShow()) {
                reliveLayout.setVisibility(View.VISIBLE);
                reliveLayout.animate().alpha(1.0f).setDuration(400L).start();
                adShowing = true;
                
                reliveLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The loader's ad is handed to the manager and the loader's field cleared,
                        // so that ad is not shown again from the loader.
                        AppOpenAdManager.getInstance().showLoadedAd(AppOpenAdLoader.getInstance().appOpenAd);
                        AppOpenAdLoader.getInstance().appOpenAd = null;
                    }
                }, 1000L);
            } else if (NativeAdHelper.shouldShowAd()) {
                AppOpenAdManager.getInstance().loadAd();
            }
        }
    }

    /**
     * Used by the disconnect path: replaces the overlay content with a populated native ad view
     * and fades it in over 200 ms. Unlike showDelayedNativeAd it does not set adShowing, so only a
     * running skip countdown or isAdCanBack can keep Back from hiding it. A null ad does nothing.
     */
    private void showNativeAd(UnifiedNativeAd nativeAd) {
        if (nativeAd != null) {
            UnifiedNativeAdView adView = NativeAdHelper.inflateAdLayout();
            NativeAdHelper.populateNativeAdView(nativeAd, adView);
            reliveLayout.removeAllViews();
            reliveLayout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            reliveLayout.setVisibility(View.VISIBLE);
            reliveLayout.animate().alpha(1.0f).setDuration(200L).start();
            
            // The native ad layout needs a view with id skip_ad; tapping it hides the overlay.
            TextView skipButton = adView.findViewById(R.id.skip_ad);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reliveLayout.setVisibility(View.GONE);
                }
            });
            
            // With SPLASH_NATIVE_AD_SHOW_TIMER on, the skip button stays disabled until
            // createSkipCountdown's runnable enables it.
            if (VpnPrefs.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", false)) {
                skipButton.setEnabled(false);
                skipButton.post(createSkipCountdown(skipButton));
            }
        }
    }
    
    private void showDelayedNativeAd(UnifiedNativeAd nativeAd) {
        // reliveLayout was itself found by R.id.ad_layout, and View.findViewById checks a view's
        // own ID before its children, so this lookup returns reliveLayout itself.
        RelativeLayout adContainer = reliveLayout.findViewById(R.id.ad_layout);
        if (adContainer == null) {
            reliveLayout.setVisibility(View.GONE);
            return;
        }
        
        if (nativeAd == null) {
            reliveLayout.setVisibility(View.GONE);
            return;
        }
        
        // adShowing stays true through the one-second delay, blocking Back, and is cleared once
        // the ad view is attached.
        adShowing = true;
        reliveLayout.setVisibility(View.VISIBLE);
        reliveLayout.animate().alpha(1.0f).setDuration(400L).start();
        
        reliveLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnifiedNativeAdView adView = NativeAdHelper.inflateAdLayout();
                NativeAdHelper.populateNativeAdView(nativeAd, adView);
                // The ad view is added without clearing the container, so it sits on top of the
                // relive_layout that onReliveAdShow inflated.
                adContainer.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                adContainer.setVisibility(View.VISIBLE);
                adContainer.animate().alpha(1.0f).setDuration(400L).start();
                
                TextView skipButton = adView.findViewById(R.id.skip_ad);
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reliveLayout.setVisibility(View.GONE);
                    }
                });
                
                if (VpnPrefs.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", false)) {
                    skipButton.setEnabled(false);
                    skipButton.post(createSkipCountdown(skipButton));
                }
                
                adShowing = false;
            }
        }, 1000L);
    }
    
    /**
     * Shows the interstitial one second after the overlay fades in. adShowing stays set until the
     * listener body of onAdOpened() clears it.
     */
    private void showInterstitialAd(final InterstitialAd interstitialAd) {
        adShowing = true;
        reliveLayout.setVisibility(View.VISIBLE);
        reliveLayout.animate().alpha(1.0f).setDuration(400L).start();
        
        reliveLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is attached just before show() so the overlay reacts to this ad's
                // opening and closing.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        reliveLayout.setVisibility(View.GONE);
                    }
                    
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Once the interstitial opens, the overlay is hidden 200 ms later, and
                        // onAdClosed hides it as well.
                        reliveLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reliveLayout.setVisibility(View.GONE);
                            }
                        }, 200L);
                        adShowing = false;
                    }
                });
                interstitialAd.show();
            }
        }, 1000L);
    }

}
