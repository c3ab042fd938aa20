/*
 * Process-wide logging switch plus a tag. Every call formats its line as "name: msg" under the one
 * static tag, and nothing is written until setEnabled(true), because enabled starts false.
 */
package com.obmevel.android.p1.common.log;

import android.util.Log;

/**
 * SDK log: writes to android.util.Log under one global tag, only while enabled.
 */
public class LOG {

    public static boolean enabled = false;
    public static String tag = "adx";

    public static void setEnabled(boolean enabled) {
        LOG.enabled = enabled;
    }

    public static void setTag(String tag) {
        // Affects every later call from any class, since the tag is a static field.
        LOG.tag = tag;
    }

    public static void d(String name, String msg) {
        // The check comes before the concatenation, so a disabled log does not build the message
        // string at all.
        if (enabled) Log.d(tag, name + ": " + msg);
    }

    public static void i(String name, String msg) {
        if (enabled) Log.i(tag, name + ": " + msg);
    }

    public static void w(String name, String msg) {
        if (enabled) Log.w(tag, name + ": " + msg);
    }

    public static void e(String name, String msg) {
        if (enabled) Log.e(tag, name + ": " + msg);
    }

    public static void e(String name, String msg, Throwable t) {
        // Passes the throwable on so that android.util.Log prints its stack trace after the
        // message.
        if (enabled) Log.e(tag, name + ": " + msg, t);
    }
}
