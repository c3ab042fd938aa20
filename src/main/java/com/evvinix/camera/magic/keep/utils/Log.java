/*
 * Reads the system property debug.magic.log.enabled once, through reflection on
 * android.os.SystemProperties, when the class loads, and turns debug logging on only when it
 * equals "1". logDebug then writes to the platform log under a "live_"-prefixed tag while that
 * flag is set.
 */
package com.evvinix.camera.magic.keep.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class Log {

    public static final boolean debugEnabled;

    static {
        String res = "0";
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            // get is a static method, so the receiver passed to invoke is ignored; the "0" default
            // means an unset property leaves logging off.
            res = (String) method.invoke(spClz, "debug.magic.log.enabled", "0");
        } catch (Exception e) {
            String error = "getProperty exception: " + e.getMessage();
            // debugEnabled is not assigned yet at this point, so this reads false
            if (Log.debugEnabled) {
                android.util.Log.e("live_Log", error);
            }
        }

        debugEnabled = TextUtils.equals("1", res);
    }

    public static void logDebug(String prefix, String msg) {
        if (debugEnabled) {
            android.util.Log.d("live_" + prefix, msg);
        }
    }
}
