/*
 * Fills the parameter maps of analytics events with app, device and ad fields; both methods change
 * the caller's map in place and return nothing.
 */
package com.evvinix.common.lib.track;

import android.os.Build;

import com.evvinix.common.lib.Common;
import com.evvinix.common.lib.utils.CommonUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Parameters shared by the analytics events.
 */
public class EventTrackUtils {

    /**
     * Needs CommonUtils.channel and appType set beforehand, or those keys map to null; values
     * already under these keys are overwritten.
     */
    public static void addCommonParams(Map<String, String> params) {
        params.put("channel", CommonUtils.channel);
        params.put("appType", CommonUtils.appType);
        params.put("pkgName", CommonUtils.getContext().getPackageName());
        params.put("appVersion", Common.getInstance().versionName);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * Ad source, position, SDK version and kind ("splash", "native", "banner"...), plus the scene
     * and sub-scene when given, and the common parameters.
     */
    public static void putAdParams(Map<String, String> params, String source, String posId,
                                   String sdkVersion, String adKind, String scene, String subScene) {
        params.put("adSource", source);
        params.put("adPosId", posId);
        params.put("sdkVersion", sdkVersion);
        params.put("adKind", adKind);
        // A null scene or subScene leaves the key absent rather than mapped to null.
        if (scene != null) {
            params.put("scene", scene);
        }
        if (subScene != null) {
            params.put("subScene", subScene);
        }
        // Added last, so a common key such as channel replaces anything the caller put under the
        // same name.
        addCommonParams(params);
    }

    /**
     * Milliseconds as seconds with one decimal, e.g. 1250 gives "1.3".
     */
    public static String formatDuration(long ms) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f", ms / 1000.0);
    }
}
