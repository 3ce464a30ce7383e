/*
 * A mutable holder for a server's socket address, plus the method name and password in the form
 * CryptFactory.get takes.
 */
package com.fast.vpn.tunnel.shadowsocks;

import java.net.InetSocketAddress;

public class ServerConfig {
    public InetSocketAddress address;
    public String method;
    public String password;

    public ServerConfig(InetSocketAddress address, String method, String password) {
        this.address = address;
        this.method = method;
        this.password = password;
    }
}
