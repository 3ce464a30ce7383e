/*
 * Holds one server entry parsed from the cached list, which the screens turn into a VpnServer. It
 * is serializable, and only the display name can change after parsing.
 */
package com.fast.vpn.bean;

import java.io.Serializable;

public class ServerBean implements Serializable {
    private String index;
    private String serverIp;
    private int port;
    private String id;
    private String displayName;
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public int getPort() {
        return port;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
