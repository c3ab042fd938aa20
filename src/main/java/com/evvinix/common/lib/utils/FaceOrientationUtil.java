/*
 * Maps a rotation angle to a quarter-turn index.
 */
package com.evvinix.common.lib.utils;

public class FaceOrientationUtil {

    /**
     * A frame rotation in degrees as the detector's orientation code: 0, 90, 180, 270 give 0 to 3.
     */
    public static int toFaceOrientation(int rotation) {
        // -90 becomes 270, so 3; angles between quarters round down, so 45 gives 0.
        return ((rotation % 360 + 360) % 360) / 90;
    }
}
