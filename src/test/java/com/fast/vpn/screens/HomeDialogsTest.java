/*
 * Tests the dialogs the home screen raises. One is the update notice, which shows at most once a
 * day unless forced. The other is the helper shown when VPN permission is refused, whose retry
 * asks for permission again. Each test gets the dialog from ShadowDialog.getLatestDialog and
 * presses its buttons directly.
 */
package com.fast.vpn.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.AppTestBase;
import com.fast.vpn.activity.HomeActivity;
import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

public class HomeDialogsTest extends AppTestBase {

    @Test
    public void updateDialogShowsOnceADay() throws Exception {
        awaitConfig();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Version 2.0 is out: faster connections and fewer drops.",
                ((TextView) update.findViewById(R.id.update_message)).getText().toString());
        // The negative button closes the notice, and a pause and resume within the same day does
        // not bring it back.
        update.findViewById(R.id.snap_alert_negative_button).performClick();
        home.pause().resume();
        assertFalse(update.isShowing());

        // Moving the stored show time back by 86400000 ms, one day, makes the next resume show the
        // same dialog again.
        VpnPrefs.putLong("update_dialog_show_time", VpnPrefs.getLong("update_dialog_show_time", 0L) - 86400000L);
        home.pause().resume();
        assertTrue(update.isShowing());
    }

    @Test
    public void forcedUpdateShowsEveryTimeAndStaysOpen() throws Exception {
        awaitConfig();
        VpnPrefs.putBoolean("is_force", true);
        // A show time of now would hold back a normal notice, so a forced one shows regardless.
        VpnPrefs.putLong("update_dialog_show_time", System.currentTimeMillis());
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(View.GONE, update.findViewById(R.id.snap_alert_negative_button).getVisibility());
        // Neither back nor the positive button closes the dialog; the positive button opens the
        // store listing instead.
        update.onBackPressed();
        update.findViewById(R.id.snap_alert_positive_button).performClick();
        assertTrue(update.isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void refusedVpnPermissionShowsHelperWhoseRetryAsksAgain() throws Exception {
        waitFor(() -> VpnController.getInstance().getServer() != null);
        // A non-null prepare result means permission is not granted, so the click must start the
        // system request with code 1002.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.connect_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);

        // A cancelled request shows the helper and leaves no connection requested.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Dialog helper = ShadowDialog.getLatestDialog();
        assertTrue(helper.isShowing());
        assertFalse(VpnController.getInstance().isConnectRequested());
        helper.findViewById(R.id.snap_alert_positive_button).performClick();
        assertFalse(helper.isShowing());
        assertEquals(1002, shadowOf(home).getNextStartedActivityForResult().requestCode);

        // A second refusal shows the same helper dialog again instead of creating a new one.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertSame(helper, ShadowDialog.getLatestDialog());
        assertTrue(helper.isShowing());
    }
}
