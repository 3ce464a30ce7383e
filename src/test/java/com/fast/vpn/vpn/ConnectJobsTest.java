/*
 * Robolectric tests of Home's connect flows, using AppTestBase's stub server and its waitFor and
 * idleFor helpers. The first test taps connect, grants VPN permission, connects, and checks the
 * tips, timer, notification and result page; a second tap, confirmed in a dialog, then
 * disconnects. The second test shows that a server whose host cannot resolve ends in the retry
 * state. The third shows that the region and network checks bring up dialogs instead of
 * connecting. startHome and text are shared with ConfigTest and ServerListTest.
 */
package com.fast.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.AppTestBase;
import com.fast.vpn.activity.ConnectResultActivity;
import com.fast.vpn.activity.HomeActivity;
import com.fast.vpn.utils.VpnController;
import com.fast.vpn.utils.VpnServer;
import com.free.superfast.vpn.proxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectJobsTest extends AppTestBase {

    /** Home once the start-up config and server list are in, without the connect ad. */
    static HomeActivity startHome() throws InterruptedException {
        awaitStart();
        VpnPrefs.putBoolean("CONNECTED_ENABLE", false);
        return Robolectric.setupActivity(HomeActivity.class);
    }

    static String text(Activity activity, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CharSequence notification(String extra) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The app posts its VPN notification under id 102; if nothing has been posted there,
        // getNotification gives null and this line throws.
        return shadowOf(manager).getNotification(102).extras.getCharSequence(extra);
    }

    @Test
    public void tapConnectsAndOpensResultThenTapAgainDisconnects() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.connect_view).performClick();
        // The first tap starts the VPN permission activity for a result with request code 1002;
        // sending RESULT_OK back stands for the user granting it.
        ShadowActivity.IntentForResult permission = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, permission.requestCode);
        shadowOf(home).receiveResult(permission.intent, Activity.RESULT_OK, null);
        waitFor(() -> VpnController.getInstance().isConnected());
        assertEquals(home.getString(R.string.connect_success), text(home, R.id.tips));
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer).getVisibility());
        assertEquals(home.getString(R.string.connected_with) + " Fastest Server",
                notification(Notification.EXTRA_TEXT).toString());
        // The result page is built from the intent Home started after connecting.
        Intent result = shadowOf(home).getNextStartedActivity();
        ConnectResultActivity page = Robolectric.buildActivity(ConnectResultActivity.class, result).setup().get();
        assertEquals("Fastest Server", text(page, R.id.country_name));
        assertEquals("127.0.0.1", text(page, R.id.country_ip));

        home.findViewById(R.id.connect_view).performClick();
        // While connected, a tap opens a confirmation dialog, and its negative button is the one
        // that disconnects.
        ShadowDialog.getLatestDialog().findViewById(R.id.snap_alert_negative_button).performClick();
        waitFor(() -> !VpnController.getInstance().isConnected());
        assertEquals(home.getString(R.string.tap_connect), text(home, R.id.tips));
        assertEquals(View.GONE, home.findViewById(R.id.timer).getVisibility());
        assertEquals(home.getString(R.string.notify_off), notification(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void unresolvableGatewayEndsInRetryState() throws Exception {
        HomeActivity home = startHome();
        // With a null prepare result, VpnService.prepare reports permission as already granted, so
        // no permission activity is started.
        ShadowVpnService.setPrepareResult(null);
        VpnServer server = new VpnServer();
        server.name = "Nowhere";
        // The .invalid top-level domain is reserved and never resolves, so the connect must fail.
        server.host = "gateway.invalid";
        server.profile = VpnController.getInstance().createProfile(server.host);
        // As a pick on the server list does: Home connects to the new server 100 ms later.
        VpnController.getInstance().setServer(server);
        // Runs the main looper past that 100 ms delay so Home starts the connect.
        idleFor(100);
        waitFor(() -> text(home, R.id.tips).equals(home.getString(R.string.retry)));
        assertFalse(VpnController.getInstance().isConnected());
        // After the failure the connect request is cleared, not left pending.
        assertFalse(VpnController.getInstance().isConnectRequested());
    }

    @Test
    public void regionThenNetworkDialogShowInsteadOfConnecting() throws Exception {
        HomeActivity home = startHome();
        VpnPrefs.putBoolean("in_china", false);
        // The zh-rCN locale together with in_china false brings up the region dialog; the region
        // check comes first, before the missing network is noticed.
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.connect_view).performClick();
        assertTrue(latestDialogShows(home.getString(R.string.region_message)));

        VpnPrefs.putBoolean("in_china", true);
        // With the region check passed, the null active network leads to the network dialog.
        home.findViewById(R.id.connect_view).performClick();
        assertTrue(latestDialogShows(home.getString(R.string.network_error_message)));
        assertFalse(VpnController.getInstance().isConnectRequested());
        // Neither a permission request nor the result page was started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    private static boolean latestDialogShows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // innerText joins the text of every view in the dialog, so contains is used because the
        // dialog also holds other text.
        return dialog.isShowing() && ShadowView.innerText(dialog.getWindow().getDecorView()).contains(message);
    }
}
