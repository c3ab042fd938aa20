/*
 * Checks the wallpaper feature in two parts. The first hosts TabFragment, waits for the category
 * tabs, triggers one page per category, picks a wallpaper and follows it to the system
 * live-wallpaper picker, checking that the image's location was stored in preferences; it then
 * checks that a page whose view was dropped builds it again. The second drives
 * VideoLiveWallpaper's engine directly, with TestHolder handing it a canvas that records what is
 * drawn, covering no stored path, a path to a missing file, and a stored image scaled to the
 * screen.
 */
package com.evvinix.camera.magic.ui.fragment;

import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.fragment.app.FragmentActivity;

import com.evvinix.camera.magic.TestSupport;
import com.evvinix.camera.magic.service.VideoLiveWallpaper;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.SPUtil;

import example.app.api.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTabTest {
    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void categoriesBecomeTabsAndAPickedWallpaperGoesToTheLiveWallpaperPicker() throws Exception {
        TabFragment tab = new TabFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The indicator has been filled with categories once the "萌宠" tab can be found.
        await(() -> find(tab.mMainMagicIndicator, "萌宠") != null);
        // Opening the wallpaper tab of the main screen sends 3000: one page per category.
        HandlerManager.getInstance().handler.sendEmptyMessage(3000);
        // Three categories give three pages.
        await(() -> tab.pagerAdapter.getCount() == 3);

        find(tab.mMainMagicIndicator, "动漫").performClick();
        // The "动漫" tab selects pager index 1, and that page must list only anime wallpapers.
        assertEquals(1, tab.mContentViewPager.getCurrentItem());
        WallPaperListFragment page = (WallPaperListFragment) tab.fragments.get(1);
        await(() -> page.adapter.getItemCount() == 3);
        for (WallPaperBean bean : page.adapter.getData()) {
            assertEquals("anime", bean.getCategory());
        }

        // Waits for the cells to be laid out, because child 1 is clicked next.
        await(() -> page.recyclerView.getChildCount() == 3);
        page.recyclerView.getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker may start some time after the click, so the start is awaited by peeking,
        // which leaves it queued for the read that follows.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        assertEquals(new ComponentName(activity, VideoLiveWallpaper.class),
                started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Preferences hold the image as a URI string under "path"; its decoded path must equal the
        // item's local file.
        String path = Uri.parse(SPUtil.getInstance().getString("path", null)).getPath();
        assertEquals(path, page.adapter.getItem(1).getLocalPath());
        Bitmap stored = BitmapFactory.decodeFile(path);
        // The stored file decodes to 360x640.
        assertEquals(360, stored.getWidth());
        assertEquals(640, stored.getHeight());

        // Two pages away and back: the first category's view is built again and shows its wallpapers.
        WallPaperListFragment first = (WallPaperListFragment) tab.fragments.get(0);
        find(tab.mMainMagicIndicator, "萌宠").performClick();
        // A null view confirms the first page's view was destroyed, so the next check sees a
        // rebuilt one.
        await(() -> first.getView() == null);
        find(tab.mMainMagicIndicator, "风景").performClick();
        await(() -> first.recyclerView.getChildCount() > 0);
        assertEquals("scenery", first.adapter.getItem(0).getCategory());
    }

    @Test
    public void theEngineDrawsTheStoredImageOverTheScreen() throws Exception {
        // setupService creates the service and runs onCreate before an engine is requested.
        VideoLiveWallpaper service = Robolectric.setupService(VideoLiveWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        Bitmap[] drawn = new Bitmap[1];
        // The anonymous Canvas overrides only the four-argument drawBitmap and keeps the last
        // bitmap passed to it; other draw calls are not recorded.
        TestHolder holder = new TestHolder(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn[0] = bitmap;
            }
        });
        // No stored path yet, then a path whose file is gone (decoding it gives null, as on a
        // device): nothing is drawn.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        SPUtil.getInstance().remove("path");
        engine.onSurfaceCreated(holder);
        // Uri.fromFile percent-encodes the space and plus in the name, so the engine must decode
        // the stored URI back to the file path to find the file later.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wp 1+2.png");
        SPUtil.getInstance().putString("path", Uri.fromFile(file).toString());
        engine.onSurfaceCreated(holder);
        // Neither the missing path nor the missing file leads to a draw.
        assertNull(drawn[0]);

        // The file is written only now, so the same stored URI resolves to a readable image on the
        // next call.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ContentServer.png("wp_test_90x160"));
        }
        engine.onSurfaceCreated(holder);
        assertNotNull(drawn[0]);
        // The drawn bitmap is scaled to the full display size.
        assertEquals(service.getResources().getDisplayMetrics().widthPixels, drawn[0].getWidth());
        assertEquals(service.getResources().getDisplayMetrics().heightPixels, drawn[0].getHeight());
        // Masking to the low 24 bits and then setting the top byte gives the stem's hash as an
        // opaque colour, the expected fill at the corner.
        int background = 0xFF000000 | ("wp_test_90x160".hashCode() & 0xFFFFFF);
        assertEquals(background, drawn[0].getPixel(0, 0));
        // A point at half width and two fifths of the height differs from the fill, so the image's
        // own content was drawn, not just a plain colour.
        assertTrue(drawn[0].getPixel(drawn[0].getWidth() / 2, drawn[0].getHeight() * 2 / 5) != background);
    }

    /**
     * Minimal SurfaceHolder for the engine: callbacks and settings are ignored, and both
     * lockCanvas methods return the recording canvas.
     */
    public static class TestHolder implements SurfaceHolder {
        public final Canvas canvas;

        public TestHolder(Canvas canvas) {
            this.canvas = canvas;
        }

        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * Returning the same canvas on every lock lets each onSurfaceCreated call draw into the
         * one recorder.
         */
        @Override public Canvas lockCanvas() { return canvas; }
        @Override public Canvas lockCanvas(Rect dirty) { return canvas; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * The frame is empty, yet the drawn size matches the display metrics, so the engine does
         * not size its drawing from this frame.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(); }
        @Override public Surface getSurface() { return null; }
    }
}
