/*
 * Tests the home screen's navigation drawer. Each of the five menu positions must start the
 * expected page, store or share intent, and the menu adapter and its item type must behave when
 * rows are reused and hashed. The About and FAQ pages must also show their contents. tapMenuItem
 * clicks a position in the menu list and takes the intent it started.
 */
package com.fast.vpn.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.vpn.AppTestBase;
import com.fast.vpn.activity.AboutActivity;
import com.fast.vpn.activity.AppUsingVpnActivity;
import com.fast.vpn.activity.FAQActivity;
import com.fast.vpn.activity.HomeActivity;
import com.fast.vpn.view.NavigationMenuItem;
import com.free.superfast.vpn.proxy.R;

import app.ui.adapters.NavigationMenuAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTestBase {

    private static Intent tapMenuItem(HomeActivity home, int position) {
        shadowOf((ListView) home.findViewById(R.id.snap_navigation_menu_list)).performItemClick(position);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenTheirPages() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Positions 0 to 2 open the app selection, About and FAQ pages; position 3 views the store
        // listing and position 4 shares it through a chooser.
        assertEquals(AppUsingVpnActivity.class.getName(), tapMenuItem(home, 0).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), tapMenuItem(home, 1).getComponent().getClassName());
        assertEquals(FAQActivity.class.getName(), tapMenuItem(home, 2).getComponent().getClassName());
        String listing = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        Intent store = tapMenuItem(home, 3);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(listing, store.getDataString());
        Intent share = tapMenuItem(home, 4);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the same listing address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(listing));
    }

    @Test
    public void menuRowsShowTheirOwnItemAndEqualItemsHashAlike() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        NavigationMenuAdapter adapter = new NavigationMenuAdapter(home);
        adapter.setItems(new ArrayList<>(Arrays.asList(new NavigationMenuItem(R.drawable.about, "About"), new NavigationMenuItem())));
        View row = adapter.getView(0, null, null);
        // The first row is reused for an item with no title, and its text must reset to empty
        // rather than keep "About".
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.snap_navigation_menu_item_text)).getText().toString());

        // Items with the same first argument but titles "a" and "b" collapse into one set entry,
        // so equality ignores the title; two default items also match each other.
        assertEquals(1, new HashSet<>(Arrays.asList(new NavigationMenuItem(1, "a"), new NavigationMenuItem(1, "b"))).size());
        assertTrue(new HashSet<>(Arrays.asList(new NavigationMenuItem())).contains(new NavigationMenuItem()));
    }

    @Test
    public void aboutShowsVersionName() {
        Intent intent = tapMenuItem(Robolectric.setupActivity(HomeActivity.class), 1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.btn_close).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void faqEntriesExpandToTheirSummaries() {
        Intent intent = tapMenuItem(Robolectric.setupActivity(HomeActivity.class), 2);
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        ExpandableListView list = faq.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        int[] summaries = {R.string.faq_sumary_1, R.string.faq_sumary_2, R.string.faq_sumary_3,
                R.string.faq_sumary_4, R.string.faq_sumary_5};
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        // Flat positions count expanded children. With groups 0 to i-1 open and one summary each,
        // group i sits at 2i and its summary at 2i+1; for example, group 2 is at 4 and its summary
        // at 5.
        for (int i = 0; i < 5; i++) {
            // Each expanded group is followed by its one summary row.
            list.performItemClick(rows.getView(2 * i, null, list), 2 * i, i);
            assertTrue(list.isGroupExpanded(i));
            TextView summary = rows.getView(2 * i + 1, null, list).findViewById(R.id.item_summary);
            // Each summary string is formatted with the app name.
            assertEquals(faq.getString(summaries[i], faq.getString(R.string.app_name)), summary.getText().toString());
        }
    }
}
