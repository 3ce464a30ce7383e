/*
 * Static helpers for the rest of the app. They start activities, URLs, the Play Store page and a
 * share sheet, read version and locale details, check connectivity and compare lists. They also
 * turn fetched server JSON into ServerBean entries. parseServerList writes the DEFAULT server's
 * ip, country code, port and id to VpnPrefs, and VpnController.loadDefaultServer reads them back.
 * openActivity, openUrl and openPlayStoreUpdate catch launch failures and print them instead of
 * throwing.
 */
package com.fast.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.data.prefs.VpnPrefs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import com.fast.vpn.activity.FAQActivity;
import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.bean.ServerBean;
import com.free.superfast.vpn.proxy.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Starts cls from the application context. FLAG_ACTIVITY_NEW_TASK is required because the
     * start comes from a non-Activity context. Any failure, such as an activity missing from the
     * manifest, is only printed.
     */
    public static void openActivity(Class cls) {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no app handles ACTION_VIEW for this url, the exception is caught and printed, so the
     * caller gets no sign that nothing opened.
     */
    public static void openUrl(String url) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setPackage sends the intent to the Play Store app. The listed package id comes from the
     * "update_url" pref and falls back to this app's own package name. If that app is missing, the
     * start throws and the same link goes to openUrl, so a browser can show it instead.
     */
    public static void openPlayStoreUpdate() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + VpnPrefs.getString("update_url", BaseApplication.getInstance().getPackageName())));
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openUrl("https://play.google.com/store/apps/details?id=" + VpnPrefs.getString("update_url", BaseApplication.getInstance().getPackageName()));
        }
    }

    public static void openFaq() {
        openActivity(FAQActivity.class);
    }

    /**
     * Shares a plain-text download link for context's package through the system chooser, which
     * has an empty title. Unlike the launchers above, failures here are not caught.
     */
    public static void shareApp(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String shareText = "Super fast vpn, free, unlimited, easy to operate, go to download it : https://play.google.com/store/apps/details?id=" + context.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Compares the lists as multisets: sizes first, then both lists are sorted in place and
     * compared pairwise with equals. For example, [b, a] and [a, b] are equal, and both callers'
     * lists end up as [a, b]. Both lists must be mutable and hold no nulls, or Collections.sort
     * throws.
     */
    public static <T extends Comparable<T>> boolean listsEqual(List<T> list1, List<T> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        Collections.sort(list1);
        Collections.sort(list2);
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Gives the empty string when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context){
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Same lookup as getVersionName, but for versionCode; 0 when the package is not found.
     */
    public static int getVersionCode(Context context){
        int versionCode = 0;
        try {
             versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so null counts as
     * unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    /**
     * Reads the primary locale: from the locale list on API 24 and later, and from the legacy
     * field before that. Only language zh with country CN gives true; zh_TW, bare zh and en_CN
     * give false.
     */
    public static boolean isChineseLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = BaseApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
        }
        if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
            if (locale.getLanguage().equalsIgnoreCase("zh")) {
                if (!TextUtils.isEmpty(locale.getCountry())) {
                    if (locale.getCountry().equalsIgnoreCase("CN")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same primary-locale lookup as isChineseLocale. Returns the country as stored, e.g. "US" for
     * en_US, or the empty string when the locale has none.
     */
    public static String getCountryCode() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = BaseApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
        }
        if (locale != null && !TextUtils.isEmpty(locale.getCountry())) {
            return locale.getCountry();
        }
        return "";
    }

    /**
     * Parses a lenient JSON array of ServerBean; empty input gives an empty list. Index "NA" shows
     * just the country name. "DEFAULT" gets the localized default name, goes to the front and is
     * saved for VpnController. Any other index is appended, e.g. country name plus " 2".
     */
    public static List<ServerBean> parseServerList(String serverListStr) {
        List<ServerBean> selectedServers = new ArrayList<>();
        if (TextUtils.isEmpty(serverListStr)) {
            return selectedServers;
        }
        try {
            // Leniency is set on both the Gson instance and the reader, so relaxed JSON such as
            // unquoted names or single quotes is accepted at the top level and in each element.
            GsonBuilder builder = new GsonBuilder();
            builder.setLenient();
            Gson gson = builder.create();
            JsonParser parser = new JsonParser();
            JsonReader jsonReader = new JsonReader(new StringReader(serverListStr));
            jsonReader.setLenient(true);
            // If the top level is not an array, for example an object, getAsJsonArray throws.
            // Nothing has been added at that point, so the catch returns an empty list.
            JsonArray elements = parser.parse(jsonReader).getAsJsonArray();
            for (JsonElement json : elements) {
                ServerBean server = gson.fromJson(json, ServerBean.class);
                String name = "";
                if (!TextUtils.isEmpty(server.getIndex()) && server.getIndex().equals("NA")) {
                    name = CountryNames.getCountryName(server.getCountryCode());
                } else if (!TextUtils.isEmpty(server.getIndex()) && server.getIndex().equals("DEFAULT")) {
                    server.setDisplayName(BaseApplication.getInstance().getString(R.string.server_name_default));
                    // Each DEFAULT entry is inserted at index 0 and overwrites the saved prefs.
                    // With several DEFAULT entries, the last one ends up first and its details are
                    // the ones kept.
                    selectedServers.add(0, server);
                    VpnPrefs.putString("default_server", server.getServerIp());
                    VpnPrefs.putString("DEFAULT_SERVER_COUNTRY_CODE", server.getCountryCode());
                    VpnPrefs.putInt("DEFAULT_PORT", server.getPort());
                    VpnPrefs.putString("DEFAULT_ID", server.getId());
                    continue;
                } else {
                    name = CountryNames.getCountryName(server.getCountryCode()) + " " + server.getIndex();
                }
                server.setDisplayName(name);
                selectedServers.add(server);
            }
            return selectedServers;
        } catch (Exception e) {
            // malformed data: keep the servers parsed so far
            return selectedServers;
        }
    }

}
