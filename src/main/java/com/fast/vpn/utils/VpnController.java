/*
 * Singleton that holds the selected VpnServer, hands it to VpnManager to connect, and turns
 * Integer EventBus codes into VpnStateListener callbacks. The constructor loads the default server
 * saved by AppUtils.parseServerList and registers for events, so events posted before the first
 * getInstance reach no handler here. The reconnect flag set through setReconnect goes both to
 * VpnManager.disconnect and, later, to onDisconnected.
 */
package com.fast.vpn.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.text.TextUtils;
import android.util.Base64;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.base.BaseApplication;
import com.free.superfast.vpn.proxy.R;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;

public class VpnController {

    private static VpnController instance;

    private VpnServer selectedServer;

    /**
     * 9001 after startVpn, 9002 once connected, 9003 after a failure or disconnect. It starts at
     * 0, so isConnectRequested is false until startVpn runs.
     */
    private static int state;
    public boolean reconnect;


    private VpnStateListener stateListener;

    private VpnController() {
        loadDefaultServer();
        EventBus.getDefault().register(this);
    }

    public static VpnController getInstance() {
        if (instance == null) {
            instance = new VpnController();
        }
        return instance;
    }


    /**
     * Rebuilds selectedServer from the saved DEFAULT entry only when "default_server" is
     * non-empty. Otherwise selectedServer keeps its value, which is null on first construction.
     */
    private void loadDefaultServer() {
        String defaultServer = VpnPrefs.getString("default_server", "");
        if (!TextUtils.isEmpty(defaultServer)) {
            selectedServer = new VpnServer();
            selectedServer.name = BaseApplication.getInstance().getString(R.string.server_name_default);
            selectedServer.countryCode = VpnPrefs.getString("DEFAULT_SERVER_COUNTRY_CODE", "US");
            selectedServer.host = VpnPrefs.getString("default_server", "");
            selectedServer.port = VpnPrefs.getInt("DEFAULT_PORT", 16823);
            selectedServer.serverId = VpnPrefs.getString("DEFAULT_ID", "00000000-0000-0000-0000-000000000000");
            selectedServer.autoSelect = false;
            selectedServer.profile = createProfile(VpnPrefs.getString("default_server", ""));
        }

        // Runs in both cases, so VpnManager's profile becomes the current selection, possibly
        // null.
        VpnManager.getInstance().profile = selectedServer;

    }

    public boolean isConnectRequested() {
        return state == 9001;
    }

    public boolean isConnected() {
        return VpnManager.getInstance().isVpnConnected();
    }

    public void startVpn() {
        // state becomes 9001 even with no server selected; then nothing connects and onConnecting
        // is not called.
        state = 9001;
        if (selectedServer != null) {
            VpnManager.getInstance().profile = selectedServer;
            VpnManager.getInstance().connect();
            if (stateListener != null) {
                stateListener.onConnecting();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer type) {
        if (type == 1) {
            // Reloads only when nothing is selected or the selection has the default name, so a
            // server the user picked stays selected after a list refresh.
            if (selectedServer == null
                    || selectedServer.name.equals(BaseApplication.getInstance().getString(R.string.server_name_default))) {
                loadDefaultServer();
            }

        }
    }

    /**
     * ServerListFetcher's 1 and 2 also arrive here and match no branch. 104 fires onConnectFailed
     * only after startVpn; 105 fires onConnected once until state changes; 106 always reports the
     * reconnect flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStateChanged(Integer finishCode) {
        // With no listener, every code is dropped and state is left unchanged.
        if (stateListener != null) {
            if (finishCode == 104) {
                if (state == 9001) {
                    state = 9003;
                    stateListener.onConnectFailed();
                }
            } else if (finishCode == 105) {
                if (state != 9002) {
                    state = 9002;
                    stateListener.onConnected(true);
                }
            } else if (finishCode == 106) {
                state = 9003;
                stateListener.onDisconnected(reconnect);
            }
        }
    }

    /**
     * VpnService.prepare returns null once VPN permission has been granted, so the connection
     * starts at once. Otherwise the system consent screen opens with request code 1002, and
     * startVpn is not called on that path.
     */
    public void prepareVpn(Activity activity) {
        Intent prepareIntent = VpnService.prepare(activity);
        if (prepareIntent == null) {
            startVpn();
        } else {
            activity.startActivityForResult(prepareIntent, 1002);
        }
    }


    public interface VpnStateListener {

        void onServerChanged();

        void onDisconnected(boolean reconnect);

        void onConnected(boolean isFirstInit);

        void onConnectFailed();

        void onConnecting();
    }


    /**
     * A null server keeps the current selection, but the call still disconnects through
     * setReconnect(false) and fires onServerChanged.
     */
    public void setServer(VpnServer server) {
        if (server != null) {
            selectedServer = server;
        }
        this.setReconnect(false);
        if (stateListener != null) {
            stateListener.onServerChanged();
        }
    }

    public VpnServer getServer() {
        return selectedServer;
    }

    /**
     * Every call also disconnects through VpnManager with this flag.
     */
    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        VpnManager.getInstance().disconnect(this.reconnect);
    }


    public void setStateListener(VpnStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public VpnStateListener getStateListener() {
        return stateListener;
    }

    public VpnProfile createProfile(String serverIp) {
        VpnProfile profile = new VpnProfile();
        profile.setName("Example Gateway");
        profile.setGateway(serverIp);
        profile.setVpnType(VpnType.IKEV2_EAP);
        profile.setRemoteId("gateway.example");
        // The username is "client0" plus a random number from 1 to getNameSize() inclusive; a size
        // of 50 gives client01 up to client050. nextInt throws if getNameSize() is not positive.
        int randomId = new Random().nextInt(VpnPrefs.getNameSize()) + 1;
        profile.setUsername("client0" + randomId);
        String password = new String(Base64.decode(FREEVPN_JNIUtil.e(), Base64.DEFAULT));
        profile.setPassword(password);
        return profile;
    }

}
