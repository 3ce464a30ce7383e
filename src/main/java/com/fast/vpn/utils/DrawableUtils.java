/*
 * Looks up drawables by resource name or id through the application context, chiefly country flags
 * named flag_ plus the lower-case country code.
 */
package com.fast.vpn.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class DrawableUtils {
    //根据国家代码获取资源
    public static Drawable getFlagDrawable(Context context, String countryCode) {
        Drawable drawable = null;
        try {
            // "US" becomes flag_us. If no such drawable exists, getIdentifier returns 0, loading
            // id 0 throws, and the catch makes the method return null. A null code also ends in
            // null.
            String code_temp = "flag_" + countryCode.toLowerCase();
            int id = getDrawableResId(context, code_temp);
            drawable = getDrawable(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private static int getDrawableResId(Context context, String name) {
        Context appContext = context.getApplicationContext();
        int id = appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
        return id;
    }

    //不同api版本对应不同的获取resource的方法
    public static Drawable getDrawable(Context context, int resId) {
        Context appContext = context.getApplicationContext();
        Drawable d = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d = ContextCompat.getDrawable(appContext, resId);
        } else {
            d = appContext.getResources().getDrawable(resId);
        }
        return d;
    }
}
