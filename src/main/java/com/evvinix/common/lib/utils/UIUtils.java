/*
 * Screen measurements in pixels and dp, read from the given context's resources.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;
import android.content.res.Resources;

public class UIUtils {

    public static float getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the system dimension by name; the result is 0 when the platform has none.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimension(id) : 0;
    }

    public static float getScreenWidth(Context context) {
        // Returned as a float although the pixel count is whole.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenHeightDp(Context context) {
        // For example, 2400 px at density 3.0 gives 800 dp.
        return context.getResources().getDisplayMetrics().heightPixels
                / context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, double dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
