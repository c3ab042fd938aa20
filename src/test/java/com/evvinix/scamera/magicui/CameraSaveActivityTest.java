/*
 * Opens the screen shown after an editor saves a picture, using open, and checks its buttons. The
 * first test saves to the gallery through the content resolver. It then shares through a chooser
 * that wraps an ACTION_SEND with a FileProvider URI, and opens the same URI in a viewer. The
 * second test checks what making another does: for type 6 the screen only finishes. For type 2 it
 * finishes and starts an intent that resolves to CameraActivity, which then opens PictureActivity
 * for the same face id and type. setUp clears FileProvider's static root cache before each test.
 */
package com.evvinix.scamera.magicui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.evvinix.camera.magic.TestSupport;
import com.evvinix.camera.magic.ui.camerabase.PictureActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.utils.ImageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraSaveActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically; each Robolectric test has new files dirs.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed to reach it; clearing it makes the provider
        // read this test's directories instead of a previous test's.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    // As the editor screens open it after saving: the launching intent plus save_url and takePicturing.
    public static CameraSaveActivity open(int type) throws Exception {
        // A blank 40x60 bitmap is saved through ImageUtils to get a real file to pass as save_url.
        File saved = ImageUtils.saveBitmap(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSaveActivity.class);
        intent.putExtra("title", "换发型");
        intent.putExtra("faceId", "change_hairstyle");
        intent.putExtra("type", type);
        intent.putExtra("save_url", saved.getPath());
        intent.putExtra("takePicturing", true);
        // visible() attaches the activity's window as on a real screen, and idling the looper runs
        // what the screen queued during start-up.
        CameraSaveActivity activity = Robolectric.buildActivity(CameraSaveActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theSavedPictureGoesToTheGalleryIsSharedAndOpensInAViewer() throws Exception {
        CameraSaveActivity activity = open(2);

        activity.saveButton.performClick();
        // The gallery insert is read back from the shadow resolver, and its display name must be
        // the saved file's name.
        ContentValues inserted = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(new File(activity.saveUrl).getName(), inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(View.VISIBLE, activity.saveResultText.getVisibility());
        assertEquals(View.GONE, activity.saveButton.getVisibility());

        // A chooser activity with an ACTION_CHOOSER filter is registered so that the share intent
        // has a target in the shadow package manager.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "Chooser"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("android", "Chooser"), filter);
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out under the app's FileProvider authority as a content URI.
        assertEquals("com.evvinix.camera.magic.fileprovider", shared.getAuthority());

        activity.saveImage.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer receives the same content URI that was shared, typed as any image.
        assertEquals(shared, view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void makeAnotherClosesBackToATemplateScreenOrAsksForANewPicture() throws Exception {
        // With type 6 the screen finishes without starting anything, which returns to the screen
        // beneath it.
        CameraSaveActivity combine = open(6);
        combine.changeTemplateButton.performClick();
        assertTrue(combine.isFinishing());
        assertEquals(null, shadowOf(combine).getNextStartedActivity());

        // With type 2 the screen also finishes, but it leaves an intent with no component behind.
        CameraSaveActivity swap = open(2);
        swap.changeTemplateButton.performClick();
        assertTrue(swap.isFinishing());
        // Its action resolves to the camera screen, which opens the photo step of the same face.
        Intent again = shadowOf(swap).getNextStartedActivity();
        ComponentName target = again.resolveActivity(swap.getPackageManager());
        assertEquals(CameraActivity.class.getName(), target.getClassName());
        // The resolved component is set on the intent so that Robolectric can build CameraActivity
        // from it.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, again.setComponent(target)).setup().get();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        // The FaceBean passed on keeps change_hairstyle and type 2 from the save screen's launch
        // extras.
        FaceBean face = next.getParcelableExtra("selectFaceBean");
        assertEquals("change_hairstyle", face.getFaceId());
        assertEquals(2, face.getType());
    }
}
