/*
 * Reads one application-level manifest meta-data entry as text, falling back to a default.
 */
package com.obmevel.android.p1.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AMetaUtils {

    /**
     * Reads a manifest meta-data value of the application as a string. aapt stores values that
     * look like numbers as numbers, so any type is turned into its string form. def when missing.
     */
    public static String getMetaAsString(Context context, String key, String def) {
        try {
            // GET_META_DATA is required here, because without it the returned ApplicationInfo
            // carries no metaData bundle.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares no meta-data at all, and get(key) is
            // null for an absent key. Both cases fall through to def.
            if (metaData != null && metaData.get(key) != null) {
                // A value stored as an Integer 100 comes back as "100", and a Boolean true comes
                // back as "true".
                return String.valueOf(metaData.get(key));
            }
        } catch (Throwable e) {
            // falls through to def
        }
        // Also returned when the package lookup throws, for example NameNotFoundException.
        return def;
    }
}
