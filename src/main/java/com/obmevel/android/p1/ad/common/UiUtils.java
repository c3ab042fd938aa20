/*
 * Converts between dp and pixels using the screen density of the given context.
 */
package com.obmevel.android.p1.ad.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class UiUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values. Example: 10 dp at a density
        // of 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a screen 1080 px wide at a density of 2.75 is about 392.7 dp wide.
        return dm.widthPixels / dm.density;
    }
}
