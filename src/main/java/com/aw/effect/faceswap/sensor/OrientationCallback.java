/*
 * The same one-method listener, here in the face-swap effect's package.
 */
package com.aw.effect.faceswap.sensor;

public interface OrientationCallback {
    void onRotationChanged(int rotation);
}
