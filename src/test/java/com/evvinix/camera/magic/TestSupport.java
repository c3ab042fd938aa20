/*
 * A JUnit rule plus static helpers for Robolectric tests of the app's screens. Before each test,
 * the rule waits for the app's start-up thread and starts a ContentServer on a free port. It then
 * publishes the server's URLs in system properties and nulls the library singletons so they are
 * built again on next use. After the test, it stops the server, clears the properties and tears
 * down Glide. The static helpers wait with bounded polling (on the main looper or on the server's
 * upload list), write PNG photos with a coloured rectangle, search view trees, init the ad SDK,
 * grant permissions and drive the capture button.
 */
package com.evvinix.camera.magic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.SPUtil;
import com.evvinix.scamera.magicui.ImagePicker;
import com.evvinix.scamera.view.CaptureLayout;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.ResourceManager;
import com.obmevel.android.p1.common.utils.AMetaUtils;

import example.app.api.ContentServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the screens' tests: as a rule, the content server stand-in with the app pointed at it
 * and fresh singletons; bounded waits, view look-ups, photos made for the purpose (a plain
 * background with a differently coloured "face"), the ad SDK set up as the splash screen does it.
 */
public class TestSupport extends ExternalResource {

    /**
     * ARGB colours that photo paints: BACKGROUND fills the bitmap and FACE fills the inner
     * rectangle.
     */
    public static final int BACKGROUND = 0xFF3060C0;
    public static final int FACE = 0xFFC87850;

    /**
     * One server per rule instance, so each test that declares the rule gets its own; it is
     * started in before and stopped in after.
     */
    public ContentServer server = new ContentServer();

    @Override
    protected void before() throws Exception {
        // Must come first: a start-up thread still running could otherwise read or rebuild the
        // singletons after they are nulled below.
        awaitAppStart();
        // Port 0 lets the server pick a free port, so baseUrl and trackUrl only have their final
        // values after this call.
        server.start(0);
        // The two property names carry this server's addresses for the code under test; after
        // clears them again so no later test sees a stopped server.
        System.setProperty("magic.api.base", server.baseUrl());
        System.setProperty("magic.track.url", server.trackUrl());
        // Nulling these static fields makes each singleton be created again on next use, so none
        // keeps a client, handler or cache from an earlier test's server or application.
        RetrofitFactory.instance = null;
        HandlerManager.instance = null;
        DataCacheManager.instance = null;
        DownloadManager.instance = null;
        // The static download counter would otherwise keep counts left over from an earlier test.
        DownloadManager.activeDownloads.set(0);
        // Set once from the first test's application; make sure it still exists.
        new File(DownloadManager.cacheDir).mkdirs();
        ImagePicker.instance = null;
        SPUtil.instance = null;
    }

    @Override
    protected void after() {
        // RetrofitFactory is nulled again so that nothing after this test reuses a client aimed at
        // the stopped server's port; Glide.tearDown drops Glide's process-wide instance tied to
        // this application.
        server.stop();
        System.clearProperty("magic.api.base");
        System.clearProperty("magic.track.url");
        RetrofitFactory.instance = null;
        Glide.tearDown();
    }

    /**
     * Waits for MyApp's start-up thread (face model copy, ad SDK init) to end, so that it neither
     * re-inits the ad SDK under a test nor reads singletons a test has just reset.
     */
    public static void awaitAppStart() throws InterruptedException {
        // Scans every live thread's stack for a run frame of a nested or anonymous MyApp class
        // (name starting with MyApp$), skipping the calling thread, and joins each such thread for
        // at most 10 s. A thread that has already ended is not listed, so with no start-up thread
        // running this returns at once.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(MyApp.class.getName() + "$") && frame.getMethodName().equals("run")
                        && thread.getKey() != Thread.currentThread()) {
                    thread.getKey().join(10000);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (worker threads and the server answer meanwhile). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of idling the main looper and checking, with 25 ms sleeps between them, give
        // the 10 s bound in the message. The condition is tested after each idle, so results that
        // workers posted to the looper are handled before the check.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** The first upload of that action the server got, waiting for it up to 10 s. */
    public static Map<String, String> awaitTrack(ContentServer server, String action) throws InterruptedException {
        // 200 polls 50 ms apart give the 10 s bound. The scan holds the lock on server.tracks so
        // the server's thread cannot change the list mid-iteration, and it returns the first
        // matching map in list order. The main looper is not idled while this waits.
        for (int i = 0; i < 200; i++) {
            synchronized (server.tracks) {
                for (Map<String, String> track : server.tracks) {
                    if (action.equals(track.get("action"))) {
                        return track;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + action + " upload in " + server.tracks);
    }

    /** A PNG of w x h in the background colour, with the face rectangle when face is true. */
    public static File photo(String name, int w, int h, boolean face) throws IOException {
        // Pixels are set one by one. The face spans x in [w/4, 3w/4) and y in [h/4, h/2); for 120
        // x 160 that is x 30..89 and y 40..79, the upper middle of the picture.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inFace = face && x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h / 2;
                bitmap.setPixel(x, y, inFace ? FACE : BACKGROUND);
            }
        }
        // Written to the application's cache directory under the given name. PNG is lossless, so
        // both colours reach the reader unchanged.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The last text view in the tree whose text starts with text, or null. */
    public static TextView find(View view, String text) {
        // Checks the view itself, then each child in order, and any later match replaces an
        // earlier one. A match in a later child or deeper down therefore wins over the parent and
        // over earlier siblings, giving the last match in depth-first order.
        TextView found = view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView last = find(((ViewGroup) view).getChildAt(i), text);
                found = last != null ? last : found;
            }
        }
        return found;
    }

    /** Inits the ad SDK as the splash screen does: the manifest's media key names the slot asset. */
    public static void initAds(Context context) {
        // The SDK singleton is nulled and ResourceManager's state destroyed first, so init runs on
        // a fresh instance rather than one from an earlier test. The meta-data name comes from
        // ConfigInfo for this package, an empty string is used when it is absent, and the value
        // fills both key positions of init.
        AdxApiImpl.instance = null;
        ResourceManager.getInstance().destroy();
        String mediaKey = AMetaUtils.getMetaAsString(context, ConfigInfo.mediaKeyForPackage(context.getPackageName()), "");
        AdxApiImpl.getInstance().init(context, mediaKey, "common", mediaKey, false, false);
    }

    /**
     * Granted through the Robolectric application shadow, so the screens' permission checks find
     * all three granted without any dialog.
     */
    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Holds the capture button down for holdMs of looper time. */
    public static void press(CaptureLayout layout, long holdMs) {
        // Uptime is read again after idleFor, because idleFor moves the looper clock forward by
        // holdMs. The UP event is therefore stamped holdMs after DOWN, and both events land at
        // (10, 10) on the button.
        long t = SystemClock.uptimeMillis();
        layout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        t = SystemClock.uptimeMillis();
        layout.captureButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
