/*
 * Downloads a JSON configuration on a background thread and copies its fields into VpnPrefs, where
 * the ad, update and connection code read them. The worker thread makes a blocking HTTP GET. A
 * successful body goes to applyConfig and an analytics event records success. A non-success status
 * or an I/O error leads to one retry before a failure event is logged. applyConfig supplies a
 * default for every absent key, so a parsed body rewrites the whole set of stored settings.
 */
package com.fast.vpn.utils;

import android.text.TextUtils;

import app.data.prefs.VpnPrefs;
import com.fast.vpn.base.BaseApplication;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFetcher {
    public void fetchConfig() {
        Thread thread = new Thread() {

            // Belongs to the anonymous thread, so each fetchConfig call starts from zero. With the
            // limit of 1 below, at most two requests are made per call.
            private int retryCount;

            @Override
            public void run() {
                super.run();
                String url ="https://cloud-config.example/getCloudConfig";
                requestConfig(url);
            }

            private void requestConfig(String url) {
                OkHttpClient client = new OkHttpClient();
                Headers headers = new Headers.Builder().build();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.headers(headers);
                Request request = builder.build();
                try {
                    // execute() blocks this worker thread until a response arrives or an
                    // IOException is thrown.
                    Response resp = client.newCall(request).execute();
                    if (resp.isSuccessful()) {
                        // Reading the body can itself throw IOException, which goes to the same
                        // retry path as a network error.
                        String config = resp.body().string();
                        applyConfig(config);
                        // Logged after applyConfig returns even if the JSON could not be parsed,
                        // because applyConfig catches its own exceptions.
                        EventLogger.logEvent("requestcloud", "mix", AppUtils.getCountryCode() + ",null,true");
                    } else {
                        // The failed response is closed before the recursive retry opens a new
                        // one.
                        resp.close();
                        // On a first failure retryCount is 0, so it becomes 1 and the request is
                        // repeated. A second failure sees 1, so only the failure event is logged.
                        if (retryCount < 1) {
                            retryCount++;
                            requestConfig("https://cloud-config.example/getCloudConfig");
                        }else{
                            EventLogger.logEvent("requestcloud", "mix", AppUtils.getCountryCode() + ",null,false");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network and body-read errors follow the same one-retry rule as a non-success
                    // status.
                    if (retryCount < 1) {
                        retryCount++;
                        requestConfig("https://cloud-config.example/getCloudConfig");
                    }else{
                        EventLogger.logEvent("requestcloud", "mix", AppUtils.getCountryCode() + ",null,false");
                    }
                }
            }
        };
        thread.start();
    }

    private void applyConfig(String configString) {
        // A null or empty body leaves every stored preference unchanged.
        if (TextUtils.isEmpty(configString)) {
            return;
        }
        try {
            // If parsing throws, the catch below runs before any write. An exception after some
            // writes would leave those earlier values stored.
            JSONObject jsonObject = new JSONObject(configString);
            VpnPrefs.putBoolean("in_china", jsonObject.optBoolean("inChina", true));
            VpnPrefs.putBoolean("is_force", jsonObject.optBoolean("force", false));
            VpnPrefs.putString("update_message", jsonObject.optString("updateMessage", ""));
            // Without remoteVersion, the installed version code is stored, so the remote version
            // equals the current one. Without updateUrl, the app's own package name is stored.
            VpnPrefs.putInt("remote_version", jsonObject.optInt("remoteVersion", AppUtils.getVersionCode(BaseApplication.getInstance())));
            VpnPrefs.putString("update_url", jsonObject.optString("updateUrl", BaseApplication.getInstance().getPackageName()));

            // VpnManager multiplies connectWaitTime by 1000 for its connect timeout, so the
            // default 25 gives 25000 ms.
            VpnPrefs.setRetryCount(jsonObject.optInt("retryCount", 10));
            VpnPrefs.setConnectWaitTime(jsonObject.optInt("connectWaitTime", 25));
            VpnPrefs.putBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", jsonObject.optBoolean("splashAdShowTimer", false));
            VpnPrefs.setConnectedAdWaitTime(jsonObject.optInt("connectedAdWaitTimeNew", 15000));
            VpnPrefs.setSplashAdWaitTime(jsonObject.optInt("splashAdWaitTimeNew", 8500));
            VpnPrefs.setSkipAdTime(jsonObject.optInt("skipAdTime", 3));
            // NativeAdHelper.inflateAdLayout maps 1, 2 and 3 to their own layouts and any other
            // value to the fourth.
            VpnPrefs.setNativeAdLayout(jsonObject.optInt("nativeAdLayout", 1));
            VpnPrefs.setAdmobId(jsonObject.optString("admobId", "ca-app-pub-0000000000000000~0000000000"));

            // Each id list is stored as its JSON array text. A missing key or a non-array value
            // stores "[]" instead, so readers of these lists get parseable JSON.
            JSONArray splashIdArray = jsonObject.optJSONArray("splashIdsNew");
            if (splashIdArray != null) {
                VpnPrefs.setSplashId(splashIdArray.toString());
            } else {
                VpnPrefs.setSplashId("[]");
            }

            JSONArray splashOpenIdArray = jsonObject.optJSONArray("splashOpenBiddingIds");
            if (splashOpenIdArray != null) {
                VpnPrefs.setSplashOpenId(splashOpenIdArray.toString());
            } else {
                VpnPrefs.setSplashOpenId("[]");
            }

            JSONArray splashInIdArray = jsonObject.optJSONArray("splashInIds");
            if (splashInIdArray != null) {
                VpnPrefs.setSplashInId(splashInIdArray.toString());
            } else {
                VpnPrefs.setSplashInId("[]");
            }


            JSONArray reliveIdArray = jsonObject.optJSONArray("reliveIdsNew");
            if (reliveIdArray != null) {
                VpnPrefs.setReliveNaId(reliveIdArray.toString());
            } else {
                VpnPrefs.setReliveNaId("[]");
            }

            JSONArray reliveOpenIdArray = jsonObject.optJSONArray("reliveOpenBiddingIds");
            if (reliveOpenIdArray != null) {
                VpnPrefs.setReliveOpenId(reliveOpenIdArray.toString());
            } else {
                VpnPrefs.setReliveOpenId("[]");
            }

            JSONArray reliveInIdArray = jsonObject.optJSONArray("reliveInIds");
            if (reliveInIdArray != null) {
                VpnPrefs.setReliveInIds(reliveInIdArray.toString());
            } else {
                VpnPrefs.setReliveInIds("[]");
            }

            JSONArray connectedIdArray = jsonObject.optJSONArray("connectedIdsNew");
            if (connectedIdArray != null) {
                VpnPrefs.setConnectedNaId(connectedIdArray.toString());
            } else {
                VpnPrefs.setConnectedNaId("[]");
            }

            JSONArray connectedInIdArray = jsonObject.optJSONArray("connectedBiddingInIds");
            if (connectedInIdArray != null) {
                VpnPrefs.setConnectedInIds(connectedInIdArray.toString());
            } else {
                VpnPrefs.setConnectedInIds("[]");
            }

             // Unlike the id lists around it, this setting is a single string, stored as empty
             // when the key is absent.
             VpnPrefs.setConPageBackAdId(jsonObject.optString("conPageBackIdNew", ""));

            JSONArray conPageIdArray = jsonObject.optJSONArray("conPageBiddingIds");
            if (conPageIdArray != null) {
                VpnPrefs.setConPageAdId(conPageIdArray.toString());
            } else {
                VpnPrefs.setConPageAdId("[]");
            }

            JSONArray disConnectedIdArray = jsonObject.optJSONArray("disConnectIdsNew");
            if (disConnectedIdArray != null) {
                VpnPrefs.setDisconnectedNaId(disConnectedIdArray.toString());
            } else {
                VpnPrefs.setDisconnectedNaId("[]");
            }

             JSONArray disConnectedInIdArray = jsonObject.optJSONArray("disConnectedBiddingInIds");
            if (disConnectedInIdArray != null) {
                VpnPrefs.setDisconnectedInIds(disConnectedInIdArray.toString());
            } else {
                VpnPrefs.setDisconnectedInIds("[]");
            }

            // Also a single string id rather than an array.
            VpnPrefs.setHomeAdId(jsonObject.optString("homeBiddingId", "ca-app-pub-0000000000000000/0000000000"));
            VpnPrefs.setAdCanBack(jsonObject.optBoolean("adCanBack",false));
            VpnPrefs.setAllowProxySelf(jsonObject.optBoolean("allowProxySelf",true));
            VpnPrefs.putBoolean("SPLASH_ENABLE", jsonObject.optBoolean("splashAdEnable", false));
            VpnPrefs.putBoolean("CONNECTED_ENABLE", jsonObject.optBoolean("connectedAdEnable", false));
            // RELIVE_ENABLE is one of the conditions LifecycleTracker checks before posting a
            // ReliveEvent.
            VpnPrefs.putBoolean("RELIVE_ENABLE", jsonObject.optBoolean("reliveAdEnable", false));
            VpnPrefs.putBoolean("con_page_back_enable", jsonObject.optBoolean("conPageBackAdEnable", false));
            VpnPrefs.putBoolean("con_page_enable", jsonObject.optBoolean("conPageAdEnable", false));
            VpnPrefs.putBoolean("home_enable", jsonObject.optBoolean("homeAdEnable", false));
            VpnPrefs.putBoolean("disconnected_enable", jsonObject.optBoolean("disConnectedAdEnable", false));

            // NativeAdHelper.shouldShowAd compares these two caps with the running counters. With
            // the defaults, ads stop after 25 shows or 5 clicks, whichever comes first.
            VpnPrefs.setAdShowCount(jsonObject.optInt("adShowCount",25));
            VpnPrefs.setAdClickCount(jsonObject.optInt("adClickCount",5));
            VpnPrefs.setNameSize(jsonObject.optInt("nameSize",500));
            VpnPrefs.setAdOpenTypeSplash(jsonObject.optInt("adOpenTypeSplash",1));
            VpnPrefs.setAdOpenTypeHotstart(jsonObject.optInt("adOpenTypeHotStart",1));

            VpnPrefs.setConnectedAdType(jsonObject.optInt("connectedAdType",0));
            VpnPrefs.setDisconnectAdType(jsonObject.optInt("disConnectAdType",0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
