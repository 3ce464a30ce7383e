/*
 * Tests the per-app VPN selection screen against an extra launcher app registered in the package
 * manager. A tapped app is stored as JSON and read back by a new ProxyAppManager. Leaving with a
 * changed selection asks to reconnect only while the VPN is connected. tapApp finds that app's
 * row, optionally taps it, and reads its checkbox from a freshly built row.
 */
package com.fast.vpn.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.ListView;

import app.data.prefs.InstalledApp;
import app.data.prefs.ProxyAppManager;
import com.fast.vpn.AppTestBase;
import com.fast.vpn.activity.AppUsingVpnActivity;
import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class AppUsingVpnActivityTest extends AppTestBase {
    private static final String PKG = "org.example.notes";

    /**
     * Runs before each test and gives the activity a MAIN/LAUNCHER filter, so it appears as a
     * launcher app in the list.
     */
    @Before
    public void installLauncherApp() {
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Taps the fake app's row and returns whether its row shows it as selected. */
    private static boolean tapApp(Activity screen, boolean tap) {
        ListView list = screen.findViewById(R.id.app_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((InstalledApp) list.getItemAtPosition(i)).getPackageName().equals(PKG)) {
                if (tap) {
                    shadowOf(list).performItemClick(i);
                }
                // A row built with no view to reuse shows the adapter's current state for that
                // app.
                return ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.app_check)).isChecked();
            }
        }
        throw new AssertionError(PKG + " not listed");
    }

    @Test
    public void tappedAppIsStoredAndStaysSelectedAfterRestart() throws Exception {
        AppUsingVpnActivity screen = Robolectric.setupActivity(AppUsingVpnActivity.class);
        assertFalse(tapApp(screen, false));
        assertTrue(tapApp(screen, true));
        // The selection is kept as a JSON array of objects whose pkg field names each app.
        String stored = screen.getSharedPreferences("shadowsocksProxyUrl", 0).getString("DISPROXY_APPS", "");
        assertEquals(PKG, new JSONArray(stored).getJSONObject(0).getString("pkg"));
        // Not connected: a changed selection needs no reconnect.
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // A new process reads the selection back from the stored value.
        Field instance = ProxyAppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(tapApp(Robolectric.setupActivity(AppUsingVpnActivity.class), false));
    }

    @Test
    public void leavingWithChangedSelectionWhileConnectedAsksToApply() throws Exception {
        // The controller needs a server before startVpn, and the test then waits for the
        // connection itself.
        waitFor(() -> VpnController.getInstance().getServer() != null);
        VpnController.getInstance().startVpn();
        waitFor(() -> VpnController.getInstance().isConnected());

        AppUsingVpnActivity screen = Robolectric.setupActivity(AppUsingVpnActivity.class);
        // Two taps restore the starting selection, so closing finishes without a dialog even
        // though the VPN is connected.
        tapApp(screen, true);
        tapApp(screen, true);
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        screen = Robolectric.setupActivity(AppUsingVpnActivity.class);
        tapApp(screen, true);
        screen.findViewById(R.id.btn_close).performClick();
        // One net change while connected shows a confirm dialog and keeps the screen open.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(screen.isFinishing());
        confirm.findViewById(R.id.snap_alert_positive_button).performClick();
        assertTrue(screen.isFinishing());
        // Confirming disconnects and requests a new connection, which then comes up again.
        assertFalse(VpnController.getInstance().isConnected());
        assertTrue(VpnController.getInstance().isConnectRequested());
        waitFor(() -> VpnController.getInstance().isConnected());
    }
}
