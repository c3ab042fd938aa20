/*
 * Holds one public static ConnectivityManager field, which starts out null.
 */
package com.android.manager.track.utils;

import android.net.ConnectivityManager;

public class NetworkUtils {

    public static ConnectivityManager connectivityManager = null;

}
