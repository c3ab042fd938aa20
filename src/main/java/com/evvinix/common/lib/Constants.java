/*
 * Returns the app's external files directory as the root path. When shared storage is unavailable,
 * getExternalFilesDir returns null, and the internal files directory is used instead.
 */
package com.evvinix.common.lib;

import android.content.Context;

import com.evvinix.common.lib.utils.CommonUtils;

import java.io.File;

public class Constants {

    /**
     * The app's own output folder, without a trailing separator.
     */
    public static String getRootPath() {
        Context context = CommonUtils.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
