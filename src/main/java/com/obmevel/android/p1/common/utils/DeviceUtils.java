/*
 * Reads three device identifiers, each through a system service or setting. Every failure, whether
 * a refused permission, a missing method on an older API level or a null service, is caught and
 * turned into "", so callers always get a non-null string.
 */
package com.obmevel.android.p1.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers; each gives "" when the system refuses it.
 */
public class DeviceUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // TelephonyManager.getImei exists from API 26 and needs phone-state permission. On
            // lower API levels the NoSuchMethodError, and without permission the
            // SecurityException, are both caught as Throwable.
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            // Reads ANDROID_ID from the secure settings through the content resolver. A null
            // result becomes "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMACAddress(Context context) {
        try {
            // The application context is used for the Wi-Fi service so that the manager does not
            // hold on to an Activity passed in as context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Throws if there is no Wi-Fi service or no connection info, and the catch below then
            // returns "".
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }
}
