/*
 * Turns accelerometer readings into one of four screen rotations in degrees and reports each
 * qualifying reading to an optional callback. The constructor gets the SensorManager and sets the
 * rotation to 0. startListening registers the listener and stopListening removes it, and the
 * listening flag guards both. The rotation is kept in a static field, so every instance reads and
 * overwrites the same value.
 */
package com.aw.effect.aniface.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor {
    // 屏幕方向常量
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_270 = 270;

    //sensor name, accelerometer
    public static final String ACCELEROMETER_NAME = "Accelerometer";

    public SensorManager sensorManager = null;
    public boolean listening = false;
    /**
     * Static, so all instances share this one value; the listener, setRotation, updateRotation and
     * getRotation all work on it.
     */
    public static int currentRotation = 0;

    public OrientationCallback callback;

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Setting the static rotation here also resets it for every other instance.
        setRotation(ROTATION_0);
    }

    public SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // If both |x| and |y| are at or below 3.0, as when the device lies flat, the
                // rotation and callback are left alone. Otherwise the axis with the larger
                // magnitude decides, and a tie goes to y. For example, x=-8, y=2 gives 90, and
                // x=1, y=9.5 gives 0.
                if (Math.abs(x) > 3.0f || Math.abs(y) > 3.0f) {
                    if (Math.abs(x) > Math.abs(y)) {
                        if (x > 0.0f) {
                            updateRotation(ROTATION_270);
                        } else {
                            updateRotation(ROTATION_90);
                        }
                    } else {
                        if (y > 0.0f) {
                            updateRotation(ROTATION_0);
                        } else {
                            updateRotation(ROTATION_180);
                        }
                    }

                    // Fires on every qualifying reading, even when the rotation is unchanged.
                    if (callback != null) {
                        callback.onRotationChanged(getCurrentRotation());
                    }
                }
            }

        }
    };

    /**
     * start listening to the orientation change
     */
    public void startListening() {
        // Returning early keeps the same listener from being registered twice.
        if (listening)
            return;

        listening = true;
        // The rotation reads 0 until the first reading strong enough to pass the threshold
        // arrives.
        setRotation(ROTATION_0);

        sensorManager.registerListener(
                listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * stop listening to orientation changes
     */
    public void stopListening() {
        if (!listening)
            return;

        listening = false;
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(listener);
    }

    public static void setRotation(int rotation) {
        currentRotation = rotation;
    }

    public int getRotation() {
        return currentRotation;
    }

    /**
     * Only forwards to setRotation; the listener sends each new value through here.
     */
    public static void updateRotation(int rotation) {
        setRotation(rotation);
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    public static int getCurrentRotation() {
        return currentRotation;
    }
}
