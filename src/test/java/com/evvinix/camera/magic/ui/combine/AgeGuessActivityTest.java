/*
 * Robolectric tests for the age screen. Each test opens AgeGuessActivity with a photo made by
 * TestSupport.photo, then uses TestSupport.await to idle the main looper until a label appears in
 * the picture-confirm layout or the no-face toast is shown. The rule supplies the content server
 * and fresh singletons around each test.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.find;
import static com.evvinix.camera.magic.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.evvinix.camera.magic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AgeGuessActivityTest {

    /**
     * A new rule per test instance, so its before and after run around every test.
     */
    @Rule
    public TestSupport support = new TestSupport();

    // As the beauty camera opens face type 5 after a capture.
    public static AgeGuessActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgeGuessActivity.class);
        intent.putExtra("url", photo.getPath());
        intent.putExtra("title", "猜年龄");
        intent.putExtra("faceId", "age_guess");
        // visible() after setup attaches the views and lays them out; no type extra is passed.
        return Robolectric.buildActivity(AgeGuessActivity.class, intent).setup().visible().get();
    }

    @Test
    public void eachFaceOfThePhotoGetsItsAgeAndGenderLabel() throws Exception {
        AgeGuessActivity activity = open(photo("face.png", 120, 160, true));

        await(() -> find(activity.pictureConfirm.layout, "魅力") != null);
        // The face's colour (200, 120, 80) reads as a woman of 36 to the engine stand-in.
        TextView label = find(activity.pictureConfirm.layout, "魅力");
        // The label is found by its prefix but compared in full, so the text after the two spaces,
        // the age, is checked as well.
        assertEquals("魅力女神  36", label.getText().toString());
        assertNotNull(activity.pictureConfirm.bitmap);
    }

    @Test
    public void aPhotoWithoutAFaceShowsTheNoPortraitMessage() throws Exception {
        // The same size photo without the rectangle; only the toast is checked, waiting up to 10
        // s.
        open(photo("plain.png", 120, 160, false));

        await(() -> "未能检测到人像".equals(ShadowToast.getTextOfLatestToast()));
    }
}
