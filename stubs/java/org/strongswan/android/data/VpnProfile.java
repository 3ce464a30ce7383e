// Stand-in for strongSwan's VpnProfile: the settings VpnController fills in and the stand-in engine reads.
package org.strongswan.android.data;

/**
 * Name, VPN type and remote id are write-only here; strongSwan's class also has getters for them.
 */
public class VpnProfile {

    private String name;
    private String gateway;
    private VpnType vpnType;
    private String remoteId;
    private String username;
    private String password;

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
