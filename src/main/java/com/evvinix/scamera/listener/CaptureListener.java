package com.evvinix.scamera.listener;

/**
 * Callbacks of the capture button: a tap takes a picture; a long press starts a recording, which
 * ends too short or in time, and a drag while recording zooms.
 */
public interface CaptureListener {

    void onStart();

    boolean recordEnd(long duration);

    boolean takePicture();

    void recordZoom(float zoom);

    void recordShort(long duration);

    void recordStart();

}
