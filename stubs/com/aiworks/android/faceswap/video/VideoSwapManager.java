// Stand-in for the aiworks video face-swap engine VideoSwapManager: composes the output video file from the input video.
package com.aiworks.android.faceswap.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aiworks.android.FaceDetectApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoSwapManager {

    public interface IVideoComposeListener {
        void onGetThum(Bitmap img);

        void onProgress(float progress);

        void onCancel();

        void onSuccessEnd();

        void onFailEnd();
    }

    public interface IInitListener {
        void onInitEnd();
    }

    private final Context context;
    private IVideoComposeListener listener;
    private Bitmap people;
    private Uri videoUri;
    private String cacheVideoName;
    private volatile Thread composeThread;

    public VideoSwapManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setComposeListener(IVideoComposeListener listener) {
        this.listener = listener;
    }

    // Loads the engine's face detector, which the caller then uses on the picked photo.
    public void initSDK(Context context, IInitListener initListener) {
        FaceDetectApi.faceDetectInit(context.getFilesDir().getPath(), 1);
        initListener.onInitEnd();
    }

    public void setPeople(Bitmap people) {
        this.people = people;
    }

    public void resetFaceDetect() {
        cacheVideoName = null;
    }

    public void setVideoUri(Uri uri) {
        this.videoUri = uri;
    }

    public String getCacheVideoName() {
        return cacheVideoName;
    }

    // Copies the input video to a new file in the cache directory on a worker thread, reporting the share copied.
    public void startVideoCompose() {
        final IVideoComposeListener l = listener;
        final Uri uri = videoUri;
        final Bitmap face = people;
        final File out = new File(context.getCacheDir(), "swap_" + System.currentTimeMillis() + ".mp4");
        // In this stub the output is a plain byte copy of the input video, and the people bitmap
        // is only checked for null, so no face is put into the video as a face-swap engine would
        // do.
        Thread thread = new Thread(() -> {
            boolean ok = false;
            try {
                if (face == null || uri == null) {
                    throw new IllegalStateException("no face or video");
                }
                File source = uri.getScheme() == null || "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
                long total = source != null ? source.length() : 0;
                try (InputStream in = source != null ? new FileInputStream(source)
                        : context.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[64 * 1024];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0 && composeThread == Thread.currentThread()) {
                        os.write(buf, 0, n);
                        done += n;
                        if (l != null && total > 0) {
                            l.onProgress(Math.min(99f, done * 100f / total));
                        }
                    }
                }
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean cancelled;
            synchronized (this) {
                cancelled = composeThread != Thread.currentThread();
                if (!cancelled) {
                    composeThread = null;
                }
            }
            if (ok && !cancelled) {
                cacheVideoName = out.getPath();
            } else {
                out.delete();
            }
            if (l == null) {
                return;
            }
            if (cancelled) {
                l.onCancel();
            } else if (ok) {
                l.onProgress(100f);
                l.onSuccessEnd();
            } else {
                l.onFailEnd();
            }
        });
        synchronized (this) {
            composeThread = thread;
        }
        thread.start();
    }

    public synchronized void cancelCompose() {
        composeThread = null;
    }

    public void destroy() {
        cancelCompose();
        listener = null;
        people = null;
    }
}
