/*
 * Shows the cached server list full-screen with a refresh spinner and a close button, and applies
 * the tapped server. onCreate first binds the views and may start a fetch, then builds the list,
 * then registers on the default EventBus. ServerListFetcher reports each refresh as an Integer
 * event: 1 makes the screen re-read the preference and rebind, and 2 shows a failure toast. The
 * EventBus registration made in onCreate is released in onDestroy.
 */
package com.fast.vpn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.ui.adapters.ServerListAdapter;
import app.data.prefs.VpnPrefs;

import com.fast.vpn.base.BaseActivity;
import com.fast.vpn.bean.ServerBean;
import com.fast.vpn.utils.AppUtils;
import com.fast.vpn.utils.ServerListFetcher;
import com.fast.vpn.utils.VpnController;
import com.fast.vpn.utils.VpnServer;
import com.fast.vpn.view.ServerRefreshView;
import com.free.superfast.vpn.proxy.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the servers parsed from the cached "server_data_key" preference. Picking one hands it to
 * VpnController and closes the screen.
 */
public class ServerListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * The same list is handed to the adapter, so click positions index straight into it; each
     * reload replaces it.
     */
    private List<ServerBean> servers;
    private ServerListAdapter adapter;
    private ServerRefreshView refreshView;

    /**
     * Needs listView, so it must run after initViews.
     */
    private void initList() {
        loadServers();
        adapter = new ServerListAdapter();
        adapter.setServers(servers);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        refreshView = findViewById(R.id.refreshView);
        // If a fetch is already running, only the spinner starts; it stops once
        // onEventRefreshServerData receives 1 or 2.
        if (ServerListFetcher.getInstance().fetching) {
            refreshView.startRotation();
        } else if (TextUtils.isEmpty(VpnPrefs.getString("server_data_key", ""))) {
            // 若本地没保存服务器列表，则从接口加载
            refreshView.startRotation();
            // An empty cache means there is nothing to list, so a fetch is started.
            ServerListFetcher.getInstance().refreshServerList(false);
        }

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a fetch runs, so refreshes never overlap.
                if (ServerListFetcher.getInstance().fetching) {
                    return;
                }
                refreshView.startRotation();
                ServerListFetcher.getInstance().refreshServerList(false);
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadServers() {
        servers = AppUtils.parseServerList(VpnPrefs.getString("server_data_key", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        initViews();
        initList();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.server_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer refreshResult) {
        // Any code other than 1 or 2 changes nothing and leaves the spinner turning. Setting the
        // adapter again makes the ListView rebuild its rows from the new list.
        if (refreshResult == 1) {
            refreshView.stopRotation();
            loadServers();
            adapter.setServers(servers);
            listView.setAdapter(adapter);
            Toast.makeText(this, getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
        } else if (refreshResult == 2) {
            refreshView.stopRotation();
            Toast.makeText(this, getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of the list are ignored.
        if (position < servers.size()) {
            ServerBean bean = servers.get(position);

            // Copies name, country and IP into a VpnServer; the profile is built from the IP
            // alone.
            VpnServer vpnServer = new VpnServer();
            vpnServer.name = bean.getDisplayName();
            vpnServer.countryCode = bean.getCountryCode();
            vpnServer.host = bean.getServerIp();
            vpnServer.profile = VpnController.getInstance().createProfile(bean.getServerIp());

            VpnController.getInstance().setServer(vpnServer);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {    //返回
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
