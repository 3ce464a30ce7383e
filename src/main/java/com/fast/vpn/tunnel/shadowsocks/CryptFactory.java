/*
 * Maps a method name to a Cipher whose AES key length (16, 24 or 32 bytes) fits that name, with
 * the key derived from the password; any other name throws IllegalArgumentException.
 */
package com.fast.vpn.tunnel.shadowsocks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CryptFactory {

    public static Cipher get(String method, String password) throws Exception {
        switch (method) {
            case "aes-128-cfb":
                return new Cipher(key(password, 16));
            case "aes-192-cfb":
                return new Cipher(key(password, 24));
            case "aes-256-cfb":
                return new Cipher(key(password, 32));
            default:
                throw new IllegalArgumentException("Unsupported method: " + method);
        }
    }

    // OpenSSL's EVP_BytesToKey with MD5, one round, no salt
    private static byte[] key(String password, int length) throws Exception {
        byte[] pass = password.getBytes(StandardCharsets.UTF_8);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = new byte[length];
        byte[] digest = new byte[0];
        // Each round hashes the previous digest, then the password. 16 bytes take one round, 24
        // take two with the second cut to 8, and 32 take two full rounds.
        for (int i = 0; i < length; i += digest.length) {
            md5.update(digest);
            digest = md5.digest(pass);
            System.arraycopy(digest, 0, key, i, Math.min(digest.length, length - i));
        }
        return key;
    }
}
