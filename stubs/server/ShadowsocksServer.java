// Stand-in for a Shadowsocks server (aes-128/192/256-cfb), for the tunnel's test: reads the IV and
// the address header (type 1 IPv4, type 3 host name), connects there and relays both ways,
// encrypting back; keeps the first raw bytes it received.
// Alone: java stubs/server/ShadowsocksServer.java <port> <method> <password>
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ShadowsocksServer implements Closeable {
    private static final int IV_LENGTH = 16;
    private static final int RECORDED = 4096;

    private final ServerSocket serverSocket;
    private final SecretKeySpec key;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private ShadowsocksServer(int port, String method, String password) throws Exception {
        if (!method.matches("aes-(128|192|256)-cfb")) {
            throw new IllegalArgumentException("Unsupported method: " + method);
        }
        key = new SecretKeySpec(bytesToKey(password, Integer.parseInt(method.substring(4, 7)) / 8), "AES");
        // Listens on the loopback address only, whatever address a real Shadowsocks server would
        // be set to bind.
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static ShadowsocksServer start(int port, String method, String password) throws Exception {
        ShadowsocksServer server = new ShadowsocksServer(port, method, password);
        daemon(() -> {
            while (true) {
                Socket client = server.serverSocket.accept();
                daemon(() -> server.relay(client));
            }
        });
        return server;
    }

    public static void main(String[] args) throws Exception {
        ShadowsocksServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Shadowsocks stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The first raw bytes received from clients (at most 4096). */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void relay(Socket client) throws Exception {
        try (client) {
            DataInputStream in = new DataInputStream(new Decrypting(client.getInputStream()));
            int type = in.readUnsignedByte();
            // Address type 4 (IPv6), which real Shadowsocks servers accept, gets length 0 here, so
            // such a connection is closed without relaying.
            byte[] host = new byte[type == 1 ? 4 : type == 3 ? in.readUnsignedByte() : 0];
            if (host.length == 0) {
                return;
            }
            in.readFully(host);
            String hostName = type == 1 ? InetAddress.getByAddress(host).getHostAddress()
                    : new String(host, StandardCharsets.US_ASCII);
            try (Socket target = new Socket(hostName, in.readUnsignedShort())) {
                Thread back = daemon(() -> {
                    target.getInputStream().transferTo(new Encrypting(client.getOutputStream()));
                    client.shutdownOutput();
                });
                in.transferTo(target.getOutputStream());
                target.shutdownOutput();
                back.join();
            }
        }
    }

    private class Decrypting extends InputStream {
        private final InputStream in;
        private Cfb cfb;

        Decrypting(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (cfb == null) {
                byte[] iv = in.readNBytes(IV_LENGTH);
                record(iv, 0, iv.length);
                if (iv.length < IV_LENGTH) {
                    return -1;
                }
                cfb = new Cfb(Cipher.DECRYPT_MODE, iv);
            }
            int n = in.read(b, off, len);
            if (n > 0) {
                record(b, off, n);
                System.arraycopy(cfb.update(b, off, n), 0, b, off, n);
            }
            return n;
        }
    }

    private class Encrypting extends OutputStream {
        private final OutputStream out;
        private Cfb cfb;

        Encrypting(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (cfb == null) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                out.write(iv);
                cfb = new Cfb(Cipher.ENCRYPT_MODE, iv);
            }
            out.write(cfb.update(b, off, len));
            out.flush();
        }
    }

    /**
     * AES-CFB-128 as a stream: AES/CFB/NoPadding's update holds back a partial block, so each
     * chunk is done with doFinal, restarting from the last whole cipher block.
     */
    private class Cfb {
        private final int mode;
        private byte[] register;
        private byte[] pending = new byte[0];

        Cfb(int mode, byte[] iv) {
            this.mode = mode;
            this.register = iv;
        }

        byte[] update(byte[] data, int off, int len) throws IOException {
            try {
                int done = pending.length;
                byte[] in = Arrays.copyOf(pending, done + len);
                System.arraycopy(data, off, in, done, len);
                Cipher aes = Cipher.getInstance("AES/CFB/NoPadding");
                aes.init(mode, key, new IvParameterSpec(register));
                byte[] out = aes.doFinal(in);
                int whole = in.length / IV_LENGTH * IV_LENGTH;
                if (whole > 0) {
                    register = Arrays.copyOfRange(mode == Cipher.ENCRYPT_MODE ? out : in, whole - IV_LENGTH, whole);
                }
                pending = Arrays.copyOfRange(in, whole, in.length);
                return Arrays.copyOfRange(out, done, out.length);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }

    private void record(byte[] b, int off, int len) {
        synchronized (received) {
            received.write(b, off, Math.min(len, RECORDED - received.size()));
        }
    }

    // EVP_BytesToKey (MD5, no salt): D1 = MD5(pass), Dn = MD5(Dn-1 + pass), key = D1 D2 ...
    private static byte[] bytesToKey(String password, int length) throws Exception {
        byte[] pass = password.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        byte[] d = new byte[0];
        while (key.size() < length) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(d);
            md5.update(pass);
            d = md5.digest();
            key.write(d);
        }
        return Arrays.copyOf(key.toByteArray(), length);
    }

    private interface Job {
        void run() throws Exception;
    }

    private static Thread daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
