/*
 * Checks the hairstyle face-swap screen, which puts the face from the user's photo into downloaded
 * templates. open() starts the screen the way the photo screen does, shown() reads the bitmap an
 * image view draws, and showsSwapped() decides from two sampled pixels whether a given template is
 * on screen with the face pasted in. One test lists templates, switches template and saves; the
 * other gives a photo with no face and expects a failure toast.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.TestSupport.BACKGROUND;
import static com.evvinix.camera.magic.TestSupport.FACE;
import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evvinix.scamera.magicui.CameraSaveActivity;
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
public class SwapFaceActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    // As the photo screen opens face type 2 with the user's picture.
    public static SwapFaceActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwapFaceActivity.class);
        intent.putExtra("url", photo.getPath());
        intent.putExtra("title", "换发型");
        intent.putExtra("faceId", "change_hairstyle");
        intent.putExtra("type", 2);
        return Robolectric.buildActivity(SwapFaceActivity.class, intent).setup().visible().get();
    }

    public static Bitmap shown(ImageView view) {
        // Returns null when the view draws nothing or a non-bitmap drawable, which showsSwapped
        // treats as not yet shown.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Whether the screen shows the template of that name (240x320, face box 72,80-168,192) with the face in its box. */
    public static boolean showsSwapped(SwapFaceActivity activity, String stem) {
        Bitmap bitmap = shown(activity.mBackView);
        if (bitmap == null) {
            return false;
        }
        // Sample points are given in 240-wide template coordinates and scaled to the displayed
        // width; for a 480-wide bitmap the scale is 2, so the face sample lands at (240, 272).
        float scale = bitmap.getWidth() / 240f;
        // (120, 136) is the centre of the face box, ((72+168)/2, (80+192)/2), and must hold the
        // face colour; (20, 20) lies outside the box and must hold the template's own colour.
        return bitmap.getPixel((int) (120 * scale), (int) (136 * scale)) == FACE
                && bitmap.getPixel((int) (20 * scale), (int) (20 * scale)) == (0xFF000000 | stem.hashCode());
    }

    @Test
    public void aTappedTemplateIsDownloadedAndShownWithTheUsersFaceThenSaved() throws Exception {
        SwapFaceActivity activity = open(photo("me.png", 120, 160, true));

        // Four templates are listed, and the first, short_1, is swapped in without any tap.
        await(() -> activity.imageAdapter.items.size() == 4 && showsSwapped(activity, "change_hairstyle_short_1_240x320"));
        assertEquals("短发", activity.titleAdapter.categories.get(0).getTitle());

        // Position 2 is the long_1 template; the tap downloads it and swaps the face again.
        activity.mRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> showsSwapped(activity, "change_hairstyle_long_1_240x320"));
        // The view model records the id of the template now shown.
        assertEquals("change_hairstyle_long_1", activity.viewModel.currentTemplateId);

        activity.btnSave.performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraSaveActivity.class.getName(), result.getComponent().getClassName());
        // The saved image is a real file whose path is passed to the result screen.
        assertTrue(new File(result.getStringExtra("save_url")).isFile());
    }

    @Test
    public void aPhotoWithoutAFaceShowsTheFailureAndTheUsersPicture() throws Exception {
        SwapFaceActivity activity = open(photo("plain.png", 120, 160, false));

        // Waits for any toast to appear, because face detection finishes asynchronously.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("换脸失败，请选择清晰的人物照片！", ShadowToast.getTextOfLatestToast());
        // (60, 80) is the centre of the 120x160 photo and shows its plain background, so the
        // user's own picture stays on screen.
        assertEquals(BACKGROUND, shown(activity.mBackView).getPixel(60, 80));
    }
}
