/*
 * Drives the two effect cameras, AniFaceActivity and StickerActivity, against the test server with
 * ads set up and camera permission granted. Each screen is started with title, faceId and type
 * extras. The test waits until the camera exists and the adapter holds its two templates, then
 * checks that the selected template is downloaded into the cache. The animal-face test goes
 * further. It opens a paid template through its full-screen ad and makes a press that is too
 * short. A tap then hands the picture to CameraSaveActivity with the template and face extras.
 */
package com.evvinix.scamera.magicui;

import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.find;
import static com.evvinix.camera.magic.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvinix.camera.magic.TestSupport;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.scamera.R;
import com.evvinix.scamera.magicui.animal.AniFaceActivity;
import com.evvinix.scamera.magicui.sticker.StickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EffectCameraTest {

    @Rule
    public TestSupport support = new TestSupport();

    @Before
    public void setUp() {
        TestSupport.initAds(RuntimeEnvironment.getApplication());
        TestSupport.grantCamera();
    }

    @Test
    public void theAnimalFaceCameraUnlocksDownloadsAndSavesItsTemplates() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AniFaceActivity.class)
                .putExtra("title", "动物脸").putExtra("faceId", "animal_face").putExtra("type", 7);
        AniFaceActivity activity = Robolectric.buildActivity(AniFaceActivity.class, intent).setup().get();
        // The camera and the template list both arrive after setup returns, so the test waits for
        // both conditions.
        await(() -> activity.camera != null && activity.adapter.getItemCount() == 2);
        // The first template is selected on entry.
        assertEquals(0, activity.adapter.selectedPosition);
        // The first template is free: it downloads with progress and opens.
        TemplateBean free = activity.adapter.getItem(0);
        // No tap is needed: the selected free template starts downloading by itself.
        await(free::getLocalExist);
        assertEquals(100, free.getDwlProgress());
        // Its unpacked picture must exist inside the template's localPath folder.
        assertTrue(new File(free.getLocalPath(), "animal_face_cute_1_240x320.png").exists());

        // The second is paid: its full-screen ad shows, and closing it downloads the template.
        TemplateBean paid = activity.adapter.getItem(1);
        // Taps go to the RecyclerView's child views, so the test waits until both rows are laid
        // out.
        await(() -> activity.recyclerView.getChildCount() == 2);
        activity.recyclerView.getChildAt(1).performClick();
        // The ad is recognised by a view whose text is X; the paid template stays undownloaded
        // until that view is clicked.
        await(() -> find(activity.getWindow().getDecorView(), "X") != null);
        assertFalse(paid.getLocalExist());
        find(activity.getWindow().getDecorView(), "X").performClick();
        await(paid::getLocalExist);

        // Too short a record shows the message; a tap takes the picture to the save screen.
        press(activity.captureLayout, 1200);
        // The tip view shows the too-short string from resources, so a change of wording does not
        // break the check.
        assertEquals(activity.getString(R.string.record_time_too_short), activity.captureLayout.tipView.getText().toString());
        // (the tip's animation and restore run first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        press(activity.captureLayout, 100);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraSaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(new File(save.getStringExtra("save_url")).length() > 0);
        assertTrue(save.getBooleanExtra("takePicturing", false));
        // temp_id is the paid template, the one selected last.
        assertEquals("animal_face_cute_2", save.getStringExtra("temp_id"));
        assertEquals("animal_face", save.getStringExtra("faceId"));
        // faceId and type pass from the launch intent unchanged to the save screen.
        assertEquals(7, save.getIntExtra("type", 0));
    }

    @Test
    public void theStickerCameraOpensWithItsFirstTemplate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("title", "贴纸相机").putExtra("faceId", "decals").putExtra("type", 8);
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        await(() -> activity.camera != null && activity.adapter.getItemCount() == 2);
        TemplateBean first = activity.adapter.getItem(0);
        assertEquals("decals", first.getFaceId());
        await(first::getLocalExist);
        // Templates unpack under the cache dir in a folder named by the screen title, then by the
        // template title.
        assertEquals(new File(activity.getCacheDir(), "贴纸相机/" + first.getTitle()).getPath(), first.getLocalPath());
    }
}
