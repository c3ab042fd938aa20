/*
 * Starts the mind-test web page screen with a launching intent through Robolectric, then checks
 * what it shows and that its two toolbar buttons end it. The first test passes a title and a home
 * URL. It expects the title view and the WebView's last loaded URL to match them, and the back
 * button to finish the screen. The second test passes no extras. It expects nothing to be loaded
 * and the screen to stay open until the close button is tapped.
 */
package com.evvinix.camera.magic.ui.mindtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvinix.camera.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MindTestWebViewActivityTest {

    @Test
    public void theTestPageLoadsUnderItsTitleAndCloseLeaves() {
        // As the push click handler and the home feed start it: from a non-activity context.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MindTestWebViewActivity.class);
        intent.putExtra("title", "情感测试1");
        intent.putExtra("home_url", "http://127.0.0.1/files/page/mind_101.html");
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is built on the application context
        // rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MindTestWebViewActivity activity = Robolectric.buildActivity(MindTestWebViewActivity.class, intent).setup().get();

        assertEquals("情感测试1", activity.titleView.getText().toString());
        // The WebView shadow records what was loaded, so this checks that the home_url extra
        // reaches the WebView unchanged.
        assertEquals("http://127.0.0.1/files/page/mind_101.html", shadowOf(activity.webView).getLastLoadedUrl());
        activity.findViewById(R.id.mind_back_img_view).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMessageWithoutUrlOpensAnEmptyPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MindTestWebViewActivity.class);
        MindTestWebViewActivity activity = Robolectric.buildActivity(MindTestWebViewActivity.class, intent).setup().get();

        // With no home_url extra the shadow holds no loaded URL, so null is expected rather than
        // an empty string.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.mind_close_img_view).performClick();
        assertTrue(activity.isFinishing());
    }
}
