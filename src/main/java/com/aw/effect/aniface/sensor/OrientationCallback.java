/*
 * A one-method listener that receives the new rotation as an int.
 */
package com.aw.effect.aniface.sensor;

public interface OrientationCallback {
    void onRotationChanged(int rotation);
}
