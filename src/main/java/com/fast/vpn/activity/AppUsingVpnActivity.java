/*
 * Lets the user choose which launchable apps go through the VPN. onCreate refills
 * ProxyAppManager's allApps from launcher activities and snapshots selectedApps. The rows read
 * allApps and isSelected, and a tap flips an app through addApp or removeApp. On leaving, by the
 * close button or by back, the snapshot is compared with the live selection; if the VPN is
 * connected and the selection changed, a confirm dialog offers a disconnect followed by a fresh
 * startVpn.
 */
package com.fast.vpn.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.prefs.InstalledApp;
import app.data.prefs.ProxyAppManager;

import com.fast.vpn.base.BaseActivity;
import com.fast.vpn.utils.AppUtils;
import com.fast.vpn.utils.VpnController;
import com.fast.vpn.view.ConfirmDialog;
import com.free.superfast.vpn.proxy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps; a tap toggles the app in ProxyAppManager's selection, which is
 * saved at once. Leaving with a changed selection while connected offers a reconnect.
 */
public class AppUsingVpnActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * allApps and selectedApps belong to the manager, not to this activity.
     */
    private ProxyAppManager appManager;
    /**
     * A copy taken on open, so later toggles leave it unchanged and leave() can detect a change.
     */
    private List<InstalledApp> openedSelection;
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_using_vpn);
        appManager = ProxyAppManager.getInstance(this);
        openedSelection = new ArrayList<>(appManager.selectedApps);
        loadApps();

        ListView listView = findViewById(R.id.app_list);
        adapter = new AppAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    /**
     * An app with several launcher activities is listed once.
     */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Cleared first, so entries from an earlier fill of the list are not kept.
        appManager.allApps.clear();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            InstalledApp app = new InstalledApp();
            app.setPackageName(info.activityInfo.packageName);
            app.setLabel(info.loadLabel(pm).toString());
            app.setIcon(info.loadIcon(pm));
            // Whether two entries match is decided by InstalledApp.equals.
            if (!appManager.allApps.contains(app)) {
                appManager.allApps.add(app);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are indices into allApps, the same list the adapter reads.
        String packageName = appManager.allApps.get(position).getPackageName();
        if (appManager.isSelected(packageName)) {
            appManager.removeApp(packageName);
        } else {
            appManager.addApp(packageName);
        }
        // Redraws the rows so each check box follows isSelected again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same check as the close button.
        leave();
    }

    /**
     * The engine reads the selection when it starts, so a change reaches a running connection
     * only through a reconnect.
     */
    private void leave() {
        // When not connected, nothing needs applying, so the screen closes at once.
        if (VpnController.getInstance().isConnected() && !AppUtils.listsEqual(openedSelection, appManager.selectedApps)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onNegative() {
                    finish();
                }

                @Override
                public void onPositive() {
                    // setReconnect(false) disconnects the running connection before startVpn
                    // connects again with the new selection.
                    VpnController.getInstance().setReconnect(false);
                    VpnController.getInstance().startVpn();
                    finish();
                }
            });
            confirmDialog.show();
        } else {
            finish();
        }
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appManager.allApps.size();
        }

        @Override
        public Object getItem(int position) {
            return appManager.allApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; icon, label and check are all set below, so nothing
            // from its old app remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppUsingVpnActivity.this).inflate(R.layout.item_app, parent, false);
            }
            InstalledApp app = appManager.allApps.get(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
            ((TextView) convertView.findViewById(R.id.app_label)).setText(app.getLabel());
            ((CheckBox) convertView.findViewById(R.id.app_check)).setChecked(appManager.isSelected(app.getPackageName()));
            return convertView;
        }
    }
}
