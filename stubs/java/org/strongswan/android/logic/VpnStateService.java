// Stand-in for strongSwan's VpnStateService: only the error states the stand-in engine reports.
package org.strongswan.android.logic;

public class VpnStateService {

    public enum ErrorState {
        LOOKUP_FAILED,
        AUTH_FAILED
    }
}
