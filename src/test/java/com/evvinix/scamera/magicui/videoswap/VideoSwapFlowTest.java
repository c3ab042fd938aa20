package com.evvinix.scamera.magicui.videoswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;

import example.app.api.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoSwapFlowTest {

    public ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
        System.setProperty("magic.api.base", server.baseUrl());
        RetrofitFactory.instance = null;
        DownloadManager.activeDownloads = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("magic.api.base");
        RetrofitFactory.instance = null;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aTappedVideoTemplateIsDownloadedUnzippedAndHandedToTheSwapScreen() throws Exception {
        ImageFragmentActivity activity = Robolectric.buildActivity(ImageFragmentActivity.class).setup().get();
        VideoTabFragment tab = (VideoTabFragment) activity.videoTabFragment;
        await(() -> tab.fragments.size() == 3);
        VideoTemplateFragment hot = (VideoTemplateFragment) tab.fragments.get(0);
        await(() -> hot.templateList.size() == 2 && hot.recyclerView.getChildCount() == 2);
        List<String> ids = new ArrayList<>();
        for (TemplateBean bean : hot.templateList) {
            ids.add(bean.getId());
        }
        assertEquals("[video_hot_1, video_hot_2]", ids.toString());

        hot.recyclerView.getChildAt(0).performClick();

        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals("camera.intent.swap.VIDEO_SWAP", intent.getAction());
        assertEquals(6000, started.requestCode);
        assertEquals("ai_change_face", intent.getStringExtra("faceId"));
        assertEquals(0, intent.getIntExtra("costType", -1));
        File video = new File(intent.getStringExtra("url"));
        assertEquals("video_hot_1.mp4", video.getName());
        assertTrue(video.length() > 0);
    }
}
