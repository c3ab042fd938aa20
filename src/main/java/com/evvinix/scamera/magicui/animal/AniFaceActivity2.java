/*
 * Animal-face screen on RecordBaseActivity2 and its Camera2GLSurfaceView. initViews sets up the
 * capture button for presses of 1 to 15 seconds, with the base class's capture and type listeners,
 * and the progress and loading views. When recording stops, a clip that produced a file shows the
 * progress layout and starts progressHandler from zero. The GL surface is resumed and paused
 * together with the activity.
 */
package com.evvinix.scamera.magicui.animal;

import android.view.View;

import com.evvinix.scamera.R;
import com.evvinix.scamera.glsurfaceview.Camera2GLSurfaceView;
import com.evvinix.scamera.magicui.RecordBaseActivity2;
import com.evvinix.scamera.magicui.RecordBaseActivity2CaptureListener;
import com.evvinix.scamera.magicui.RecordBaseActivity2TypeListener;

/**
 * The Camera2 variant of the animal-face camera: a long press records a clip of the camera, which
 * plays in a loop after the progress bar fills, ready to save.
 */
public class AniFaceActivity2 extends RecordBaseActivity2 {
    public Camera2GLSurfaceView controller;

    @Override
    public void initViews() {
        super.initViews();
        // The base class's surface view, kept under a second name for reaching its camera helper.
        controller = surfaceView;
        captureLayout = findViewById(R.id.capture_layout);
        // Durations are in milliseconds: clips are capped at 15000 ms, and presses under 1000 ms
        // fall below the minimum.
        captureLayout.setDuration(15 * 1000);
        captureLayout.setMinDuration(1000);
        captureLayout.setTip("长按拍摄视频");
        captureLayout.setCaptureLisenter(new RecordBaseActivity2CaptureListener(this));
        captureLayout.setTypeLisenter(new RecordBaseActivity2TypeListener(this));
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progress_bar);
        loadingView = findViewById(R.id.loading_view);
        // A tap on the loading overlay dismisses it.
        loadingView.setOnClickListener(this::dismissLoading);
    }

    /**
     * Ends the clip; a recorded one fills the progress bar, then plays.
     */
    @Override
    public void onRecordStop() {
        // A null path means nothing was recorded, and the screen is left as it is.
        videoPath = controller.cameraHelper.stopRecord();
        if (videoPath != null) {
            progressBar.setProgress(0);
            progressLayout.setVisibility(View.VISIBLE);
            // Message 1 starts the progress fill from 0, which the handler carries on with.
            progressHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // GLSurfaceView needs onResume and onPause from its activity so its render thread starts
        // and stops with the screen.
        surfaceView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        surfaceView.onPause();
    }
}
