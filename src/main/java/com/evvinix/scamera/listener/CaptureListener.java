package com.evvinix.scamera.listener;

/**
 * Callbacks for one capture, from onStart through progress updates to onFinish.
 */
public interface CaptureListener {

    void onStart();

    boolean shouldStop(long duration);

    boolean isRecording();

    void onProgress(float progress);

    void onRecordTime(long duration);

    void onFinish();

}
