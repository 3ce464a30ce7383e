/*
 * Drives IKEv2 connections through the strongSwan CharonVpnService and reports results as Integer
 * events on EventBus. The singleton subscribes itself and binds the service when first created.
 * connect() binds again if needed, starts the VPN and arms a timeout, and the service callbacks or
 * the timeout post 104, 105 or 106. onVpnStateChanged receives these same events on the main
 * thread, updates the shared state and logs each connect result once. profile must be set before
 * connect(), because both the start call and the logging read it.
 */
package com.fast.vpn.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.Ikev2Callback;
import org.strongswan.android.logic.VpnStateService;

public class VpnManager {

    // 9001: connecting, 9002: connected, 9003: disconnected
    private static int connectionState;
    /**
     * The no-argument Handler uses the calling thread's Looper, so the first getInstance call
     * needs a thread that has one, such as the main thread. The timeout runs on that thread.
     */
    private Handler handler = new Handler();

    private interface BindCallback {
        void onBound();
    }

    private CharonVpnService vpnService;

    public VpnServer profile;

    private static VpnManager instance;

    private boolean timedOut = false;

    /**
     * Runs only if neither onSuccess nor onFailed removed it first. It stops the service, marks
     * the attempt as timed out and reports a failure.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (vpnService != null) {
                vpnService.stop();
            }
            timedOut = true;

            EventBus.getDefault().post(104);
        }
    };

    // events: 104 connect failed, 105 connected, 106 disconnected
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStateChanged(Integer buildState) {
        if (buildState == 106) {
            connectionState = 9003;
        } else if (buildState == 104) {
            // A 104 counts only while an attempt is in progress. The first one moves the state to
            // 9003, so a later 104 is not logged again.
            if (connectionState == 9001) {
                EventLogger.logEvent("connect_result", "mix", AppUtils.getCountryCode() + "," + profile.countryCode + "," + "false");
                connectionState = 9003;
            }
        } else if (buildState == 105) {
            // A repeated 105 while already connected is not logged a second time.
            if (connectionState != 9002) {
                EventLogger.logEvent("connect_result", "mix", AppUtils.getCountryCode() + "," + profile.countryCode + "," + "true");
                connectionState = 9002;
            }
        }
    }

    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    private VpnManager() {
        EventBus.getDefault().register(this);
        // Binding with no callback makes the service reference available early, so a later
        // connect() can skip binding.
        bindService(null);
    }

    public void connect() {
        // Marking the attempt as connecting first lets onVpnStateChanged log its 104 or 105
        // result.
        connectionState = 9001;
        if (vpnService != null) {
            connectWithTimeout();
        } else {
            bindService(new BindCallback() {
                @Override
                public void onBound() {
                    connectWithTimeout();
                }
            });
        }

    }

    private void connectWithTimeout() {
        timedOut = false;
        startVpn(0);
        // The wait time is stored in seconds, so the default 25 fires the timeout after 25000 ms.
        handler.postDelayed(timeoutRunnable, VpnPrefs.getConnectWaitTime() * 1000);
    }

    private void bindService(final BindCallback callback) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // onServiceConnected runs on the main thread, so a pending connect starts from
                // there.
                vpnService = ((CharonVpnService.LocalBinder) service).getService();
                if (callback != null) {
                    callback.onBound();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                vpnService = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. Each call registers a new
        // ServiceConnection.
        BaseApplication.getInstance().bindService(new Intent(BaseApplication.getInstance(), CharonVpnService.class),
                conn, Context.BIND_AUTO_CREATE);
    }

    private void startVpn(final int attempt) {
        vpnService.start(profile.profile, new Ikev2Callback() {
            @Override
            public void onFailed(VpnStateService.ErrorState state) {
                if (vpnService != null) {
                    vpnService.stop();
                }
                if (attempt < 0 && !timedOut) {
                    startVpn(attempt + 1);
                } else {
                    // Removing the pending timeout keeps it from posting a second 104 after this
                    // one.
                    handler.removeCallbacks(timeoutRunnable);
                    EventBus.getDefault().post(104);
                }
            }

            @Override
            public void onSuccess() {
                // Removing the timeout here keeps it from stopping a VPN that has just come up.
                handler.removeCallbacks(timeoutRunnable);
                EventBus.getDefault().post(105);
            }
        });
    }

    public void disconnect(boolean restart) {
        if (vpnService != null) {
            vpnService.stop();
        }
        EventBus.getDefault().post(106);
    }

    public boolean isVpnConnected() {
        // A bound service answers directly. Without one, the state last recorded from events is
        // used.
        if (vpnService != null) {
            return vpnService.isVpnConnected();
        }
        return connectionState == 9002;
    }
}
