/*
 * Creates one shared Common on the first getInstance call. The call is synchronized, so two
 * threads can't each build one. Callers assign the context, channel and versionName fields
 * directly.
 */
package com.evvinix.common.lib;

import android.content.Context;

/**
 * App-wide values the application sets at start-up.
 */
public class Common {

    public static Common instance;

    public Context context;
    public String channel;
    public String versionName;

    public static synchronized Common getInstance() {
        if (instance == null) {
            instance = new Common();
        }
        return instance;
    }
}
