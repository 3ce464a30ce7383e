// Stand-in for the strongSwan engine's connect callback: one answer per CharonVpnService.start.
package org.strongswan.android.logic;

public interface Ikev2Callback {

    void onFailed(VpnStateService.ErrorState state);

    void onSuccess();
}
