/*
 * Checks the ID-photo screen, which cuts the captured portrait onto a coloured backdrop. Choosing
 * a paid colour shows a full-screen ad and hides saving until that ad is closed. Ads are
 * initialised through TestSupport before the activity is built. Two helpers read what the screen
 * shows: one tells a full-screen ad from the banner by its place in the view tree, the other reads
 * a view's solid colour.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.TestSupport.FACE;
import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.find;
import static com.evvinix.camera.magic.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.evvinix.camera.magic.R;
import com.evvinix.scamera.magicui.CameraSaveActivity;
import com.evvinix.camera.magic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDPhotoActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    /** A full-screen ad shows over the screen, outside the banner's container. */
    public static boolean fullScreenAdShown(IDPhotoActivity activity) {
        View ad = find(activity.getWindow().getDecorView(), "AD");
        // Walks from the ad view up through its parents until a parent is not a View, which ends
        // the walk at the top of the hierarchy; meeting the banner container on the way means this
        // ad is only the banner.
        for (View v = ad; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == activity.bannerAd) {
                return false;
            }
        }
        // When no ad view is found the loop does nothing and the result is false.
        return ad != null;
    }

    public static int colorOf(View view) {
        // Throws ClassCastException if the background is anything but a solid colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aPaidColourShowsTheAdFirstAndUnlocksWhenItClosesThenTheIdPhotoIsSaved() throws Exception {
        // As the beauty camera opens face type 3 after a capture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDPhotoActivity.class);
        intent.putExtra("url", photo("capture.png", 90, 120, true).getPath());
        intent.putExtra("title", "证件照");
        intent.putExtra("faceId", "id_photo");
        intent.putExtra("type", 3);
        TestSupport.initAds(RuntimeEnvironment.getApplication());
        IDPhotoActivity activity = Robolectric.buildActivity(IDPhotoActivity.class, intent).setup().visible().get();

        await(() -> activity.mStickerView.getBank().size() == 1);
        Bitmap cut = activity.mStickerView.getBank().values().iterator().next().bitmap;
        // The alpha byte of the top-left pixel is 0, so the area around the portrait is
        // transparent and the backdrop colour shows through.
        assertEquals(0, cut.getPixel(1, 1) >>> 24);
        assertEquals(FACE, cut.getPixel(cut.getWidth() / 2, cut.getHeight() * 3 / 8));
        // Light red is the colour applied when the screen opens.
        assertEquals(activity.getColor(android.R.color.holo_red_light), colorOf(activity.mDrawImage));
        assertEquals(View.VISIBLE, activity.saveLayout.getVisibility());

        // Position 1 is a paid colour: the click applies the colour at once but hides the save row
        // while the ad is up.
        activity.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> fullScreenAdShown(activity));
        assertEquals(activity.getColor(R.color.color_4071CA), colorOf(activity.mDrawImage));
        assertEquals(View.GONE, activity.saveLayout.getVisibility());

        // Tapping the ad's "X" view closes it and brings the save row back.
        find(activity.getWindow().getDecorView(), "X").performClick();
        await(() -> activity.saveLayout.getVisibility() == View.VISIBLE);
        // After closing, no ad view remains outside the banner.
        assertFalse(fullScreenAdShown(activity));

        activity.btnSave.performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraSaveActivity.class.getName(), result.getComponent().getClassName());
        assertNotNull(result.getStringExtra("save_url"));
    }
}
