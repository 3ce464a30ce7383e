// Stand-in for strongSwan's VPN types: the one the app uses (IKEv2 with EAP user name/password).
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
