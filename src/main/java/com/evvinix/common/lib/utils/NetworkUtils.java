/*
 * Looks up the device's current network through ConnectivityManager.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service also gives null, so one null check covers both the missing service and
        // no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
