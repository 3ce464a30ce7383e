package com.fast.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.fast.vpn.base.BaseApplication;

import org.robolectric.Robolectric;
import org.strongswan.android.logic.CharonVpnService;

/**
 * The app under Robolectric, with the system's part that Robolectric leaves out: the VPN
 * service can be bound from the start, as on a device.
 */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        Intent intent = new Intent(this, CharonVpnService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, CharonVpnService.class),
                Robolectric.buildService(CharonVpnService.class).create().get().onBind(intent));
        super.onCreate();
    }
}
