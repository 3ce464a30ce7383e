// Stand-in for strongSwan's IKEv2 engine service: it resolves the gateway and checks that EAP
// credentials are present, then counts the tunnel as up. No IKE exchange, no tunnel interface.
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.strongswan.android.data.VpnProfile;

public class CharonVpnService extends VpnService {

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    public class LocalBinder extends Binder {
        public CharonVpnService getService() {
            return CharonVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void start(final VpnProfile profile, final Ikev2Callback callback) {
        new Thread() {
            @Override
            public void run() {
                final VpnStateService.ErrorState error = check(profile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            callback.onFailed(error);
                        } else {
                            connected = true;
                            callback.onSuccess();
                        }
                    }
                });
            }
        }.start();
    }

    private VpnStateService.ErrorState check(VpnProfile profile) {
        // InetAddress.getByName("") gives the loopback address, so an empty gateway is caught here.
        if (TextUtils.isEmpty(profile.getGateway())) {
            return VpnStateService.ErrorState.LOOKUP_FAILED;
        }
        try {
            // The name lookup is the only network step here, so a gateway that resolves counts as
            // reachable even if nothing answers there.
            InetAddress.getByName(profile.getGateway());
        } catch (UnknownHostException e) {
            return VpnStateService.ErrorState.LOOKUP_FAILED;
        }
        if (TextUtils.isEmpty(profile.getUsername()) || TextUtils.isEmpty(profile.getPassword())) {
            return VpnStateService.ErrorState.AUTH_FAILED;
        }
        return null;
    }

    public void stop() {
        connected = false;
    }

    public boolean isVpnConnected() {
        return connected;
    }
}
