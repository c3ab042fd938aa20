/*
 * Parses UMRemoteConfig string values. getBoolean is true only for "true" in any letter case, so
 * "1" gives false. getInt catches the NumberFormatException thrown for null or non-numeric text
 * and returns 0.
 */
package com.evvinix.camera.magic.utils;

import com.umeng.cconfig.UMRemoteConfig;

/**
 * Typed reads of Umeng remote-config values; a missing or unparsable value gives false / 0.
 */
public class UmengConfigChangeUtils {

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(UMRemoteConfig.getInstance().getConfigValue(key));
    }

    public static int getInt(String key) {
        try {
            return Integer.parseInt(UMRemoteConfig.getInstance().getConfigValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
