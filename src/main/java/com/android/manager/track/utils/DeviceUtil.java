/*
 * Provides two static helpers: one calls a TelephonyManager method by name with a SIM slot index
 * through reflection, and the other rejects empty, all-zero or literal "null" strings. It also
 * declares public static fields imsi, imei, meid, subscriberType and EMPTY.
 */
package com.android.manager.track.utils;

import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtil {

    public static int subscriberType;
    public static String imsi;
    public static String imei;
    public static String meid;
    public static String EMPTY = "";

    // Calls the TelephonyManager method with the given name for one SIM slot via reflection
    public static String invokeTelephonyMethod(TelephonyManager telephonyManager, String methodName, int slotIndex) {
        StringBuilder stringBuilder;
        if (telephonyManager != null) {
            try {
                // getMethod finds only a public method that takes exactly one int. Any failure,
                // including a missing method or a non-String result, is caught, logged under tag
                // M1Util and returns "" instead of throwing. A null manager also returns "".
                return (String) Class.forName("android.telephony.TelephonyManager").getMethod(methodName, new Class[]{Integer.TYPE}).invoke(telephonyManager, new Object[]{Integer.valueOf(slotIndex)});
            } catch (Throwable e) {
                stringBuilder = new StringBuilder("invoke ");
                stringBuilder.append(methodName);
                stringBuilder.append(" failed(");
                stringBuilder.append(e.getClass().getSimpleName());
                stringBuilder.append("): ");
                stringBuilder.append(e.getMessage());
                Log.d("M1Util", stringBuilder.toString());
            }
        }
        return "";
    }

    public static boolean isValidValue(String value) {
        // The boxed ternary is null only when value has content, so true needs a non-empty value
        // that is neither all zeros nor the text null. For example, "000" gives false and "0012"
        // gives true.
        if (((value == null || value.length() <= 0) ? 1 : null) == null && !value.matches("[0]+") && !value.equals("null")) {
            return true;
        }
        return false;
    }
}
