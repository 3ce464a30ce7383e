/*
 * Tests the server list both as ServerListActivity opened from Home and as ServerListFragment
 * inside a bare FragmentActivity. Each checks the rows built from the stub servers.json, with
 * "Fastest Server" first, and which row is marked. The activity test also covers refresh success
 * and a pick that finishes the screen and switches the VPN. Other tests cover a refresh failure
 * once the stub server is stopped, and a fragment pick that only changes the selection while the
 * fragment stays open.
 */
package com.fast.vpn.vpn;

import static com.fast.vpn.vpn.ConnectJobsTest.startHome;
import static com.fast.vpn.vpn.ConnectJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fast.vpn.AppTestBase;
import com.fast.vpn.activity.HomeActivity;
import com.fast.vpn.activity.ServerListActivity;
import com.fast.vpn.activity.ServerListFragment;
import com.fast.vpn.utils.CountryNames;
import com.fast.vpn.utils.ServerListFetcher;
import com.fast.vpn.utils.VpnManager;
import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import stubs.server.StubHttpServer;

public class ServerListTest extends AppTestBase {

    private HomeActivity home;

    private ServerListActivity openServerList() throws InterruptedException {
        home = startHome();
        // Waiting for the fetch to end means the list is complete when it opens.
        waitFor(() -> !ServerListFetcher.getInstance().fetching);
        home.findViewById(R.id.main_conn_group).performClick();
        // The activity is built from the intent Home started when main_conn_group was tapped.
        return Robolectric.buildActivity(ServerListActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row each time, so each call checks a
        // separate view.
        return list.getAdapter().getView(position, null, list);
    }

    /** Checks the rows of the stub list, only the one at selected marked. */
    private static void assertServers(ListView list, int selected) {
        // Country names come from CountryNames, so the expected text follows the locale the same
        // way the app's text does.
        String[] names = {"Fastest Server", CountryNames.getCountryName("US"), CountryNames.getCountryName("JP"),
                CountryNames.getCountryName("DE")};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.server_name)).getText().toString());
            assertEquals(i == selected ? View.VISIBLE : View.GONE,
                    row(list, i).findViewById(R.id.selection).getVisibility());
        }
    }

    @Test
    public void listMarksSelectedRefreshesAndPickSwitchesVpn() throws Exception {
        ServerListActivity screen = openServerList();
        ListView list = screen.findViewById(R.id.list_view);
        assertServers(list, 0);

        screen.findViewById(R.id.refreshView).performClick();
        waitFor(() -> screen.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast()));

        ShadowVpnService.setPrepareResult(null);
        // Row 2 is JP; since prepare reports permission as granted, the pick finishes the screen
        // without a permission request.
        list.performItemClick(row(list, 2), 2, 2);
        assertTrue(screen.isFinishing());
        // Home connects to the picked server 100 ms after the pick, so the looper is run past that
        // delay.
        idleFor(100);
        waitFor(() -> VpnController.getInstance().isConnected());
        // The picked server's host must reach the profile that VpnManager connects with.
        assertEquals("127.0.0.3", VpnManager.getInstance().profile.host);
        assertEquals(CountryNames.getCountryName("JP"), text(home, R.id.main_conn_region_name));
    }

    @Test
    public void fragmentListsServersAndStaysOpenOnPick() throws Exception {
        awaitConfig();
        // The fragment needs a current server before it can mark a row.
        waitFor(() -> VpnController.getInstance().getServer() != null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServerListFragment fragment = new ServerListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.list_view);
        assertServers(list, 0);

        // Picking row 3 (DE) sets the controller's server and moves the mark, but unlike the
        // activity the host stays open and the fragment stays resumed.
        list.performItemClick(row(list, 3), 3, 3);
        assertEquals("127.0.0.4", VpnController.getInstance().getServer().host);
        assertServers(list, 3);
        assertFalse(host.isFinishing());
        assertTrue(fragment.isResumed());
    }

    @Test
    public void refreshWithServerStoppedShowsFailure() throws Exception {
        ServerListActivity screen = openServerList();
        // With the stub server stopped, the refresh request fails; the finally block starts a new
        // one for later tests.
        server.stop(0);
        try {
            screen.findViewById(R.id.refreshView).performClick();
            waitFor(() -> screen.getString(R.string.refresh_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = StubHttpServer.start("stubs/data/config.json", "stubs/data/servers.json");
        }
    }
}
