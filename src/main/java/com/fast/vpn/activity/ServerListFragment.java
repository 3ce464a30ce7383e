/*
 * Embeds the same server list in a parent screen, without a spinner or close button, and keeps the
 * fragment open after a pick. It also negotiates touch handling with the list's grandparent view.
 * While the list is scrolled away from its top, it asks that ancestor and those above not to
 * intercept touches, so drags scroll the list. At the top it lets the ancestor take them. The
 * EventBus registration lasts from onCreateView to onDestroyView, matching the view's lifetime.
 */
package com.fast.vpn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.adapters.ServerListAdapter;
import app.data.prefs.VpnPrefs;

import com.fast.vpn.bean.ServerBean;
import com.fast.vpn.utils.AppUtils;
import com.fast.vpn.utils.ServerListFetcher;
import com.fast.vpn.utils.VpnController;
import com.fast.vpn.utils.VpnServer;
import com.free.superfast.vpn.proxy.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private List<ServerBean> servers;
    private ServerListAdapter adapter;
    private View rootView;

    private void initList() {
        loadServers();
        adapter = new ServerListAdapter();
        adapter.setServers(servers);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.list_view);
        // Starts a fetch only when none is running and nothing is cached.
        if (!ServerListFetcher.getInstance().fetching && TextUtils.isEmpty(VpnPrefs.getString("server_data_key", ""))) {
            // 若本地没保存服务器列表，则从接口加载
            ServerListFetcher.getInstance().refreshServerList(false);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Re-checked on every scroll, so interception is released as soon as the list
                // reaches its top.
                if (view.getParent() != null) {
                    int scrollOffset = getScrollOffset();
                    if (scrollOffset == 0) {
                        view.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        view.getParent().getParent().requestDisallowInterceptTouchEvent(true);//requestDisallowInterceptTouchEvent(boolean b)//子View调用这个函数 告知父类以及祖宗类不要拦截我的事件
                    }
                }
            }
        });
        // Repeats the offset rule when a touch goes down and releases interception when the finger
        // lifts. Other actions leave the earlier request in place.
        listView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                if (v.getParent() != null) {
                    switch (action) {

                        case MotionEvent.ACTION_DOWN:

                            int scrollOffset = getScrollOffset();
                            if (scrollOffset == 0) {
                                v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // The listener hands each event to the list itself and then reports it consumed,
                // so the list keeps scrolling and clicking.
                v.onTouchEvent(ev);
                return true;
            }

        });
    }

    private void loadServers() {
        servers = AppUtils.parseServerList(VpnPrefs.getString("server_data_key", ""));
    }

    /**
     * Estimates pixels scrolled as the first visible position times that row's height, minus its
     * top, which assumes equal row heights. For example, position 3, height 100 and top −40 give
     * 340. It returns 0 when no rows are shown, or at position 0 with top 0.
     */
    public int getScrollOffset() {//返回值为0说明滑到了列表的起始位置
        View firstVisibleItem = listView.getChildAt(0);

        if (firstVisibleItem == null) return 0;

        int firstItemPosition = listView.getFirstVisiblePosition();

        return (firstItemPosition * firstVisibleItem.getHeight()) - firstVisibleItem.getTop();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_server_list, container, false);
        initViews();
        initList();
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer refreshResult) {
        // Uses the same codes as the activity: 1 reloads from the preference and rebinds, 2 only
        // warns.
        if (refreshResult == 1) {
            loadServers();
            adapter.setServers(servers);
            listView.setAdapter(adapter);
            Toast.makeText(getContext(), getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
        } else if (refreshResult == 2) {
            Toast.makeText(getContext(), getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < servers.size()) {
            ServerBean bean = servers.get(position);

            VpnServer vpnServer = new VpnServer();
            vpnServer.name = bean.getDisplayName();
            vpnServer.countryCode = bean.getCountryCode();
            vpnServer.host = bean.getServerIp();
            vpnServer.profile = VpnController.getInstance().createProfile(bean.getServerIp());

            VpnController.getInstance().setServer(vpnServer);
            // Because the fragment stays visible, the adapter refreshes its selection and redraws
            // the rows to show the new choice.
            if (adapter != null) {
                adapter.refreshSelectedName();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
