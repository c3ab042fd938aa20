/*
 * The same one-method listener, here in the sticker effect's package.
 */
package com.aw.effect.sticker.sensor;

public interface OrientationCallback {
    void onRotationChanged(int rotation);
}
