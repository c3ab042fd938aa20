package com.android.manager.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Process;

import example.app.api.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {

    public ContentServer server = new ContentServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
        System.setProperty("magic.track.url", server.trackUrl());
        TrackManager.context = RuntimeEnvironment.getApplication();
        TrackManager.mediaKey = "media_key_1";
        TrackManager.channel = "channel_1";
        TrackManager.liveDataManager = null;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("magic.track.url");
    }

    public Map<String, String> awaitTrack(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (server.tracks) {
                for (Map<String, String> track : server.tracks) {
                    if (action.equals(track.get("action"))) {
                        return track;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + action + " upload in " + server.tracks);
    }

    @Test
    public void anActivationEventReachesTheTrackingEndpointWithItsDeviceFields() throws Exception {
        // The fields TrackHelp.trackEvent puts before it calls upload.
        Map<String, String> fields = new HashMap<>();
        fields.put("app_bundle", RuntimeEnvironment.getApplication().getPackageName());
        fields.put("dev_brand", Build.BRAND);
        fields.put("dev_model", Build.MODEL);
        fields.put("os", "0");

        TrackManager.upload(fields, "camera_activate");

        Map<String, String> track = awaitTrack("camera_activate");
        assertEquals("com.evvinix.camera.magic", track.get("app_bundle"));
        assertEquals(Build.BRAND, track.get("dev_brand"));
        assertEquals(Build.MODEL, track.get("dev_model"));
        assertEquals("media_key_1", track.get("media_key"));
        assertEquals("channel_1", track.get("channel"));
    }

    @Test
    public void initStartsTheLiveTimeRecordsAndUploadsThemAtOnce() throws Exception {
        TrackManager.init();

        Map<String, String> track = awaitTrack("IMEI_LIVE");
        assertTrue(track.get("all_live_time"), track.get("all_live_time").matches("\\[\"\\d+-\\d+:\\d+\"\\]"));
        assertTrue(track.get("pid_live_time"), track.get("pid_live_time").contains("\"pid\":" + Process.myPid()));
    }
}
