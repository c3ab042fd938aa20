/*
 * Applies a chosen face image to a video given as a path in the url extra. The video is opened
 * read-only, and its audio is extracted to an .aac file under the app root unless one already
 * exists. Its frames are decoded by VideoExtractor2 on a background handler thread, with a
 * callback tied to this activity, while a GL renderer draws continuously. Picking one image posts
 * it to the renderer and then a decode, both on the same thread so they run in order. Decoding is
 * stopped in onStop and posted again in onStart, while onDestroy closes the descriptor and
 * releases the renderer on the GL thread; message 1001 opens the result screen once.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;

import com.evvinix.common.lib.Constants;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.decoder.AudioCodec;
import com.evvinix.common.lib.decoder.VideoExtractor2;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.magicui.ImagePicker;
import com.evvinix.scamera.magicui.ResultPreViewActivity;
import com.evvinix.scamera.util.GlideLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class VideoSwapFaceActivity extends BaseActivity {
    public static final String TAG = VideoSwapFaceActivity.class.getSimpleName();

    public GLSurfaceView glSurfaceView;

    public VideoRenderer renderer;
    public ParcelFileDescriptor fileDescriptor;
    public VideoExtractor2 extractor;
    public boolean faceSelected = false;
    public TextView saveButton;
    public TextView shareButton;
    public LinearLayout saveLayout;
    public Handler handler;
    public HandlerThread handlerThread;
    public LinearLayout doingLayout;
    public ProgressBar progressBar;
    public String videoPath;
    public String outputPath;
    public long startTime;
    public long elapsedTime;
    public long duration;
    public boolean saved;
    public View selectImageView;
    public List<String> selectedPaths;
    public FrameLayout frameLayout;
    public FrameLayout bannerAdSlot;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_swap;
    }

    @Override
    public void initViews() {
        saveButton = findViewById(R.id.btnSave);
        shareButton = findViewById(R.id.btnShare);
        saveLayout = findViewById(R.id.save_layout);
        progressBar = findViewById(R.id.pb_loading);
        doingLayout = findViewById(R.id.doing_layout);
        frameLayout = findViewById(R.id.frame_layout);
        selectImageView = findViewById(R.id.select_img);
        bannerAdSlot = findViewById(R.id.banner_ad_slot);
        // The picker returns at most one still image, with the camera allowed and videos hidden;
        // request code 2 is what onActivityResult checks.
        selectImageView.setOnClickListener(v -> {
            ImagePicker
                    .getInstance()
                    .setTitle(getString(R.string.select_swap_face_str))
                    .showCamera(true)
                    .showImage(true)
                    .showVideo(false)
                    .filterGif(false)
                    .setMaxCount(1)
                    .setSingleType(true)
                    .setImageLoader(new GlideLoader()).start(VideoSwapFaceActivity.this, 2);
        });
        saveButton.setOnClickListener(view -> {
            Toast.makeText(VideoSwapFaceActivity.this, "保存成功", Toast.LENGTH_LONG).show();
        });
        shareButton.setOnClickListener(view -> {

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = findViewById(R.id.surfaceView);
        // GLSurfaceView needs the client version and config chooser set before setRenderer; the
        // config asks for 8-bit RGB, no alpha, 24-bit depth and 8-bit stencil, matching the opaque
        // RGB_888 surface format.
        glSurfaceView.setEGLContextClientVersion(3);
        glSurfaceView.setBackground(null);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 0, 24, 8);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGB_888);
        renderer = new VideoRenderer(glSurfaceView);
        glSurfaceView.setRenderer(renderer);
        // Continuous mode makes the renderer draw every frame without waiting for requestRender
        // calls.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        initViews();

        // The url extra must be present; a null path throws when the File is built.
        videoPath = getIntent().getStringExtra("url");
        File vid = new File(videoPath);
        try {
            fileDescriptor = ParcelFileDescriptor.open(vid, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // finish() only schedules the close; the rest of onCreate still runs, and onStart tries to
        // open the file again.
        if (fileDescriptor == null) {
            Toast.makeText(VideoSwapFaceActivity.this, "读取文件异常", Toast.LENGTH_LONG).show();
            finish();
        }
        String folderPath = videoPath.substring(0, videoPath.lastIndexOf("/"));
        // The audio name is the video's base name plus ".aac", keeping the leading slash:
        // "/sdcard/a/clip.mp4" gives "/clip.aac", so it joins a folder without an extra separator.
        // The path must contain "/" and an extension after it, such as ".mp4", ".MP4" or ".mov".
        String fileName = videoPath.substring(videoPath.lastIndexOf("/"), videoPath.lastIndexOf(".")) + ".aac";
        // The audio folder mirrors the video's folder under the root: for "/sdcard/a/clip.mp4" it
        // is root+"/sdcard/a", giving root+"/sdcard/a/clip.aac", or root+"/clip.aac" when that
        // folder can neither be found nor created.
        String completePath = Constants.getRootPath() + folderPath;
        File videoDir = new File(completePath);
        if (videoDir.exists()) {
            outputPath = completePath + fileName;
        } else {
            if (videoDir.mkdirs()) {
                outputPath = completePath + fileName;
            } else {
                outputPath = Constants.getRootPath() + fileName;
            }
        }
        File audioFile = new File(outputPath);
        // Extraction runs only when no non-empty audio file exists, so opening the same video
        // again reuses the earlier result.
        if (!audioFile.exists() || audioFile.length() == 0) {
            AudioCodec.extractAudio(videoPath, outputPath, new VideoSwapAudioListener(this));
        }

        extractor = new VideoExtractor2();
        // The frame callback is attached here, before onStart posts the first decode.
        extractor.frameCallback = new VideoSwapFrameCallback(this);

        // All decode and face-image tasks run on this one thread in the order posted, off the UI
        // thread; getLooper waits until the started thread has its looper.
        handlerThread = new HandlerThread("handler-thread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);
        HandlerManager.getInstance().register(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (extractor != null) {
            // Setting stopRequested to 1 asks the decoder to stop. onStart posts a fresh decode.
            extractor.stopRequested = 1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fileDescriptor == null) {
            File vid = new File(videoPath);
            try {
                fileDescriptor = ParcelFileDescriptor.open(vid, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (fileDescriptor != null) {
            // A decode is posted on every start, the first one after onCreate included, so
            // decoding resumes after each onStop.
            handler.post(() -> {
                // Checked again inside the task because onDestroy may close and null the
                // descriptor before the handler thread reaches it.
                if (fileDescriptor != null)
                    extractor.decode(fileDescriptor.getFileDescriptor());
            });
        }
        if (renderer != null) {
            // releaseRenderer nulls realTimeManager, so it is rebuilt here if it is missing when
            // the screen starts.
            if (renderer.realTimeManager == null) {
                renderer.initRealTimeManager(CommonUtils.getContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
                fileDescriptor = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Renderer state is reset on the GL thread through queueEvent; quitSafely lets tasks
        // already due on the handler thread finish before its looper stops.
        glSurfaceView.queueEvent(this::releaseRenderer);
        handlerThread.quitSafely();
        HandlerManager.getInstance().unregister(this);
    }

    /**
     * Runs on the GL thread; it releases the real-time manager, clears its mask model, then resets
     * the size and init flags and marks the renderer released.
     */
    public void releaseRenderer() {
        if (renderer != null) {
            if (renderer.realTimeManager != null) {
                renderer.realTimeManager.release();
                renderer.realTimeManager.setMaskModel(null);
            }
            renderer.realTimeManager = null;
            renderer.initialized = false;
            renderer.videoWidth = 0;
            renderer.videoHeight = 0;
            renderer.released = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                // Only the first path of the "selectItems" list is used, which matches the
                // picker's limit of one image.
                selectedPaths = data.getStringArrayListExtra(
                        "selectItems");
            } else {
                Toast.makeText(this, "视频异常", Toast.LENGTH_LONG).show();
            }
            if (selectedPaths != null && selectedPaths.size() > 0) {
                // 调用底层去生成插入面部图片的视频
                handler.post(() -> {
                    renderer.setFaceImage(selectedPaths.get(0));
                });
                doingLayout.setVisibility(View.VISIBLE);
                frameLayout.setBackgroundColor(getColor(R.color.haft_transparent));
                faceSelected = true;
                handler.post(() -> {
                    // 开始解码
                    if (fileDescriptor != null)
                        extractor.decode(fileDescriptor.getFileDescriptor());
                });
                selectImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Locking on the activity together with the saved flag means only the first message 1001
        // starts the result screen.
        synchronized (VideoSwapFaceActivity.this) {
            if (message.what == 1001) {
                if (saved) {
                    return;
                }
                Log.d("jdoe", "dealMessage MESSAGE_VIDEO_SAVE_FINISH");
                saved = true;
                // The result screen gets the path from message.obj, the source video as oriPath,
                // the faceId extra under both faceId and tempId, and type defaulting to 1.
                Intent intent = new Intent(this, ResultPreViewActivity.class);
                intent.putExtra("url", (String) message.obj);
                intent.putExtra("oriPath", getIntent().getStringExtra("url"));
                intent.putExtra("takePicturing", false);
                intent.putExtra("faceId", getIntent().getStringExtra("faceId"));
                intent.putExtra("tempId", getIntent().getStringExtra("faceId"));
                intent.putExtra("type", getIntent().getIntExtra("type", 1));
                startActivity(intent);
                finish();
            }
        }
    }
}
