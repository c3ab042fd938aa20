/*
 * Callback through which Accelerometer reports each tilt reading past its threshold.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty.acceler;

/**
 * The device turned: direction in quarter turns, 0 upright, 1 = 90, 2 = 180, 3 = 270 degrees.
 */
public interface IDirectionListener {

    void onDirectionChanged(int direction);

}
