/*
 * Maps accelerometer readings to one of four screen rotations in degrees and passes each
 * qualifying reading to an optional callback. The constructor obtains the SensorManager and zeroes
 * the rotation. startListening and stopListening register and unregister the listener, and the
 * listening flag guards both. The rotation is a static field shared by every instance, and
 * updateRotation returns the value it stores.
 */
package com.aw.effect.faceswap.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * a sensor listener,can monitor the orientation of device
 */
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
     * Static and shared across instances, so one instance's updates are visible through every
     * other instance's getRotation.
     */
    public static int currentRotation = 0;

    public OrientationCallback callback;

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Zeroing the static field here affects every existing instance as well.
        currentRotation = 0;
    }

    public SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Readings where neither |x| nor |y| exceeds 3.0 change nothing and trigger no
                // callback. Otherwise the stronger axis and its sign pick the angle, and equal
                // magnitudes fall to the y branch. For example, x=6, y=-2 gives 270, and x=0.5,
                // y=-9 gives 180.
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

                    // Called for every reading that passes the threshold, whether or not the
                    // rotation changed.
                    if (callback != null) {
                        callback.onRotationChanged(getCurrentRotation());
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * start listening to the orientation change
     */
    public void startListening() {
        // Skips registration if the listener is already registered, so it is never added twice.
        if (listening)
            return;

        listening = true;
        // Restarts at 0 until a strong enough reading replaces it.
        currentRotation = 0;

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
        // Unregisters this listener from all sensors at once.
        sensorManager.unregisterListener(listener);
    }

    /**
     * Returns the new value; the listener ignores it.
     */
    public static int updateRotation(int rotation) {
        currentRotation = rotation;
        return currentRotation;
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    public int getRotation() {
        return currentRotation;
    }

    public static int getCurrentRotation() {
        return currentRotation;
    }
}
