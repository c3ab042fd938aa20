/*
 * Derives one of four device rotations in degrees from accelerometer x and y values and notifies
 * an optional callback on each qualifying reading. The constructor fetches the SensorManager and
 * sets rotation 0. startListening and stopListening add and remove the listener once each, using
 * the listening flag. The rotation is static, so all instances share it.
 */
package com.aw.effect.sticker.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向监听
 */
public class OrientationSensor {
	// 屏幕方向常量
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 90;
	public static final int ROTATION_180 = 180;
	public static final int ROTATION_270 = 270;
	
	public static final String ACCELEROMETER_NAME = "Accelerometer";	//加速传感器名字
	public SensorManager sensorManager = null;
	public boolean listening = false;
    /**
     * One static value for every instance; the static setters, getRotation and getCurrentRotation
     * all use it.
     */
    public static int currentRotation = ROTATION_0;

    public OrientationCallback callback;

	public OrientationSensor(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Writing the static field also resets the rotation seen by other instances.
        setRotation(ROTATION_0);
	}

	public SensorEventListener listener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float xValue = event.values[0];
				float yValue = event.values[1];
				float zValue = event.values[2];
				// The value 3.0 is a dead zone: below it on both axes, the last rotation stays.
				// Above it, the larger axis and its sign decide, with ties going to y. For
				// example, x=9, y=1 gives 270, and x=-2, y=8 gives 0.
				if(Math.abs(xValue) > 3.0f || Math.abs(yValue) > 3.0f){
					if (Math.abs(xValue) > Math.abs(yValue)) {
                        if (xValue > 0.0f) {
                            updateRotation(ROTATION_270);
                        } else {
                            updateRotation(ROTATION_90);
                        }
                    } else {
                        if (yValue > 0.0f) {
                            updateRotation(ROTATION_0);
                        } else {
                            updateRotation(ROTATION_180);
                        }
                    }

                    // Notifies on each qualifying reading, even when the result repeats the
                    // previous rotation.
                    if (callback != null) {
                        callback.onRotationChanged(getCurrentRotation());
                    }
				}
			}
		}
	};

	/**
	 * 监听加速传感器
	 */
	public void startListening() {
		// The flag check prevents a second registration of the same listener.
		if (listening)
			return;
		listening = true;
		// Reads 0 until a reading beyond the dead zone arrives.
		setRotation(ROTATION_0);
		sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 停止监听加速传感器
	 */
	public void stopListening() {
		if (!listening)
			return;
		listening = false;
		// Removes the listener from every sensor it was attached to.
		sensorManager.unregisterListener(listener);
	}

	public static void setRotation(int rotation) {
        currentRotation = rotation;
	}

	/**
	 * 获取设备方向
	 * 
	 * @return ROTATION_0,ROTATION_90,ROTATION_180,ROTATION_270
	 */
	public int getRotation() {
		return currentRotation;
	}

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
