/*
 * Live wallpaper service that shows a still image. launchLivePicker opens the system
 * live-wallpaper chooser with this service preselected. When an engine's surface is created, it
 * reads a URL-encoded path saved under "path" in SPUtil, decodes it, loads the bitmap, scales it
 * to screen size and draws it once. The other engine callbacks only log, so nothing is redrawn on
 * size or visibility changes.
 */
package com.evvinix.camera.magic.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.SPUtil;
import com.evvinix.common.lib.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VideoLiveWallpaper extends WallpaperService {
    public static final String TAG = VideoLiveWallpaper.class.getSimpleName();

    public VideoLiveWallpaper() {
    }

    /**
     * The result comes back to the caller's onActivityResult with request code 777.
     */
    public static void launchLivePicker(Activity context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoLiveWallpaper.class));
        context.startActivityForResult(intent, 777);
    }

    @Override
    public Engine onCreateEngine() {
        // The system asks for a separate engine for each wallpaper instance it shows, such as a
        // preview and the home screen.
        return new VideoEngine();
    }

    public class VideoEngine extends Engine {


        public VideoEngine() {

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.e(TAG, "onCreate");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.e(TAG, "onSurfaceChanged");
        }

        @Override
        public void onSurfaceCreated(final SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Log.e(TAG, "onSurfaceCreated");
            String path = SPUtil.getInstance().getString("path", null);
            // No image stored yet: nothing to draw.
            if (path == null) {
                return;
            }
            String filePath = path;
            try {
                // Only UnsupportedEncodingException is caught here. If decoding fails that way,
                // filePath keeps the raw stored value.
                filePath = URLDecoder.decode(path, "UTF-8");
                Log.d(TAG, "filePath ================" + filePath);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A missing or undecodable file leaves bitmap null, and nothing is drawn.
            Bitmap bitmap = ImgUtils.decodeBitmap(filePath.replace("file://", ""));
            if (bitmap != null) {
                // Scales to the full screen width and height so that drawing at (0,0) covers the
                // surface.
                bitmap = ImgUtils.scaleBitmap(bitmap, (int) UIUtils.getScreenWidth(getApplicationContext()), UIUtils.getScreenHeight(getApplicationContext()));
            }
            // Passing null locks the whole surface; lockCanvas returns null when the surface
            // cannot be drawn on, and then the bitmap is skipped.
            Canvas c = holder.lockCanvas(null);
            if (c != null && bitmap != null) {
                c.drawBitmap(bitmap, 0, 0, null);
            }
            holder.unlockCanvasAndPost(c);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            Log.e(TAG, "onSurfaceDestroyed");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(TAG, "onVisibilityChanged");
        }

    }
}
