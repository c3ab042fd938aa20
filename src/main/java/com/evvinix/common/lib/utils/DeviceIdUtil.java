/*
 * Returns one id per device: the system ANDROID_ID when present, otherwise a UUID created once and
 * stored under the key uid in private preferences named device_id.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stable device id sent as "uid": ANDROID_ID, or a random id kept in preferences when it is
 * missing.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null and empty both count as missing.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            id = preferences.getString("uid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // apply writes in the background, but later reads in this process already see the
                // value.
                preferences.edit().putString("uid", id).apply();
            }
        }
        // If ANDROID_ID later becomes available, it is returned instead of the stored UUID.
        return id;
    }
}
