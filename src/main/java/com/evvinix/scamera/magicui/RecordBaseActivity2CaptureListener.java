/*
 * Capture callbacks for RecordBaseActivity2. A too-short recording shows the too-short message and
 * calls onRecordStop, a recording end posts onRecordStop to the activity's handler, and a
 * recording start goes to the camera helper.
 */
package com.evvinix.scamera.magicui;

import android.util.Log;

import com.evvinix.scamera.R;
import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.magicui.animal.AniFaceActivity2;

public class RecordBaseActivity2CaptureListener implements CaptureListener {

    public final RecordBaseActivity2 activity;

    public RecordBaseActivity2CaptureListener(RecordBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void recordZoom(float zoom) {

        Log.i(RecordBaseActivity2.TAG, "recordZoom");
    }

    @Override
    public void recordShort(long recordTime) {
        this.activity.captureLayout.setTextWithAnimation(this.activity.getResources().getString(R.string.record_time_too_short));
        activity.onRecordStop();
    }

    /**
     * Casts the activity to AniFaceActivity2, so attaching this listener to any other subclass
     * throws ClassCastException when recording starts.
     */
    @Override
    public void recordStart() {
        ((AniFaceActivity2) this.activity).controller.cameraHelper.startRecord();
    }

    @Override
    public boolean recordEnd(long recordTime) {
        this.activity.handler.post(() -> activity.onRecordStop());
        return true;
    }

    @Override
    public boolean takePicture() {
        return false;
    }

    @Override
    public void onStart() {

    }
}
