/*
 * Relays bytes between two non-blocking socket channels on one Selector, each tunnel registering
 * itself as its key's attachment. After a connect completes, both sides turn on OP_READ. A read
 * passes through afterReceived, then through the brother's beforeSend, and is written to the
 * brother. What the brother can't write is copied into its sendRemainBuffer, and the reader drops
 * OP_READ until the brother's onWritable drains that copy and calls beginReceive on it. dispose
 * closes both sides, once each.
 */
package app.data.tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Non-blocking SocketChannel tunnel on a Selector. What one side receives is written to its
 * brother; while the brother can't take it all, this side stops reading.
 */
public class BaseTunnel {
    private static final int BUFFER_SIZE = 16 * 1024;

    protected InetSocketAddress destAddress;

    private final SocketChannel channel;
    private final Selector selector;
    private InetSocketAddress serverAddress;
    private BaseTunnel brotherTunnel;
    /**
     * Non-null only while unsent bytes are pending; the brother's beginReceive checks it before
     * turning reading back on.
     */
    private ByteBuffer sendRemainBuffer;
    // extra room: a cipher may add its IV to what was read
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE + 64);
    /**
     * Stops the two brothers from calling dispose on each other without end.
     */
    private boolean disposed;

    public BaseTunnel(SocketChannel channel, Selector selector) throws IOException {
        this.channel = channel;
        this.selector = selector;
        channel.configureBlocking(false);
    }

    public BaseTunnel(InetSocketAddress serverAddress, Selector selector) throws IOException {
        this(SocketChannel.open(), selector);
        this.serverAddress = serverAddress;
    }

    public void setBrotherTunnel(BaseTunnel brotherTunnel) {
        this.brotherTunnel = brotherTunnel;
    }

    public void connect(InetSocketAddress destAddress) throws Exception {
        this.destAddress = destAddress;
        // Connects to serverAddress, not destAddress; destAddress is only stored for subclasses. A
        // non-blocking connect that completes at once goes straight to onConnectable.
        if (channel.connect(serverAddress)) {
            onConnectable();
        } else {
            interest(SelectionKey.OP_CONNECT, true);
        }
    }

    public void onConnectable() {
        try {
            if (channel.finishConnect()) {
                interest(SelectionKey.OP_CONNECT, false);
                onConnected(buffer);
                // The base always reports established, so plain tunnels start reading at once;
                // returning false holds reading back until onTunnelEstablished is called.
                if (isTunnelEstablished()) {
                    onTunnelEstablished();
                }
            } else {
                dispose();
            }
        } catch (Exception e) {
            dispose();
        }
    }

    public void onReadable(SelectionKey key) {
        try {
            buffer.clear();
            // Keeps the 64 spare bytes out of the read.
            buffer.limit(BUFFER_SIZE);
            // -1 means the peer closed its side; dispose then closes the brother as well.
            if (channel.read(buffer) < 0) {
                dispose();
                return;
            }
            buffer.flip();
            afterReceived(buffer);
            // Bytes read before the tunnel is established, or consumed by afterReceived, are not
            // forwarded, and the next read clears the buffer.
            if (isTunnelEstablished() && buffer.hasRemaining()) {
                brotherTunnel.beforeSend(buffer);
                // The brother copies any unwritten rest, so this buffer can be cleared on the next
                // read.
                if (!brotherTunnel.write(buffer, true)) {
                    // Stops reading until the brother's onWritable has flushed its copy and calls
                    // beginReceive here.
                    interest(SelectionKey.OP_READ, false);
                }
            }
        } catch (Exception e) {
            dispose();
        }
    }

    public void onWritable(SelectionKey key) {
        try {
            // With copyRemain false, sendRemainBuffer is written in place, and a partial write
            // leaves its position set for the next OP_WRITE.
            if (write(sendRemainBuffer, false)) {
                sendRemainBuffer = null;
                interest(SelectionKey.OP_WRITE, false);
                // Resumes the reader that was paused when the rest was stored.
                brotherTunnel.beginReceive();
            }
        } catch (Exception e) {
            dispose();
        }
    }

    /**
     * Returns true when all was written; otherwise, with copyRemain, the rest is kept and sent
     * when the channel is writable.
     */
    protected boolean write(ByteBuffer buffer, boolean copyRemain) throws Exception {
        // Loops until all is written or write returns 0 because the socket's send buffer is full.
        while (buffer.hasRemaining() && channel.write(buffer) > 0) {
        }
        if (!buffer.hasRemaining()) {
            return true;
        }
        if (copyRemain) {
            // Copied because the caller's buffer is cleared and refilled by the next read.
            sendRemainBuffer = ByteBuffer.allocate(buffer.remaining());
            sendRemainBuffer.put(buffer).flip();
            interest(SelectionKey.OP_WRITE, true);
        }
        return false;
    }

    protected void beginReceive() throws Exception {
        // what is read goes to the brother, so wait until it has sent what it keeps
        if (brotherTunnel.sendRemainBuffer == null) {
            // Otherwise the brother's onWritable turns reading on once its copy is sent.
            interest(SelectionKey.OP_READ, true);
        }
    }

    protected void onTunnelEstablished() throws Exception {
        beginReceive();
        brotherTunnel.beginReceive();
    }

    protected boolean isTunnelEstablished() {
        return true;
    }

    protected void onConnected(ByteBuffer buffer) throws Exception {
    }

    protected void beforeSend(ByteBuffer buffer) throws Exception {
    }

    protected void afterReceived(ByteBuffer buffer) throws Exception {
    }

    protected void onDispose() {
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // Set before closing, so when the brother's dispose calls back here it returns at once.
        disposed = true;
        try {
            channel.close();
        } catch (IOException e) {
        }
        onDispose();
        if (brotherTunnel != null) {
            // Closing one side closes its partner too.
            brotherTunnel.dispose();
        }
    }

    private void interest(int ops, boolean on) throws ClosedChannelException {
        SelectionKey key = channel.keyFor(selector);
        // A channel not yet registered has no key, so its interest set starts from zero.
        int current = key == null ? 0 : key.interestOps();
        // Registering again updates the interest set and reattaches this tunnel; on a closed
        // channel it throws ClosedChannelException, which the event handlers turn into dispose.
        channel.register(selector, on ? current | ops : current & ~ops, this);
    }
}
