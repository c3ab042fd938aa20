package com.evvinix.camera.magic.ui.combine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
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

import example.app.api.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Set-up shared by the combine screens' tests: the content server stand-in, fresh singletons, and
 * photos made for the purpose (a plain background with a differently coloured "face").
 */
public class CombineTestSupport {

    public static final int BACKGROUND = 0xFF3060C0;
    public static final int FACE = 0xFFC87850;

    public ContentServer server = new ContentServer();

    public void setUp() throws IOException {
        server.start(0);
        System.setProperty("magic.api.base", server.baseUrl());
        System.setProperty("magic.track.url", server.trackUrl());
        RetrofitFactory.instance = null;
        HandlerManager.instance = null;
        DataCacheManager.instance = null;
        DownloadManager.instance = null;
        DownloadManager.activeDownloads = 0;
        // Set once from the first test's application; make sure it still exists.
        new File(DownloadManager.cacheDir).mkdirs();
        ImagePicker.instance = null;
        SPUtil.instance = null;
    }

    public void tearDown() {
        server.stop();
        System.clearProperty("magic.api.base");
        System.clearProperty("magic.track.url");
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds (worker threads and the server answer meanwhile). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in 5 s");
    }

    /** A PNG of w x h in the background colour, with the face rectangle when face is true. */
    public static File photo(String name, int w, int h, boolean face) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inFace = face && x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h / 2;
                bitmap.setPixel(x, y, inFace ? FACE : BACKGROUND);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The last text view in the tree whose text starts with text, or null. */
    public static TextView find(View view, String text) {
        TextView found = view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView last = find(((ViewGroup) view).getChildAt(i), text);
                found = last != null ? last : found;
            }
        }
        return found;
    }
}
