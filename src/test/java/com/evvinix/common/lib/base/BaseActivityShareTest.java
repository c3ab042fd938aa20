package com.evvinix.common.lib.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityShareTest {

    public static class ResultActivity extends BaseActivity {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initViews() {
        }

        @Override
        public void initData() {
        }
    }

    @Test
    public void shareFileSendsThePictureThroughTheSystemChooser() throws Exception {
        // FileProvider caches its roots statically; each Robolectric test has new files dirs.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // The device's chooser screen.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "Chooser"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("android", "Chooser"), filter);
        File picture = new File(activity.getExternalFilesDir(null), "result.jpg");
        new FileOutputStream(picture).close();

        activity.shareFile(picture.getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("content://com.evvinix.camera.magic.fileprovider/external_files/result.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
