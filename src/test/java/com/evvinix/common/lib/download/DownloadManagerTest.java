/*
 * Runs DownloadManager's template downloads against the local test server from the TestSupport
 * rule. Listener records the result of each download. Its onProgress blocks on a shared latch,
 * which keeps the first three downloads busy so that a fourth meets the parallel limit. The first
 * test then opens the latch and checks that each zip lands in DownloadManager.cacheDir under the
 * given name with its entries intact and a final progress of 100, and that activeDownloads returns
 * to zero. The second test checks that a missing file and a cut-off body both report an error and
 * leave no file behind.
 */
package com.evvinix.common.lib.download;

import static com.evvinix.camera.magic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvinix.camera.magic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TestSupport support = new TestSupport();

    /** Records what it hears; its progress calls wait for the gate, holding the download open. */
    public static class Listener implements DownloadManager.OnDownloadListener {
        public final CountDownLatch gate;
        /**
         * Both callbacks count this down, so awaiting it covers success and failure alike.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        /**
         * Synchronized because onProgress runs off the test thread while the test thread later
         * reads the list.
         */
        public final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        public String path;
        public String error;

        public Listener(CountDownLatch gate) {
            this.gate = gate;
        }

        @Override
        public void onDownloadComplete(String downloadedZipPath, String url) {
            path = downloadedZipPath;
            done.countDown();
        }

        @Override
        public void onDownloadError(String errorMsg) {
            error = errorMsg;
            done.countDown();
        }

        @Override
        public void onProgress(int progress, String url) {
            try {
                // The wait is capped at 10 seconds, so a gate that is never opened delays
                // downloads but cannot hang them.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            this.progress.add(progress);
        }
    }

    @Test
    public void templateZipsDownloadIntoTheCacheDirAndAFourthParallelDownloadIsRefused() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        List<Listener> listeners = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            String name = "tpl_" + i;
            // Any zip left from an earlier run is deleted so that the exists checks below reflect
            // this run only.
            new File(DownloadManager.cacheDir, name + ".zip").delete();
            Listener listener = new Listener(gate);
            listeners.add(listener);
            // All four calls are made back to back from the test thread; the first three stay held
            // in onProgress while the gate is closed.
            DownloadManager.getInstance().download(support.server.baseUrl() + "/files/picture/" + name + ".zip", name, listener);
        }
        Listener refused = listeners.get(3);
        // The refusal is asserted with no waiting, so download reports it before returning.
        assertEquals("下载次数过多", refused.error);
        assertFalse(new File(DownloadManager.cacheDir, "tpl_4.zip").exists());

        // Opening the gate releases every blocked onProgress call so that the three downloads can
        // finish.
        gate.countDown();
        for (int i = 0; i < 3; i++) {
            Listener listener = listeners.get(i);
            assertTrue(listener.done.await(10, TimeUnit.SECONDS));
            assertEquals(null, listener.error);
            assertEquals(new File(DownloadManager.cacheDir, "tpl_" + (i + 1) + ".zip").getPath(), listener.path);
            // Only the last recorded progress value is checked, and it must be 100.
            assertEquals(100, (int) listener.progress.get(listener.progress.size() - 1));
            try (ZipFile zip = new ZipFile(listener.path)) {
                assertTrue(zip.getEntry("tpl_" + (i + 1) + ".png") != null);
                assertTrue(zip.getEntry("tpl_" + (i + 1) + ".txt") != null);
            }
        }
        // the slots are freed after the listener hears of completion
        await(() -> DownloadManager.activeDownloads.get() == 0);
    }

    @Test
    public void aMissingFileOrACutBodyIsAnErrorAndLeavesNoFile() throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 1 is enough for the single request
        // this server answers.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // The response announces a 4096-byte body but sends only two bytes before the
                    // socket closes, so the client sees the stream end early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nPK".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            String[] urls = {support.server.baseUrl() + "/files/picture/none.bin", "http://127.0.0.1:" + cut.getLocalPort() + "/cut.zip"};
            for (String url : urls) {
                new File(DownloadManager.cacheDir, "broken.zip").delete();
                // A latch with count zero never blocks, so these downloads run straight through.
                Listener listener = new Listener(new CountDownLatch(0));
                DownloadManager.getInstance().download(url, "broken", listener);
                assertTrue(listener.done.await(10, TimeUnit.SECONDS));
                // The URL is the assertion message, so a failure names which of the two cases
                // broke.
                assertEquals(url, "下载异常", listener.error);
                assertFalse(url, new File(DownloadManager.cacheDir, "broken.zip").exists());
            }
        }
    }
}
