/*
 * Robolectric tests for the beauty camera and the picture screens around it, driven through real
 * views and package-visible fields. Two shadows help: SurfaceView hands out a holder backed by a
 * real Surface that counts posted canvases, and GLSurfaceView's pause and resume do no GL work.
 * Each test builds an activity, drains the main, background and render loopers with idle, then
 * taps or holds the capture button. Since GL and codecs cannot run, renderStill fills the frame's
 * input buffer, and one test hands the renderer a finished clip itself. Assertions follow the
 * result to the next started activity, the activity result or the saved files.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.TestSupport;
import com.evvinix.camera.magic.ui.camerabase.PictureActivity;
import com.evvinix.camera.magic.ui.combine.AgeGuessActivity;
import com.evvinix.camera.magic.ui.combine.IDPhotoActivity;
import com.evvinix.camera.magic.ui.combine.SwapFaceActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.evvinix.scamera.awsoften.SoftenBeautyFrame;
import com.evvinix.scamera.view.AspectFrameLayout;
import com.evvinix.scamera.view.CaptureLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Both shadows apply to every test here; ShadowGL extends ShadowOverlay, so GLSurfaceViews get the
 * counting holder too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SoftenBeautyActivityTest.ShadowOverlay.class, SoftenBeautyActivityTest.ShadowGL.class})
public class SoftenBeautyActivityTest {

    /**
     * A SurfaceView whose holder has a real surface, counting the canvases posted to it.
     */
    @Implements(SurfaceView.class)
    public static class ShadowOverlay extends ShadowSurfaceView {
        /**
         * Static, so it sums posts from every shadowed view in the test; grant resets it to 0
         * before each test.
         */
        static int posts;
        /**
         * One live Surface per shadowed view, created along with the shadow, so lockCanvas and
         * unlockCanvasAndPost work on it.
         */
        final Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * Only these three holder methods are replaced, so drawing code gets a real canvas through
         * the holder and each post is seen.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            public Surface getSurface() {
                return surface;
            }

            public Canvas lockCanvas() {
                return surface.lockCanvas(null);
            }

            // Counts unlocks, not locks: a canvas that is locked but never posted leaves posts
            // unchanged.
            public void unlockCanvasAndPost(Canvas canvas) {
                surface.unlockCanvasAndPost(canvas);
                posts++;
            }
        };

        /**
         * Every call returns the same holder, so the activity's drawing and the test's count refer
         * to one surface.
         */
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * As Robolectric's own: no GL thread work on pause / resume.
     */
    @Implements(GLSurfaceView.class)
    public static class ShadowGL extends ShadowOverlay {
        /**
         * Empty bodies replace GLSurfaceView's pause and resume, so the activity lifecycle can run
         * through setup and beyond without a GL thread.
         */
        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }
    }

    @Before
    public void grant() throws Exception {
        // This class uses no TestSupport rule, so only the start-up wait and the permissions are
        // taken from it; no server is started and no singleton is reset.
        TestSupport.awaitAppStart();
        TestSupport.grantCamera();
        ShadowOverlay.posts = 0;
    }

    // A bean with only id, title and type set, the fields the tests later check in the next
    // screen's extras.
    static FaceBean face(String faceId, String title, int type) {
        FaceBean bean = new FaceBean();
        bean.faceId = faceId;
        bean.title = title;
        bean.type = type;
        return bean;
    }

    // Three features are passed, yet the capture list and the gallery strip each show two:
    // position 0 opens id_photo and position 1 opens age, so the decals entry (type 8) is left
    // out. The camera's type 9 is what reaches the next screen, not the bean's own 3 or 5.
    static Intent beautyIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftenBeautyActivity.class);
        intent.putExtra("title", "美颜相机");
        intent.putExtra("faceId", "beauty");
        intent.putExtra("type", 9);
        intent.putParcelableArrayListExtra("faceBeanList", new ArrayList<>(Arrays.asList(
                face("id_photo", "证件照", 3), face("decals", "贴纸", 8), face("age", "猜年龄", 5))));
        return intent;
    }

    static void idle(SoftenBeautyActivity activity) {
        // Runs 50 ms of main-looper time so delayed posts fire, then drains the activity's
        // background looper and the renderer's looper, then the main looper again for the results
        // they posted back. This follows the hand-off from main to workers and back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(activity.backgroundHandler.getLooper()).idle();
        shadowOf(activity.renderer.renderHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(CaptureLayout layout) {
        // No looper time passes between DOWN and UP, so nothing posted with a delay on DOWN runs
        // before UP. The press therefore takes the photo path, as the tests check with videoMode
        // false.
        long t = SystemClock.uptimeMillis();
        layout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        layout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * GL cannot run here: its read-back step is the frame's input buffer, filled with a colour;
     * then the renderer's own beauty and still steps run.
     */
    static void renderStill(SoftenRenderer renderer) {
        // Writes width x height pixels of four bytes each from the buffer's start. rewind leaves
        // the limit unchanged, so the buffer must hold at least width*height*4 bytes or put throws
        // BufferOverflowException.
        SoftenBeautyFrame frame = renderer.beautyFrame;
        ByteBuffer input = frame.inputBuffer;
        ((Buffer) input).rewind();
        for (int i = 0; i < frame.width * frame.height; i++) {
            input.put((byte) 200).put((byte) 150).put((byte) 120).put((byte) 255);
        }
        renderer.beautify(frame);
        renderer.captureFrame(frame);
    }

    @Test
    public void previewFramesReachDetectionAndTheBeautyFrame() {
        // No TestSupport rule here, so the activity runs against whatever singletons and
        // properties are present in this process.
        SoftenBeautyActivity activity = Robolectric.buildActivity(SoftenBeautyActivity.class, beautyIntent()).setup().get();
        idle(activity);

        // The title extra shows in the title view; the preview frame's aspect is 480 / 640 = 0.75
        // for a preview 640 wide.
        assertEquals("美颜相机", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(640, activity.renderer.previewWidth);
        assertEquals(480.0 / 640, ((AspectFrameLayout) activity.findViewById(R.id.cameraPreview_afl)).targetAspect, 1e-9);
        // grey camera frames: detected, overlay cleared, no face
        assertEquals(640, activity.previewWidth);
        // Posts counted during setup and idle show that the overlay surface was drawn to while the
        // first frames were handled.
        assertTrue(ShadowOverlay.posts > 0);
        assertFalse(activity.renderer.beautyFrame.hasFace);

        // a frame with a bright square: the front camera's landmarks are mirrored into the upright frame
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 100; y < 300; y++) {
            Arrays.fill(nv21, y * 640 + 200, y * 640 + 400, (byte) 230);
        }
        // The frame goes straight to the preview callback with a null camera, and only the
        // background looper is drained, so detection results are read without a main-looper pass.
        activity.frameCallback.onPreviewFrame(nv21, null);
        shadowOf(activity.backgroundHandler.getLooper()).idle();
        SoftenBeautyFrame frame = activity.renderer.beautyFrame;
        assertTrue(frame.hasFace);
        float[] points = frame.faceInfo.points;
        // x is mirrored across the upright width of 480 (a point at x 150 lands at 330), while y
        // passes through unchanged.
        assertEquals(480 - points[0], frame.landmarks[0], 1e-3);
        assertEquals(points[1], frame.landmarks[1], 1e-3);
    }

    @Test
    public void beautyPanelLevelsAreStoredAndReachTheRenderer() {
        SoftenBeautyActivity activity = Robolectric.buildActivity(SoftenBeautyActivity.class, beautyIntent()).setup().get();
        // first start: "all" at the default 0.6 for the four effects
        assertEquals(0.6f, activity.renderer.beautyLevels[2], 1e-6);
        // The right icon opens the bottom bar that holds the level selector and the seek bar.
        activity.captureLayout.rightIconView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());

        RadioGroup levels = activity.findViewById(R.id.level_selector);
        SeekBar bar = activity.findViewById(R.id.blur_amount);
        // With big_eye chosen, progress 30 becomes level 0.3 in renderer index 3 and under the key
        // big_eye in the soft_file preferences; progress 50 below becomes 0.5.
        levels.check(R.id.big_eye);
        bar.setProgress(30);

        assertEquals(0.3f, activity.renderer.beautyLevels[3], 1e-6);
        assertEquals(0.3f, activity.getSharedPreferences("soft_file", Activity.MODE_PRIVATE).getFloat("big_eye", 0), 1e-6);

        // "all" set to 0.5 keeps that level when chosen again after another effect
        levels.check(R.id.beauty_all);
        bar.setProgress(50);
        levels.check(R.id.small_face);
        levels.check(R.id.beauty_all);
        assertEquals(0.5f, activity.renderer.beautyLevels[3], 1e-6);
    }

    @Test
    public void photoWithAFeatureFromTheListOpensThatFeature() {
        SoftenBeautyActivity activity = Robolectric.buildActivity(SoftenBeautyActivity.class, beautyIntent()).setup().get();
        idle(activity);

        // renderStill supplies the frame that the tap asked for, and idle then carries the saved
        // still through to the UI.
        tap(activity.captureLayout);
        assertFalse(activity.renderer.videoMode);
        renderStill(activity.renderer);
        idle(activity);

        assertEquals(View.VISIBLE, activity.saveImgView.getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring with 0 (UNSPECIFIED) specs and laying out at 1000 x 200 binds the items, so
        // findViewHolderForAdapterPosition returns a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.captureLayout.confirmView.performClick();

        // Picking position 0 and then confirming starts that feature's screen and finishes the
        // camera activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The url is the activity's own saved JPEG path; faceId and title come from the chosen
        // bean, while type is the camera's 9.
        assertEquals(activity.savedPath, next.getStringExtra("url"));
        assertTrue(next.getStringExtra("url").endsWith(".jpg"));
        assertEquals("id_photo", next.getStringExtra("faceId"));
        assertEquals("证件照", next.getStringExtra("title"));
        assertEquals(9, next.getIntExtra("type", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureStepOfAFaceFeatureLeadsToItsScreen() {
        // A single face feature arrives as selectFaceBean rather than a list, with is_video false;
        // the tip view stays empty for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        intent.putExtra("is_video", false);
        intent.putExtra("title", "换脸");
        intent.putExtra("faceId", "swap");
        intent.putExtra("type", 4);
        intent.putExtra("selectFaceBean", (android.os.Parcelable) face("swap", "换脸", 4));
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        idle(activity);
        assertEquals("", activity.captureLayout.tipView.getText().toString());

        tap(activity.captureLayout);
        renderStill(activity.renderer);
        idle(activity);
        activity.captureLayout.confirmView.performClick();

        // Confirm opens the bean's feature, SwapFace for type 4, with the still's path.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwapFaceActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("url"));
        assertEquals("swap", next.getStringExtra("faceId"));
        assertEquals(4, next.getIntExtra("type", 0));
    }

    @Test
    public void holdRecordsAVideoAndConfirmWithoutAFeatureSavesIt() throws Exception {
        SoftenBeautyActivity activity = Robolectric.buildActivity(SoftenBeautyActivity.class, beautyIntent()).setup().get();
        idle(activity);
        // Holding DOWN for 600 ms of looper time starts recording, unlike the instant tap. Another
        // 1500 ms passes before UP (about 2.1 s in all), and UP stops the recording.
        long t = SystemClock.uptimeMillis();
        activity.captureLayout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.renderer.recording);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        t = SystemClock.uptimeMillis();
        activity.captureLayout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.renderer.recording);

        // the recorder's finished file: codecs and EGL cannot run here
        File clip = new File(activity.getCacheDir(), "soften_clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        activity.renderer.outputListener.onOutput(clip);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the clip has been delivered, the video player becomes visible for preview.
        assertEquals(View.VISIBLE, activity.videoPlayer.getVisibility());

        // Confirm with no feature chosen saves the clip into the app's external Pictures
        // directory. The toast is awaited because the save is not finished when the click returns.
        // Exactly one file is expected, and its length must equal the clip's.
        activity.captureLayout.confirmView.performClick();
        TestSupport.await(() -> "保存完成".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(clip.length(), saved[0].length());
    }

    @Test
    public void cameraOpenedForAPickerReturnsTheShot() {
        // videoSwap is set beforehand, so the check below shows that returning to the picker
        // clears it; isCanTakePicture sends the shot back as a result.
        ConfigManager.getInstance().videoSwap = true;
        Intent intent = beautyIntent().putExtra("isCanTakePicture", true);
        SoftenBeautyActivity activity = Robolectric.buildActivity(SoftenBeautyActivity.class, intent).setup().get();
        idle(activity);
        tap(activity.captureLayout);
        renderStill(activity.renderer);
        idle(activity);
        activity.captureLayout.confirmView.performClick();

        // Instead of opening a feature, confirm sets RESULT_OK with the saved path under SaveUrl
        // and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.savedPath, shadowOf(activity).getResultIntent().getStringExtra("SaveUrl"));
        assertFalse(ConfigManager.getInstance().videoSwap);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPhotoGoesToTheFeatureChosenFromTheStrip() throws Exception {
        SoftenBeautyActivity camera = Robolectric.buildActivity(SoftenBeautyActivity.class, beautyIntent()).setup().get();
        // The left icon starts BeautyPictureActivity; building that activity from the same intent
        // opens the picker for result straight away.
        camera.captureLayout.leftIconView.performClick();
        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertEquals(BeautyPictureActivity.class.getName(), gallery.getComponent().getClassName());

        BeautyPictureActivity activity = Robolectric.buildActivity(BeautyPictureActivity.class, gallery).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BeautyPictureActivity.REQUEST_PICK, picker.requestCode);
        // A 40 x 30 JPEG is returned as the picked file under selectItems.
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // The strip shows the same two features; position 1 sends the picked path unchanged to the
        // age screen, again with type 9.
        RecyclerView strip = activity.findViewById(R.id.beauty_picture_faces);
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgeGuessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getPath(), next.getStringExtra("url"));
        assertEquals("age", next.getStringExtra("faceId"));
        assertEquals(9, next.getIntExtra("type", 0));
    }
}
