/*
 * Checks the consent screen. On first launch its policy link and start button lead on, and once
 * consent is stored the screen moves to home on a timer.
 */
package com.fast.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.AppTestBase;
import com.free.superfast.vpn.proxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuidePolicyActivityTest extends AppTestBase {

    @Test
    public void firstLaunchAsksConsentThenOpensHome() {
        GuidePolicyActivity activity = Robolectric.setupActivity(GuidePolicyActivity.class);
        TextView policy = activity.findViewById(R.id.tv_privacy);
        // The first clickable span in the policy text is the one expected to open the privacy
        // policy page.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(policy);
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_start).performClick();
        // Tapping start stores consent under privacy_policy as well as opening home.
        assertTrue(VpnPrefs.getBoolean("privacy_policy", false));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutSplashAdOpensHomeAfterThreeSeconds() throws Exception {
        awaitConfig();
        VpnPrefs.putBoolean("SPLASH_ENABLE", false);
        VpnPrefs.putBoolean("privacy_policy", true);
        GuidePolicyActivity activity = Robolectric.setupActivity(GuidePolicyActivity.class);
        // With consent already given, the start button is absent.
        assertEquals(null, activity.findViewById(R.id.btn_start));
        // After 2900 ms nothing has started, and after 200 ms more (3100 in all) home has opened,
        // so the wait is about three seconds.
        idleFor(2900);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        idleFor(200);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
    }
}
