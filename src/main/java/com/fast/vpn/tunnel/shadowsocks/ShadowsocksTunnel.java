/*
 * Wraps a tunnel so that each payload is encrypted before sending and decrypted after receipt,
 * with a cipher built from the server config's method and password. On connect it first sends the
 * encrypted target-address header, then sets the handshake flag that isTunnelEstablished reports
 * to the base tunnel.
 */
package com.fast.vpn.tunnel.shadowsocks;

import app.data.tunnel.BaseTunnel;

import java.nio.ByteBuffer;
import java.nio.channels.Selector;

/**
 * Tunnel to connect to Shadowsocks server
 *
 */

public class ShadowsocksTunnel extends BaseTunnel {
    private ServerConfig serverConfig;
    private Cipher cipher;

    private boolean handshakeDone;

    public ShadowsocksTunnel(ServerConfig serverConfig, Selector selector) throws Exception {
        super(serverConfig.address, selector);
        this.serverConfig = serverConfig;
        this.cipher = CryptFactory.get(this.serverConfig.method, this.serverConfig.password);
    }

    @Override
    protected boolean isTunnelEstablished() {
        return handshakeDone;
    }

    @Override
    protected void afterReceived(ByteBuffer buffer) throws Exception {
        // Copies limit() bytes, so the buffer must arrive with position 0. The decrypted bytes
        // then replace the contents, and flip() leaves them readable from the start. The buffer's
        // capacity must hold the result.
        byte[] encrypt = new byte[buffer.limit()];
        buffer.get(encrypt);

        byte[] decrypt = cipher.decrypt(encrypt);

        buffer.clear();
        buffer.put(decrypt);
        buffer.flip();
    }

    @Override
    protected void beforeSend(ByteBuffer buffer) throws Exception {
        // encrypt data
        byte[] raw = new byte[buffer.limit()];
        // Same copy, transform and refill steps as afterReceived, with encryption in place of
        // decryption.
        buffer.get(raw);
        byte[] encryptData = cipher.encrypt(raw);
        // put result to buffer
        buffer.clear();
        buffer.put(encryptData);
        buffer.flip();
    }

    @Override
    protected void onConnected(ByteBuffer buffer) throws Exception {
        // build shadowsocks request address
        buffer.clear();
        // Type 3 marks a domain name, followed by a one-byte length, the name bytes and a two-byte
        // big-endian port. Host a.com on port 443 gives 03 05 'a' '.' 'c' 'o' 'm' 01 BB, nine
        // bytes in all. The name must be at most 255 bytes to fit its length byte.
        buffer.put((byte) 0x3);//domain
        byte[] domainBytes = destAddress.getHostName().getBytes();
        buffer.put((byte) domainBytes.length);//domain length
        buffer.put(domainBytes);
        buffer.putShort((short) destAddress.getPort());
        buffer.flip();

        byte[] _header = new byte[buffer.limit()];
        buffer.get(_header);

        // encrypt
        byte[] header = cipher.encrypt(_header);
        buffer.clear();
        buffer.put(header);
        buffer.flip();

        // write to remote
        if (write(buffer, true)) {
            // Both branches set the flag first, so isTunnelEstablished already reports true when
            // beginReceive or onTunnelEstablished runs.
            handshakeDone = true;
            beginReceive();
        } else {
            handshakeDone = true;
            onTunnelEstablished();
        }

    }

    @Override
    protected void onDispose() {
        serverConfig = null;
        cipher = null;
    }
}
