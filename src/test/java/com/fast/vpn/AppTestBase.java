package com.fast.vpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fast.vpn.utils.VpnController;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubHttpServer;

/**
 * Tests run the app against the stub HTTP server (cloud config and server list), started once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubHttpServer.start("stubs/data/config.json", "stubs/data/servers.json");
        }
    }

    /** Runs the main looper, in real time, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Waits until the start-up config fetch has stored the last key it writes. */
    protected static void awaitConfig() throws InterruptedException {
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("vpn_preference", 0)
                .contains("disconnect_ad_type"));
    }

    /** Waits until the start-up downloads are in: the config, then the server list's default server. */
    protected static void awaitStart() throws InterruptedException {
        awaitConfig();
        waitFor(() -> VpnController.getInstance().getServer() != null);
    }

    /** Lets the start-up downloads end in the test that began them, not in the next one. */
    @After
    public void finishStart() throws InterruptedException {
        awaitStart();
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
