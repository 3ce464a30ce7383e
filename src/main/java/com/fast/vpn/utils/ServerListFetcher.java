/*
 * Fetches the server list with a POST on a background thread, one request at a time. It stores the
 * raw response and the fetch time in VpnPrefs. A successful response also goes through
 * AppUtils.parseServerList so the DEFAULT server's details are saved, then 1 is posted on
 * EventBus. A failed response or an I/O error posts 2 instead. VpnController reacts to 1 by
 * reloading its default server.
 */
package com.fast.vpn.utils;

import android.util.Base64;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.base.BaseApplication;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ServerListFetcher {

    private static ServerListFetcher instance;

    /**
     * Set under the lock in refreshServerList and cleared by the worker thread. It is volatile so
     * the next caller sees that clear.
     */
    public volatile boolean fetching = false;

    private ServerListFetcher() {

    }

    public static ServerListFetcher getInstance() {
        if (instance == null) {
            instance = new ServerListFetcher();
        }
        return instance;
    }

    /**
     * With delay true, the request is skipped when the last successful fetch is at most one hour
     * old. For example, 1,800,000 ms since "server_refresh_time" is within 3,600,000, so nothing
     * is sent. That time is written only on success, so after a failure the next call retries.
     */
    public synchronized void refreshServerList(boolean delay) {
        if (fetching) {
            return;
        }
        fetching = true;
        if (delay) {
            long lastRequestTime = VpnPrefs.getLong("server_refresh_time", 0);
            if (System.currentTimeMillis() - lastRequestTime <= 60 * 60 * 1000) {
                fetching = false;
                return;
            }
        }
        new Thread() {

            @Override
            public void run() {
                super.run();
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add("pkn", FREEVPN_JNIUtil.c(BaseApplication.getInstance()));
                FormBody formBody = formBodyBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(new String(Base64.decode(FREEVPN_JNIUtil.b(), Base64.DEFAULT)));
                requestBuilder.post(formBody);
                Request request = requestBuilder.build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        VpnPrefs.putString("server_data_key", responseStr);
                        VpnPrefs.putLong("server_refresh_time", System.currentTimeMillis());
                        AppUtils.parseServerList(responseStr);
                        // VpnController also receives Integer state codes 104 to 106 on EventBus, so
                        // these result codes must stay outside that range.
                        EventBus.getDefault().post(1);
                        EventLogger.logEvent("requestserverlist", "mix", AppUtils.getCountryCode() + ",null,true");
                    } else {
                        response.close();
                        EventBus.getDefault().post(2);
                        EventLogger.logEvent("requestserverlist", "mix", AppUtils.getCountryCode() + ",null,false");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(2);
                    EventLogger.logEvent("requestserverlist", "mix", AppUtils.getCountryCode() + ",null,false");
                } finally {
                    // Cleared in finally, so an error of any kind leaves fetching false and a
                    // later call can start a new request.
                    fetching = false;
                }
            }
        }.start();
    }



}
