/*
 * Drives two accelerometer-based orientation classes through a shadow SensorManager. The test
 * registers a shadow accelerometer and starts a class listening. It then pushes events with chosen
 * x and y values and checks both the reported rotation and the values sent to the callback.
 * Finally it stops the listener and checks that a further event changes nothing. The seen list is
 * shared across both classes and is cleared at the end of each check.
 */
package com.aw.effect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {

    /**
     * Records every callback value in order. checkRule clears it at the end, so the second class
     * starts empty.
     */
    private final List<Integer> seen = new ArrayList<>();

    private SensorManager sensorManagerWithAccelerometer(Sensor accelerometer) {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Adds the test sensor to the shadow manager's sensor list, which is how the classes under
        // test can find an accelerometer under Robolectric.
        shadowOf(sensorManager).addSensor(accelerometer);
        return sensorManager;
    }

    private void send(SensorManager sensorManager, Sensor sensor, float x, float y) {
        // Delivered to every registered listener. z is fixed at 9.8, so only x and y vary between
        // readings.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, 9.8f}).build());
    }

    /** Larger axis decides, ties go to y, flat readings keep the rotation and skip the callback. */
    private void checkRule(SensorManager sm, Sensor sensor, Runnable stop, java.util.function.IntSupplier rotation) {
        // Trace: |5| > |-2| makes x decide, and a positive x gives 270. (-6, 1) gives 90. (-1, -9)
        // is decided by a negative y, giving 180. (4, 4) is a tie that goes to y, and a positive y
        // gives 0.
        send(sm, sensor, 5f, -2f);
        assertEquals(270, rotation.getAsInt());
        send(sm, sensor, -6f, 1f);
        assertEquals(90, rotation.getAsInt());
        send(sm, sensor, -1f, -9f);
        assertEquals(180, rotation.getAsInt());
        send(sm, sensor, 4f, 4f);
        assertEquals(0, rotation.getAsInt());
        // Per the rule above, this reading leaves the rotation at 0 and adds nothing to seen, so
        // seen holds exactly four values afterwards.
        send(sm, sensor, 1f, -2f);
        assertEquals(0, rotation.getAsInt());
        assertEquals(java.util.Arrays.asList(270, 90, 180, 0), seen);
        stop.run();
        // If the listener were still registered, this reading would report 270 and grow seen to
        // five. Staying at four shows that stopListening unregistered it.
        send(sm, sensor, 5f, 0f);
        assertEquals(4, seen.size());
        seen.clear();
    }

    @Test
    public void eachCopyMapsTheDominantAxisToARotationAndCallsBack() {
        // The copies the animal-face and sticker cameras start (the faceswap copy has no caller).
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sm = sensorManagerWithAccelerometer(sensor);
        Context context = RuntimeEnvironment.getApplication();

        com.aw.effect.aniface.sensor.OrientationSensor aniface = new com.aw.effect.aniface.sensor.OrientationSensor(context);
        aniface.setCallback(seen::add);
        // Starting twice must not register two listeners. If it did, every event would be reported
        // twice and seen would hold eight values, failing the list check.
        aniface.startListening();
        aniface.startListening();
        checkRule(sm, sensor, aniface::stopListening, aniface::getRotation);

        // Reuses the same manager and sensor. The sticker class is started only once, so it covers
        // the plain start and stop path.
        com.aw.effect.sticker.sensor.OrientationSensor sticker = new com.aw.effect.sticker.sensor.OrientationSensor(context);
        sticker.setCallback(seen::add);
        sticker.startListening();
        checkRule(sm, sensor, sticker::stopListening, sticker::getRotation);
    }
}
