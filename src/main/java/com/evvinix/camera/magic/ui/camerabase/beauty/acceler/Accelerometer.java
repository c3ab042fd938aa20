/*
 * Turns accelerometer readings into a quarter-turn direction, kept in direction and passed to
 * directionListener. The constructor only gets the SensorManager from the context. The anonymous
 * sensorEventListener does all the work once the owner registers it.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty.acceler;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device direction from gravity: once x or y passes 3 m/s², the larger axis decides
 * (y up 0, x down 1, y down 2, x up 3 quarter turns). The owner registers the listener.
 */
public class Accelerometer {
    public SensorManager sensorManager;
    public IDirectionListener directionListener;
    public boolean running;
    public int direction;
    public SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            // When both axes stay within 3, as when the device lies flat, direction keeps its last
            // value and no callback fires. Each reading past the threshold calls the listener,
            // even if direction did not change.
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                if (Math.abs(x) > Math.abs(y)) {
                    // Example: x = -8, y = 2 gives |x| > |y| and x < 0, so direction becomes 1.
                    direction = x > 0 ? 3 : 1;
                } else {
                    direction = y > 0 ? 0 : 2;
                }
                if (directionListener != null) {
                    directionListener.onDirectionChanged(direction);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
}
