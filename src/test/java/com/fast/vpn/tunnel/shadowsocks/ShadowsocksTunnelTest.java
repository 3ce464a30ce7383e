/*
 * Tests ShadowsocksTunnel by running a whole relay on one Selector: a client channel sends a text
 * payload of just over 1 MiB to an accepted local channel wrapped in a BaseTunnel. That tunnel's
 * brother ShadowsocksTunnel reaches a loopback echo server through a stub ShadowsocksServer, and
 * the echoed bytes come back along the same path. For each of three CFB methods, the test checks
 * that the bytes return unchanged and that the server's recorded wire bytes contain neither the
 * payload's first plain bytes nor the target host text. A second test checks that the constructor
 * rejects an unsupported method.
 */
package com.fast.vpn.tunnel.shadowsocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.data.tunnel.BaseTunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.server.ShadowsocksServer;

public class ShadowsocksTunnelTest {
    private static final String PASSWORD = "tunnel-test";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    public void relaysUnchangedAndEncryptsTheWire() throws Exception {
        try (ServerSocket echo = startEcho()) {
            // All three methods share one echo server, but each gets a fresh stub server, so
            // received() covers only that method's traffic.
            for (String method : new String[] {"aes-128-cfb", "aes-192-cfb", "aes-256-cfb"}) {
                // The payload text contains the method name, so each run sends different bytes.
                byte[] payload = payload(method);
                try (ShadowsocksServer server = ShadowsocksServer.start(0, method, PASSWORD)) {
                    byte[] back = roundTrip(method, server.getPort(), echo.getLocalPort(), payload);
                    assertArrayEquals(method, payload, back);
                    byte[] wire = server.received();
                    assertEquals(method, 4096, wire.length);
                    assertEquals(method, -1, indexOf(wire, Arrays.copyOf(payload, 16)));
                    assertEquals(method, -1, indexOf(wire, "127.0.0.1".getBytes(StandardCharsets.US_ASCII)));
                }
            }
        }
    }

    @Test
    public void unknownMethodFailsAtConstruction() throws Exception {
        try (Selector selector = Selector.open()) {
            // The address is only needed to build the config; "rc4-md5" must be rejected by the
            // constructor, before anything connects.
            ServerConfig config = new ServerConfig(new InetSocketAddress(LOOPBACK, 8388), "rc4-md5", PASSWORD);
            assertThrows(IllegalArgumentException.class, () -> new ShadowsocksTunnel(config, selector));
        }
    }

