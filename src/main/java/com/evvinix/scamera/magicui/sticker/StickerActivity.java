/*
 * Hooks a StickerManager into the base effect camera: applyTemplate loads a sticker from the
 * template directory, and applyEffect runs each frame through it with the rotation that
 * OrientationSensor tracks, which listens only between onResume and onPause.
 */
package com.evvinix.scamera.magicui.sticker;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.aw.effect.sticker.StickerManager;
import com.aw.effect.sticker.sensor.OrientationSensor;
import com.evvinix.scamera.magicui.EffectCameraActivity;

/**
 * Sticker camera (face type 8): the template's sticker is drawn above the user's face.
 */
public class StickerActivity extends EffectCameraActivity {
    public StickerManager stickerManager;
    public OrientationSensor orientationSensor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both objects are built before super.onCreate, so they already exist if the base class's
        // setup calls applyTemplate or applyEffect.
        stickerManager = new StickerManager(this);
        orientationSensor = new OrientationSensor(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean applyTemplate(String dir) {
        return stickerManager.setSticker(dir);
    }

    @Override
    public Bitmap applyEffect(Bitmap frame) {
        // The rotation is read statically, so it holds whatever the sensor last recorded while it
        // was listening.
        return stickerManager.process(frame, OrientationSensor.getCurrentRotation());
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
        stickerManager.release();
    }
}
