/*
 * Stores ad placement ids, counters, timing values and a few flags as typed values, each behind a
 * getter with its default and a setter. Every accessor goes through the generic get and put
 * helpers, which look up the prefs file on each call. The put helpers write with commit, so each
 * setter blocks until the value is written to disk.
 */
package app.data.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over the "vpn_preference" prefs file.
 */
public class VpnPrefs {

    /**
     * Must be assigned before any accessor is called. Every helper dereferences it, so while it is
     * null each call throws NullPointerException.
     */
    public static Application application;

    public static int getSplashAdWaitTime() {
        // Returns 8500 when the key was never set; setSplashAdWaitTime overwrites it with whatever
        // int it is given.
        return getInt("splash_ad_wait_time", 8500);
    }

    public static String getSplashId() {
        // The id getters return the two-character string "[]" when the key is absent, so callers
        // get that string rather than null for a missing key.
        return getString("splash_id", "[]");
    }

    public static String getSplashInId() {
        return getString("splash_in_id", "[]");
    }

    public static String getSplashOpenId() {
        return getString("splash_open_id", "[]");
    }

    /**
     * Returns defValue only when the key is absent. If the key holds a value of another type,
     * SharedPreferences throws ClassCastException.
     */
    public static String getString(String key, String defValue) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Looking up the file on every call costs little after the first, because the platform caches
     * one SharedPreferences instance per name.
     */
    public static void putString(String key, String value) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        // commit writes synchronously and returns a success flag, which is not used here.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static int getInt(String key, int def) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        // The same typing rule applies to every helper: each key must be read with the type it was
        // written with.
        return sharedPreferences.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long def) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, def);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        // Within this class only setAdClearTime writes through putLong.
        sharedPreferences.edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static void setSplashOpenId(String ids) {
        // Each named setter stores its argument unchanged under a fixed key with no validation.
        // Any string is kept exactly as given, including one that is not a JSON array.
        putString("splash_open_id", ids);
    }

    public static void setSplashId(String ids) {
        putString("splash_id", ids);
    }

    public static void setSplashInId(String ids) {
        putString("splash_in_id", ids);
    }

    public static void setReliveOpenId(String ids) {
        putString("relive_open_id", ids);
    }

    public static String getReliveOpenId() {
        return getString("relive_open_id", "[]");
    }

    public static void setConnectedInIds(String ids) {
        putString("connected_in_ids", ids);
    }

    public static String getConnectedInIds() {
        return getString("connected_in_ids", "[]");
    }

    public static void setConnectedNaId(String id) {
        putString("connected_na_id", id);
    }

    public static String getConnectedNaId() {
        return getString("connected_na_id", "[]");
    }

    public static void setDisconnectedInIds(String ids) {
        putString("disconnected_in_ids", ids);
    }

    public static String getDisconnectedInIds() {
        return getString("disconnected_in_ids", "[]");
    }

    public static void setDisconnectedNaId(String id) {
        putString("disconnected_na_id", id);
    }

    public static String getDisconnectedNaId() {
        return getString("disconnected_na_id", "[]");
    }

    public static void setReliveInIds(String ids) {
        putString("relive_in_ids", ids);
    }

    public static String getReliveInIds() {
        return getString("relive_in_ids", "[]");
    }

    public static void setReliveNaId(String id) {
        putString("relive_na_id", id);
    }

    public static String getReliveNaId() {
        return getString("relive_na_id", "[]");
    }

    public static void setSkipAdTime(int second) {
        putInt("skip_ad_time", second);
    }

    public static int getSkipAdTime() {
        return getInt("skip_ad_time", 3);
    }

    public static void setSplashAdWaitTime(int second) {
        // Uses the key read by getSplashAdWaitTime, so a value set here replaces the 8500 default.
        putInt("splash_ad_wait_time", second);
    }

    public static void setAdOpenTypeHotstart(int type) {
        putInt("ad_open_type_hotstart", type);
    }

    public static int getAdOpenTypeHotstart() {
        return getInt("ad_open_type_hotstart", 0);
    }

    public static void setAdOpenTypeSplash(int type) {
        putInt("ad_open_type_splash", type);
    }

    public static int getAdOpenTypeSplash() {
        // Defaults to 1, while the hot-start, connected and disconnect ad types default to 0.
        return getInt("ad_open_type_splash", 1);
    }

    public static void setAdShowCount(int count) {
        putInt("ad_show_count", count);
    }

    /**
     * The stored limit and the running count are separate keys. With nothing stored, the limit
     * reads 25 and the count reads 0. Nothing in this class compares or resets them.
     */
    public static int getAdShowCount() {
        return getInt("ad_show_count", 25);
    }

    public static int getAdShowCountCurrent() {
        return getInt("ad_show_count_current", 0);
    }

    public static void setAdShowCountCurrent(int count) {
        // Only stores the count; incrementing it and checking it against getAdShowCount are left
        // to callers.
        putInt("ad_show_count_current", count);
    }

    public static boolean isAdCanBack() {
        return getBoolean("ad_can_back", false);
    }

    public static void setRetryCount(int count) {
        putInt("retry_count", count);
    }

    public static void setAdCanBack(boolean isCanBag) {
        putBoolean("ad_can_back", isCanBag);
    }

    public static int getAdClickCount() {
        // Paired the same way as the show counts: with nothing stored, the limit reads 5 and the
        // current count reads 0.
        return getInt("ad_click_count", 5);
    }

    public static int getAdClickCountCurrent() {
        return getInt("ad_click_count_current", 0);
    }

    public static void setAdClickCountCurrent(int count) {
        putInt("ad_click_count_current", count);
    }

    public static void setAdClickCount(int count) {
        putInt("ad_click_count", count);
    }

    public static int getConnectWaitTime() {
        return getInt("connect_wait_time", 25);
    }

    public static void setConnectWaitTime(int waitTime) {
        putInt("connect_wait_time", waitTime);
    }

    public static int getConnectedAdWaitTime() {
        return getInt("connected_ad_wait_time", 15000);
    }

    public static void setConnectedAdWaitTime(int time) {
        putInt("connected_ad_wait_time", time);
    }

    public static String getAdmobId() {
        return getString("admob_id", "ca-app-pub-0000000000000000~0000000000");
    }

    public static void setConPageBackAdId(String conPageBackAdId) {
        putString("con_page_back_ad_id", conPageBackAdId);
    }

    public static void setAdmobId(String id) {
        putString("admob_id", id);
    }

    public static int getDisconnectAdType() {
        return getInt("disconnect_ad_type", 0);
    }

    public static void setDisconnectAdType(int type) {
        putInt("disconnect_ad_type", type);
    }

    public static String getHomeAdId() {
        return getString("home_ad_id", "ca-app-pub-0000000000000000/0000000000");
    }

    public static void setHomeAdId(String id) {
        putString("home_ad_id", id);
    }

    public static boolean isAllowProxySelf() {
        // The only boolean here whose default is true; ad_can_back defaults to false.
        return getBoolean("allow_proxy_self", true);
    }

    public static void setAllowProxySelf(boolean allow) {
        putBoolean("allow_proxy_self", allow);
    }

    public static int getNameSize() {
        return getInt("name_size", 500);
    }

    /**
     * Stored with putLong, so this key must always be read with getLong. getInt on it would
     * throw ClassCastException.
     */
    public static void setAdClearTime(long time) {
        putLong("ad_clear_time", time);
    }

    public static long getAdClearTime() {
        // A key that was never set returns 0, which cannot be told apart from an explicit store of
        // 0.
        return getLong("ad_clear_time", 0);
    }

    public static void setNameSize(int size) {
        putInt("name_size", size);
    }

    public static void setConnectedAdType(int type) {
        putInt("connected_ad_type", type);
    }

    public static int getConnectedAdType() {
        return getInt("connected_ad_type", 0);
    }

    public static void setConPageAdId(String id) {
        putString("con_page_ad_id", id);
    }

    public static String getConPageAdId() {
        return getString("con_page_ad_id", "[]");
    }

    public static int getNativeAdLayout() {
        return getInt("native_ad_layout", 1);
    }

    public static void setNativeAdLayout(int layout) {
        putInt("native_ad_layout", layout);
    }
}
