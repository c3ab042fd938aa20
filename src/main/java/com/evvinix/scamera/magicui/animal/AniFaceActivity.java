/*
 * Animal-face camera built on EffectCameraActivity. The base class loads a template directory
 * through applyTemplate and passes each frame through applyEffect, which here hands off to
 * AniFaceManager together with the current device rotation from OrientationSensor. The sensor
 * listens only between resume and pause, and the manager is released when the activity is
 * destroyed.
 */
package com.evvinix.scamera.magicui.animal;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.aw.effect.aniface.AniFaceManager;
import com.aw.effect.aniface.sensor.OrientationSensor;
import com.evvinix.scamera.magicui.EffectCameraActivity;

/**
 * Animal-face camera (face type 7): the template's animal face is drawn over the user's face.
 */
public class AniFaceActivity extends EffectCameraActivity {
    public AniFaceManager aniFaceManager;
    public OrientationSensor orientationSensor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are created before super.onCreate, so they already exist when any base-class code
        // in onCreate runs.
        aniFaceManager = new AniFaceManager(this);
        orientationSensor = new OrientationSensor(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean applyTemplate(String dir) {
        // Returns the manager's result, so a directory it cannot load shows up as false.
        return aniFaceManager.setEffect(dir);
    }

    @Override
    public Bitmap applyEffect(Bitmap frame) {
        // The rotation is read from a static value, so it reflects whatever the sensor last
        // recorded.
        return aniFaceManager.process(frame, OrientationSensor.getCurrentRotation());
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationSensor.startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationSensor.stopListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, so the base class's own teardown comes first.
        aniFaceManager.release();
    }
}
