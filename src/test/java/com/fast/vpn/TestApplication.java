/*
 * Resets the app's process-wide state before every start and makes the strongSwan VPN service
 * bindable under Robolectric. onCreate clears the static non-final fields of the listed classes
 * and registers the binder of a freshly created CharonVpnService for the service intent. Only then
 * does it run the base start, so that start code finds empty singletons and a service it can bind.
 */
package com.fast.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import app.ads.AppOpenAdLoader;
import app.ads.AppOpenAdManager;
import app.ads.ConnectInterstitialAdCache;
import app.ads.ConnectNativeAdLoader;
import app.ads.DisconnectInterstitialAdCache;
import app.ads.InterstitialAdCache;
import app.ads.InterstitialAdLoader;
import app.ads.NativeAdCache;
import app.ads.NativeAdLoader;
import app.ads.NativeAdPreloader;
import app.data.prefs.ProxyAppManager;
import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.AdManager;
import com.fast.vpn.utils.LifecycleTracker;
import com.fast.vpn.utils.ServerListFetcher;
import com.fast.vpn.utils.VpnManager;
import com.fast.vpn.utils.VpnController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.strongswan.android.logic.CharonVpnService;

/**
 * The app under Robolectric, with the system's part that Robolectric leaves out: each test starts
 * as a new process would (the app's singletons and EventBus empty), and the VPN service can be
 * bound from the start, as on a device.
 */
public class TestApplication extends BaseApplication {
    /**
     * A class with process-wide static state must be listed here for each test to start without
     * that state.
     */
    private static final Class<?>[] SINGLETONS = {AppOpenAdLoader.class, AppOpenAdManager.class,
            ConnectInterstitialAdCache.class, ConnectNativeAdLoader.class, DisconnectInterstitialAdCache.class,
            InterstitialAdCache.class, InterstitialAdLoader.class, NativeAdCache.class, NativeAdLoader.class,
            NativeAdPreloader.class, ProxyAppManager.class, AdManager.class, LifecycleTracker.class,
            ServerListFetcher.class, VpnManager.class, VpnController.class, EventBus.class};

    @Override
    public void onCreate() {
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                // Final statics are kept. Only boolean and int fields get a primitive value, so a
                // static of any other primitive type would make set throw.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    try {
                        f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                    } catch (IllegalAccessException e) {
                        // After setAccessible this is not expected, so it fails the test instead
                        // of being declared.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        Intent intent = new Intent(this, CharonVpnService.class);
        // Binding this intent now hands back the service's own binder, as a running service would
        // on a device.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, CharonVpnService.class),
                Robolectric.buildService(CharonVpnService.class).create().get().onBind(intent));
        // Runs last, so the base start sees the cleared state and the bindable service.
        super.onCreate();
    }
}
