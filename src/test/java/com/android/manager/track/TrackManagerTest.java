/*
 * Checks the live-time tracking that app start-up triggers under Robolectric. The server is
 * started and its track URL published before the application starts. The live manager is cleared
 * so that start-up builds a fresh one. The single test then waits for an IMEI_LIVE upload and
 * checks the format of its two fields.
 */
package com.android.manager.track;

import static com.evvinix.camera.magic.TestSupport.awaitTrack;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import example.app.api.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {

    public static ContentServer server = new ContentServer();

    // Before MyApp starts: its TrackManager.init makes a new live-time manager uploading here.
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the system for a free port, so the real URL is only known after start and is
        // read from the server.
        server.start(0);
        System.setProperty("magic.track.url", server.trackUrl());
        TrackManager.liveDataManager = null;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that later test classes in the same JVM do not send track events to a stopped
        // server.
        System.clearProperty("magic.track.url");
    }

    @Test
    public void initStartsTheLiveTimeRecordsAndUploadsThemAtOnce() throws Exception {
        Map<String, String> track = awaitTrack(server, "IMEI_LIVE");
        // Expects a JSON array holding one string of the form digits-digits:digits, for example
        // ["120-5:30"]. The failure message is the field itself, so a mismatch shows what was
        // sent.
        assertTrue(track.get("all_live_time"), track.get("all_live_time").matches("\\[\"\\d+-\\d+:\\d+\"\\]"));
        // The pid entry has to name this test process's pid, as Process.myPid() reports it.
        assertTrue(track.get("pid_live_time"), track.get("pid_live_time").contains("\"pid\":" + Process.myPid()));
    }
}
