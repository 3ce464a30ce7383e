/*
 * Mutable holder for one server's connection details and its strongSwan VpnProfile, filled by
 * VpnController.
 */
package com.fast.vpn.utils;

import org.strongswan.android.data.VpnProfile;

public class VpnServer {

        public String host;
        public int port;
        public String name;
        public String serverId;
        public String countryCode;
        public boolean autoSelect;
        public VpnProfile profile;

}
