/*
 * Sets up process-wide state when the app starts. It stores the singleton and gives VpnPrefs the
 * application before any preference is read. It then starts a config fetch, ad setup and a
 * server-list fetch, records the install time once, tracks activity lifecycles and shows the
 * connection notification. Last, it resets the ad counters once a day.
 */
package com.fast.vpn.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;

import androidx.multidex.MultiDex;

import app.data.prefs.VpnPrefs;

import com.applovin.sdk.AppLovinSdk;
import com.fast.vpn.utils.AdManager;
import com.fast.vpn.utils.ConfigFetcher;
import com.fast.vpn.utils.FREEVPN_JNIUtil;
import com.fast.vpn.utils.LifecycleTracker;
import com.fast.vpn.utils.NotificationHelper;
import com.fast.vpn.utils.ServerListFetcher;
import com.fast.vpn.utils.VpnController;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    public Activity currentActivity;
    public LifecycleTracker lifecycleCallbacks;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files load before other app classes
        // are used.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FREEVPN_JNIUtil.a(this);
        instance = this;
        VpnPrefs.application = this;

        new ConfigFetcher().fetchConfig();

        AdManager.getInstance();

        AppLovinSdk.initializeSdk(this);

        // 加载服务器列表
        ServerListFetcher.getInstance().refreshServerList(false);

        // 安装时间记录
        if (VpnPrefs.getLong("install_time", 0L) == 0L) {
            // A stored 0 means first launch. The ad clear time is seeded too, so the daily reset
            // counts from install.
            VpnPrefs.putLong("install_time", System.currentTimeMillis());
            VpnPrefs.setAdClearTime(System.currentTimeMillis());
        }

        lifecycleCallbacks = new LifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        NotificationHelper.showNotification(this, VpnController.getInstance().isConnected());

        // 广告次数重置
        long lastAdClearTime = System.currentTimeMillis() - VpnPrefs.getAdClearTime();
        // For example, a clear 25 hours ago exceeds DAY_IN_MILLIS (86,400,000 ms), so both
        // counters go to 0 and the clock restarts. The check runs only at process start.
        if (lastAdClearTime >= DateUtils.DAY_IN_MILLIS) {
            // 进来大于一天，清除广告数据
            VpnPrefs.setAdClearTime(System.currentTimeMillis());
            VpnPrefs.setAdShowCountCurrent(0);
            VpnPrefs.setAdClickCountCurrent(0);
        }
    }
}
