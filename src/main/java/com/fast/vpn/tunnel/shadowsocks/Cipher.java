/*
 * Encrypts and decrypts one connection's byte stream in AES-CFB-128, with separate encrypt and
 * decrypt states. The first encrypt call draws a random 16-byte IV, puts it before the output and
 * creates the encryptor. decrypt gathers the peer's IV, which may arrive split over several
 * chunks, before creating the decryptor. Both states carry over between calls, so chunks must be
 * passed in stream order.
 */
package com.fast.vpn.tunnel.shadowsocks;

import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CFB stream: the first encrypted bytes are led by a random IV, the first decrypted ones
 * start with the peer's IV.
 */
public class Cipher {
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;
    private Cfb encryptor;
    private Cfb decryptor;
    private final byte[] decryptIv = new byte[IV_LENGTH];
    /**
     * Counts the IV bytes received so far; the decryptor is created once this reaches 16.
     */
    private int decryptIvLength;

    Cipher(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] data) throws Exception {
        if (encryptor != null) {
            return encryptor.update(data, 0, true);
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        encryptor = new Cfb(key, iv);
        byte[] out = new byte[IV_LENGTH + data.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encryptor.update(data, 0, true), 0, out, IV_LENGTH, data.length);
        return out;
    }

    public byte[] decrypt(byte[] data) throws Exception {
        int offset = 0;
        if (decryptor == null) {
            // Example: a 10-byte first chunk is all IV and returns empty; a 20-byte second chunk
            // gives the last 6 IV bytes and decrypts its remaining 14.
            offset = Math.min(IV_LENGTH - decryptIvLength, data.length);
            System.arraycopy(data, 0, decryptIv, decryptIvLength, offset);
            decryptIvLength += offset;
            if (decryptIvLength < IV_LENGTH) {
                return new byte[0];
            }
            decryptor = new Cfb(key, decryptIv);
        }
        return decryptor.update(data, offset, false);
    }

    /**
     * CFB-128 byte by byte over the AES block: javax.crypto's AES/CFB/NoPadding holds back a
     * partial block until doFinal, so it can't carry a stream.
     */
    private static class Cfb {
        private final javax.crypto.Cipher aes;
        private final byte[] register;
        private final byte[] keyStream = new byte[IV_LENGTH];
        private int position;

        Cfb(SecretKeySpec key, byte[] iv) throws Exception {
            aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            // Cloned, so the feedback writes don't change the caller's array, such as decryptIv.
            register = iv.clone();
        }

        byte[] update(byte[] data, int offset, boolean encrypt) throws Exception {
            byte[] out = new byte[data.length - offset];
            for (int i = 0; i < out.length; i++) {
                if (position == 0) {
                    // Each keystream block is the AES encryption of the last 16 ciphertext bytes,
                    // made whenever position wraps to 0.
                    aes.doFinal(register, 0, IV_LENGTH, keyStream, 0);
                }
                byte in = data[offset + i];
                out[i] = (byte) (in ^ keyStream[position]);
                // Feedback is always the ciphertext byte: the output when encrypting and the input
                // when decrypting.
                register[position] = encrypt ? out[i] : in;
                position = (position + 1) % IV_LENGTH;
            }
            return out;
        }
    }
}
