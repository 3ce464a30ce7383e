/*
 * Checks the start-up config fetch against AppTestBase's StubHttpServer. After start-up, the
 * values from stubs/data/config.json and servers.json must be in VpnPrefs, and the default server
 * must show on Home. It also checks that a config endpoint answering 500 is asked exactly twice.
 */
package com.fast.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.AppTestBase;
import com.fast.vpn.activity.HomeActivity;
import com.fast.vpn.utils.ConfigFetcher;
import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.server.StubHttpServer;

public class ConfigTest extends AppTestBase {

    @Test
    public void startStoresConfigAndServersWhoseDefaultShowsOnHome() throws Exception {
        HomeActivity home = ConnectJobsTest.startHome();
        assertFalse(VpnPrefs.getBoolean("in_china", true));
        assertEquals(2, VpnPrefs.getInt("remote_version", 0));
        assertEquals("ca-app-pub-1234567890123456/1000000013", VpnPrefs.getHomeAdId());
        // The stored server data must equal the file's text read as UTF-8.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/servers.json")), "UTF-8"),
                VpnPrefs.getString("server_data_key", ""));
        assertEquals("127.0.0.1", VpnController.getInstance().getServer().host);
        assertEquals(500, VpnController.getInstance().getServer().port);
        assertEquals("Fastest Server", ConnectJobsTest.text(home, R.id.main_conn_region_name));
    }

    @Test
    public void configErrorIsAskedOnceMore() throws Exception {
        // Waiting first keeps the start-up fetch from reaching the failing handler and changing
        // the count.
        awaitConfig();
        CountDownLatch requests = new CountDownLatch(3);
        server.removeContext("/getCloudConfig");
        server.createContext("/getCloudConfig", exchange -> {
            requests.countDown();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        try {
            new ConfigFetcher().fetchConfig();
            // With a latch of 3, a count of 1 after one second means exactly two requests were
            // made: the fetch itself and one retry.
            assertFalse(requests.await(1, TimeUnit.SECONDS));
            assertEquals(1, requests.getCount());
        } finally {
            // A fresh stub server with the usual contexts replaces the altered one for later
            // tests.
            server.stop(0);
            server = StubHttpServer.start("stubs/data/config.json", "stubs/data/servers.json");
        }
    }
}
