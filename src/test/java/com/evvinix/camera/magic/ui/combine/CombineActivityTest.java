/*
 * Drives the background-swap screen end to end under Robolectric, with the TestSupport rule
 * serving template images from a local server and supplying generated portraits. The first test
 * opens the screen the way a template tap does, checks the downloaded backdrop, answers the image
 * picker with a portrait, checks the cut-out sticker and then saves to the result screen. The
 * second passes the portrait in the intent and checks which of the two template URLs becomes the
 * backdrop. Each step waits on activity fields with await, because downloading and cutting finish
 * asynchronously.
 */
package com.evvinix.camera.magic.ui.combine;

import static com.evvinix.camera.magic.TestSupport.FACE;
import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;

import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.scamera.magicui.CameraSaveActivity;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.evvinix.camera.magic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CombineActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void aPickedPortraitIsCutOutOntoTheBackdropAndSavedToTheResultScreen() throws Exception {
        // The stem ends both the URL and the expected colour: the backdrop's corner must equal the
        // stem's hash with an opaque alpha byte, so any other image fails the check.
        String stem = "change_bg_scenery_1_240x320";
        String image = support.server.baseUrl() + "/files/bg/" + stem + ".png";
        TemplateBean template = new TemplateBean();
        template.setId("change_bg_scenery_1");
        template.setTitle("change_bg_scenery_1");
        template.setCategory("scenery");
        template.setUrl(image);
        template.setEffectUrl(image);
        // The extras TemplateFragment puts on a tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CombineActivity.class);
        // The cast selects the Parcelable overload of putExtra, so the bean reaches the activity
        // as a parcel.
        intent.putExtra("templateBean", (Parcelable) template);
        intent.putExtra("category", "scenery");
        intent.putExtra("effect_url", image);
        intent.putExtra("url", image);
        intent.putExtra("temp_id", template.getTitle());
        intent.putExtra("costType", 0);
        intent.putExtra("type", 6);
        // Casting null to String picks the String overload; with no portrait path given, the use
        // button has to open the picker.
        intent.putExtra("path", (String) null);
        intent.putExtra("title", "换背景");
        intent.putExtra("faceId", "change_bg");
        // setup() runs create, start and resume, and visible() attaches the window so that clicks
        // and layout work.
        CombineActivity activity = Robolectric.buildActivity(CombineActivity.class, intent).setup().visible().get();
        await(() -> activity.background != null);
        // ORing with 0xFF000000 sets the alpha byte whatever the hash's sign, so a negative hash
        // still yields an opaque colour.
        assertEquals(0xFF000000 | stem.hashCode(), activity.background.getPixel(0, 0));

        activity.usePicture.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Taking the result-requesting start checks that the picker was opened and gives the exact
        // intent to answer through receiveResult.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        File portrait = photo("portrait.png", 120, 160, true);
        List<String> picked = new ArrayList<>();
        picked.add(portrait.getPath());
        // The picked paths travel as a string array list under "selectItems".
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(picked)));

        // The sticker bank holds one entry once the cut-out has been made and added.
        await(() -> activity.mStickerView.getBank().size() == 1);
        Bitmap cut = activity.mStickerView.getBank().values().iterator().next().bitmap;
        // The cut-out is scaled so that its height matches the backdrop's.
        assertEquals(activity.background.getHeight(), cut.getHeight());
        // An unsigned shift by 24 leaves only the alpha byte, 0 to 255, so 0 means the corner
        // around the portrait was made fully transparent.
        assertEquals(0, cut.getPixel(2, 2) >>> 24);
        // Integer math multiplies first: for a 320-pixel height the row is 320*3/8 = 120, a point
        // inside the face that must keep the face colour.
        assertEquals(FACE, cut.getPixel(cut.getWidth() / 2, cut.getHeight() * 3 / 8));
        // The save row is visible once a cut-out exists.
        assertEquals(View.VISIBLE, activity.saveLayout.getVisibility());

        activity.btnSave.performClick();
        Intent result = shadow.getNextStartedActivity();
        assertEquals(CameraSaveActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(new File(result.getStringExtra("save_url")).isFile());
        assertEquals("change_bg", result.getStringExtra("faceId"));
        // The combine screen finishes itself after handing the saved file to the result screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theUseButtonCutsTheGivenPortraitOntoTheTemplateImageNotThePreview() throws Exception {
        String stem = "change_bg_scenery_1_300x200";
        // No template extra; "path" skips the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CombineActivity.class);
        intent.putExtra("effect_url", support.server.baseUrl() + "/files/bg/change_bg_scenery_1_240x320.png");
        intent.putExtra("url", support.server.baseUrl() + "/files/bg/" + stem + ".png");
        intent.putExtra("path", photo("portrait.png", 120, 160, true).getPath());
        intent.putExtra("faceId", "change_bg");
        CombineActivity activity = Robolectric.buildActivity(CombineActivity.class, intent).setup().visible().get();
        await(() -> activity.background != null);

        activity.usePicture.performClick();
        await(() -> activity.mStickerView.getBank().size() == 1);
        // The corner colour matches the "url" stem, not the "effect_url" stem, so the template
        // image rather than the preview became the backdrop.
        assertEquals(0xFF000000 | stem.hashCode(), activity.background.getPixel(0, 0));
        Bitmap cut = activity.mStickerView.getBank().values().iterator().next().bitmap;
        assertEquals(activity.background.getHeight(), cut.getHeight());
    }
}
