/*
 * Holds process-wide values the app sets at start (context, channel and app type) and small
 * helpers for manifest meta-data, device maker and number lists. getContext is how the other
 * utilities reach storage and packages, and event tracking reads channel and appType.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class CommonUtils {

    /**
     * Set by the app; while it is null, getContext falls back to reflection on every call.
     */
    public static Context appContext;
    public static String channel;
    public static String appType;

    /**
     * The context the app set; before it is set, the running Application.
     */
    public static Context getContext() {
        if (appContext == null) {
            try {
                // currentApplication is static, so invoke gets a null receiver; the result is not
                // stored into appContext.
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                // On failure the method returns appContext, which is still null at this point.
                Log.e("CommonUtils", "no application yet", e);
            }
        }
        return appContext;
    }

    /**
     * Manifest meta-data of the application, as text; null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns non-text entries such as an integer or boolean into their
                // text form.
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtils", "getMetaData " + key, e);
        }
        return null;
    }

    public static boolean isHuaweiDevice() {
        // Matches on either the maker or the brand, ignoring case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Numbers separated by commas and/or white space, optionally inside []; null when the text is
     * empty or holds anything else.
     */
    public static float[] toFloatArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String body = text.trim();
        // Brackets are stripped only as a pair; a lone [ stays and makes parsing fail.
        if (body.startsWith("[") && body.endsWith("]")) {
            body = body.substring(1, body.length() - 1).trim();
        }
        if (body.isEmpty()) {
            return null;
        }
        // Runs of commas and spaces count as one separator, so "1,, 2" gives [1.0, 2.0]; a leading
        // separator yields an empty first part, which parseFloat rejects, so ",1" gives null.
        String[] parts = body.split("[,\\s]+");
        float[] result = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException e) {
            // One bad part discards the whole array.
            return null;
        }
        return result;
    }
}