    // client -> local BaseTunnel -> ShadowsocksTunnel -> server -> echo, and back, on one Selector
    private static byte[] roundTrip(String method, int serverPort, int echoPort, byte[] payload) throws Exception {
        ByteBuffer out = ByteBuffer.wrap(payload);
        // The loop ends once this buffer is full, so a short echo runs into the deadline instead
        // of passing.
        ByteBuffer in = ByteBuffer.allocate(payload.length);
        List<BaseTunnel> tunnels = new ArrayList<>();
        try (Selector selector = Selector.open();
             ServerSocketChannel local = ServerSocketChannel.open();
             SocketChannel client = SocketChannel.open()) {
            local.bind(new InetSocketAddress(LOOPBACK, 0));
            local.configureBlocking(false);
            local.register(selector, SelectionKey.OP_ACCEPT);
            // The connect is blocking and finishes against the listening socket's backlog, so the
            // client never needs OP_CONNECT handling.
            client.connect(local.getLocalAddress());
            client.configureBlocking(false);
            client.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            // select(100) limits each wait, so the 20 s deadline is checked about every 100 ms
            // even when nothing is ready.
            long deadline = System.currentTimeMillis() + 20000;
            while (in.hasRemaining()) {
                assertTrue(method + " timed out", System.currentTimeMillis() < deadline);
                selector.select(100);
                for (SelectionKey key : selector.selectedKeys()) {
                    if (!key.isValid()) {
                        continue;
                    }
                    if (key.channel() == local) {
                        SocketChannel accepted = local.accept();
                        // small, so the local tunnel's writes come out partial
                        accepted.setOption(StandardSocketOptions.SO_SNDBUF, 4096);
                        BaseTunnel localTunnel = new BaseTunnel(accepted, selector);
                        ServerConfig config = new ServerConfig(new InetSocketAddress(LOOPBACK, serverPort), method, PASSWORD);
                        // A fresh tunnel pair is built for each accepted connection, and each half
                        // is set as the other's brother so either one can forward to the other.
                        ShadowsocksTunnel remoteTunnel = new ShadowsocksTunnel(config, selector);
                        localTunnel.setBrotherTunnel(remoteTunnel);
                        remoteTunnel.setBrotherTunnel(localTunnel);
                        tunnels.add(localTunnel);
                        // The host is left unresolved, so ShadowsocksTunnel passes the name text
                        // to the server instead of an already resolved address.
                        remoteTunnel.connect(InetSocketAddress.createUnresolved("127.0.0.1", echoPort));
                    } else if (key.channel() == client) {
                        if (key.isReadable()) {
                            // A read of -1 means the path closed before every echoed byte came
                            // back, which fails the run.
                            assertTrue(method + " closed early", client.read(in) >= 0);
                        }
                        // Once everything is written, OP_WRITE is dropped; a writable socket is
                        // almost always ready, so the selector would otherwise keep waking up.
                        if (key.isWritable() && client.write(out) >= 0 && !out.hasRemaining()) {
                            key.interestOps(SelectionKey.OP_READ);
                        }
                    } else {
                        // Any other key belongs to a tunnel channel, which carries its tunnel as
                        // the attachment.
                        BaseTunnel tunnel = (BaseTunnel) key.attachment();
                        if (key.isConnectable()) {
                            tunnel.onConnectable();
                        }
                        // A handler that ran just before may have cancelled the key, and calling
                        // isReadable or isWritable on a cancelled key throws
                        // CancelledKeyException.
                        if (key.isValid() && key.isReadable()) {
                            tunnel.onReadable(key);
                        }
                        if (key.isValid() && key.isWritable()) {
                            tunnel.onWritable(key);
                        }
                    }
                }
                // The selector never removes keys from the selected set by itself; without this,
                // handled keys would come back on the next pass.
                selector.selectedKeys().clear();
            }
        } finally {
            for (BaseTunnel tunnel : tunnels) {
                tunnel.dispose();
            }
        }
        // The backing array is exactly payload.length long, because that is how `in` was
        // allocated.
        return in.array();
    }

    private static byte[] payload(String method) {
        StringBuilder text = new StringBuilder();
        // Lines are added until there are at least 1 << 20 (1048576) characters; the text is
        // ASCII, so the byte count is the same.
        for (int i = 0; text.length() < 1 << 20; i++) {
            text.append("line ").append(i).append(" through ").append(method).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static ServerSocket startEcho() throws IOException {
        // Port 0 picks a free ephemeral port on loopback, with a backlog of 50.
        ServerSocket echo = new ServerSocket(0, 50, LOOPBACK);
        daemon(() -> {
            while (true) {
                Socket socket = echo.accept();
                daemon(() -> {
                    try (socket) {
                        // Each connection copies its input back until the client's EOF, then the
                        // try block closes the socket.
                        socket.getInputStream().transferTo(socket.getOutputStream());
                    }
                });
            }
        });
        return echo;
    }

    /**
     * Runnable cannot throw checked exceptions, so this lets the lambdas throw IOException.
     */
    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                // An IOException ends the thread quietly; this is how the accept loop stops once
                // the test closes the echo socket.
                job.run();
            } catch (IOException e) {
            }
        });
        // Daemon threads do not keep the JVM alive after the tests finish.
        thread.setDaemon(true);
        thread.start();
    }

    private static int indexOf(byte[] data, byte[] part) {
        // Simple scan that returns the first match; an empty part matches at 0.
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
