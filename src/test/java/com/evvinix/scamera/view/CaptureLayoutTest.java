package com.evvinix.scamera.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.listener.TypeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureLayoutTest {
    final List<String> calls = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final CaptureLayout layout = new CaptureLayout(activity);

    void press(long holdMs) {
        long t = SystemClock.uptimeMillis();
        layout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        t = SystemClock.uptimeMillis();
        layout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void tapTakesAPhotoHoldRecordsAndTooShortGoesBackIdle() {
        activity.setContentView(layout);
        layout.setMinDuration(1000);
        layout.setCaptureLisenter(new CaptureListener() {
            public void onStart() { }
            public boolean shouldStop(long duration) { calls.add("stop " + (duration >= 2000)); return true; }
            public boolean isRecording() { calls.add("photo"); return true; }
            public void onProgress(float progress) { }
            public void onRecordTime(long duration) { calls.add("too short"); }
            public void onFinish() { calls.add("record"); }
        });
        layout.setTypeLisenter(new TypeListener() {
            public void onTypeSelected() { calls.add("confirm"); }
            public void cancel() { calls.add("cancel"); }
        });

        press(100);
        assertEquals(View.VISIBLE, layout.confirmView.getVisibility());
        layout.cancelView.performClick();
        assertEquals(View.VISIBLE, layout.captureButton.getVisibility());

        press(2500);
        layout.confirmView.performClick();
        layout.reset();

        press(800);
        assertEquals(View.GONE, layout.confirmView.getVisibility());
        assertEquals("[photo, cancel, record, stop true, confirm, record, too short]", calls.toString());
    }
}
