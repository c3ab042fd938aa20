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

import java.net.URLDecoder;
import java.util.Objects;

public class VideoLiveWallpaper2 extends WallpaperService {
    public static final String TAG = VideoLiveWallpaper2.class.getSimpleName();

    public VideoLiveWallpaper2() {
    }

    public static void launchLivePicker(Activity context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoLiveWallpaper2.class));
        // Request code 777 identifies this picker's result in the caller's onActivityResult.
        context.startActivityForResult(intent, 777);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine2();
    }

    public class VideoEngine2 extends Engine {


        public VideoEngine2() {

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
            String filePath = path;
            try {
                // With no stored path, decode gets null and throws NullPointerException, which the
                // catch below absorbs, so nothing is drawn.
                filePath = URLDecoder.decode(filePath, "UTF-8");
                Log.d(TAG, "filePath ================" + filePath);
                // requireNonNull turns a failed decode into a NullPointerException, so the canvas
                // is never locked when the file cannot be read.
                Bitmap bitmap = ImgUtils.scaleBitmap(Objects.requireNonNull(ImgUtils.decodeBitmap(filePath.replace("file://", "")))
                        , (int) UIUtils.getScreenWidth(getApplicationContext()), UIUtils.getScreenHeight(getApplicationContext()));
                Canvas c = holder.lockCanvas(null);
                // The bitmap check still matters because scaleBitmap's return value is used
                // without a check.
                if (c != null && bitmap != null) {
                    c.drawBitmap(bitmap, 0, 0, null);
                }
                holder.unlockCanvasAndPost(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
