/*
 * Runs a camera screen that shows the live preview through an OpenGL beauty renderer, finds faces
 * in each preview frame on a background thread, and takes photos or short videos. Once the camera
 * opens, either openCameraCallback or MainHandler message 0 starts the preview into the renderer's
 * SurfaceTexture with frameCallback attached. Each frame is copied, face-detected, and its first
 * face's landmarks are rotated into the renderer's beautyFrame, while onFrameAvailable asks for a
 * redraw. Beauty levels from the seek bar and radio group go to the renderer and are stored under
 * BEAUTY_KEYS in the "soft_file" preferences. Finished photo or video files come back through
 * renderer.outputListener, and the confirm button then returns, saves or forwards the result;
 * onPause and onDestroy release the GL, detector and thread resources in turn.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.aiworks.android.AwSoftenBeautyApi;
import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.util.FaceInfo;
import com.android.ex.camera2.portability.CameraAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.utils.PermissionUtil;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.camerabase.CameraEngine;
import com.evvinix.camera.magic.ui.camerabase.beauty.acceler.Accelerometer;
import com.evvinix.camera.magic.ui.camerabase.beauty.acceler.IDirectionListener;
import com.evvinix.camera.magic.ui.combine.AgeGuessActivity;
import com.evvinix.camera.magic.ui.combine.IDPhotoActivity;
import com.evvinix.camera.magic.ui.combine.SwapFaceActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FaceOrientationUtil;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;
import com.evvinix.scamera.awsoften.SoftenBeautyFrame;
import com.evvinix.scamera.grafika.my.HWRecorderWrapper;
import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.listener.ClickListener;
import com.evvinix.scamera.listener.TypeListener;
import com.evvinix.scamera.magicui.videoswap.ImageFragmentActivity;
import com.evvinix.scamera.view.AspectFrameLayout;
import com.evvinix.scamera.view.CaptureLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拍照视频
 */

public class SoftenBeautyActivity extends BaseActivity implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SoftenBeautyActivity";
    /**
     * Position in this array is the level index passed to renderer.setBeautyLevel and also picks
     * the preference key; levelListener maps each radio button to an index, and index 4 drives
     * indices 0 to 3 together.
     */
    public static final String[] BEAUTY_KEYS = {"small_face", "bright_white", "smooth_face", "big_eye", "beauty_all"};
    public ProgressDialog progressDialog;
    public String pageTitle;
    public String galleryTitle;
    public SelectFaceIdListView faceIdListView;
    public JzvdStd videoPlayer;
    public CaptureLayout captureLayout;
    public ImageView saveImgView;
    public String savedPath;
    public MainHandler mainHandler;
    public Handler backgroundHandler;
    public SoftenRenderer renderer;
    public GLSurfaceView glSurfaceView;
    public CameraEngine cameraEngine;
    public Accelerometer accelerometer;
    public View bottomBar;
    public ImageView cameraSwitchView;
    public SeekBar blurAmountBar;
    /**
     * Read from the "isCanTakePicture" extra; when true, the confirm button hands savedPath back
     * to the caller as the activity result instead of saving or forwarding it.
     */
    public volatile boolean canTakePicture = false;
    /**
     * Private copy of the latest preview frame, reused between frames and reallocated only when a
     * frame of a different byte length arrives.
     */
    public byte[] previewBuffer;
    /**
     * True while processFrame runs detection; frames that arrive meanwhile are dropped in
     * onPreviewFrame instead of being queued.
     */
    public boolean frameBusy = false;
    /**
     * Stays -1 until initViews sets it to 4; while it is negative, seekBarListener ignores
     * changes.
     */
    public int beautyIndex = -1;
    public SurfaceView overlapSurfaceView;
    public FaceBean selectedFace;
    public ArrayList<FaceBean> faceBeanList;
    public int previewWidth, previewHeight;
    public RecyclerView recyclerView;
    public boolean recording = false;
    /**
     * Hands each preview frame to the background thread, so face detection never runs on the
     * camera callback.
     */
    public CameraAgent.CameraPreviewDataCallback frameCallback = new CameraAgent.CameraPreviewDataCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, CameraAgent.CameraProxy camera) {
            if (frameBusy) {
                return;
            }
            backgroundHandler.post(() -> processFrame(data));
        }

        // Runs on the background HandlerThread; detects faces in the frame and pushes landmarks
        // into the renderer's beautyFrame through updateFaceOverlay.
        private void processFrame(byte[] data) {
            // Drops any other frames queued behind this one, so the background thread works only
            // on the newest frame and does not fall behind.
            backgroundHandler.removeCallbacksAndMessages(null);
            // The first frame, or a frame whose size changed (for example after switchCamera),
            // re-reads the preview size and restarts the detector with its model before detection
            // uses the new dimensions.
            if (previewBuffer == null || previewBuffer.length != data.length) {
                previewWidth = cameraEngine.previewWidth;
                previewHeight = cameraEngine.previewHeight;
                Log.i(TAG, "data.length = " + data.length);
                Log.i(TAG, "mPreviewWidth = " + previewWidth + "  mPreviewHeight = " + previewHeight);
                previewBuffer = new byte[data.length];
                FaceDetectApi.faceDetectDestroy();
                FaceDetectApi.faceDetectInit(PlusFaceModelUtil.getModelPath(SoftenBeautyActivity.this), 5);
            }
            // Detection reads from previewBuffer rather than the callback's array, so it works on
            // its own copy of the frame.
            System.arraycopy(data, 0, previewBuffer, 0, data.length);
            frameBusy = true;
            // Converts the accelerometer direction held in cameraOrientation into the 0 to 3 face
            // orientation that updateFaceOverlay switches on to map landmarks.
            int cameraOrientation = cameraEngine.getRotation(SoftenBeautyActivity.this.cameraOrientation);
            int displayOrientation = FaceOrientationUtil.toFaceOrientation(cameraOrientation);
            updateFaceOverlay(SoftenBeautyActivity.this, previewBuffer, previewWidth, previewHeight, displayOrientation);
            frameBusy = false;
        }
    };
    /**
     * Starts the preview as soon as the camera reports it is open, using the same steps as
     * MainHandler message 0.
     */
    public CameraEngine.OpenCameraCallback openCameraCallback = new CameraEngine.OpenCameraCallback() {

        @Override
        public void onCameraOpened(CameraAgent.CameraProxy camera) {
            SoftenBeautyActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A renderer preference of 0 or less leaves the engine's own preview size
                    // choice in place.
                    if (renderer.preferredPreviewSize > 0) {
                        cameraEngine.preferredPreviewSize = renderer.preferredPreviewSize;
                    }
                    cameraEngine.startPreview(renderer.surfaceTexture, cameraOrientation, frameCallback);
                    // Only a positive preview size reaches updatePreviewAspect and the renderer,
                    // so no zero dimension enters the aspect ratio.
                    if (cameraEngine.previewWidth > 0 && cameraEngine.previewHeight > 0) {
                        updatePreviewAspect();
                        renderer.setPreviewSize(cameraEngine.previewWidth, cameraEngine.previewHeight);
                    }
                }
            });
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Normalises the bar position to 0..1; for example, progress 60 on a bar whose maximum
            // is 100 gives 0.6.
            float value = progress * 1.0f / seekBar.getMax();
            if (beautyIndex >= 0) {
                // Index 4 is the combined setting: it sets and stores levels 0..3, writing the
                // four per-effect keys and BEAUTY_KEYS[4], which reselecting it and onResume read.
                if (beautyIndex == 4) {
                    for (int i = 0; i < 4; i++) {
                        renderer.setBeautyLevel(i, value);
                        getSharedPreferences("soft_file", MODE_PRIVATE).edit()
                                .putFloat(BEAUTY_KEYS[i], value)
                                .apply();
                    }
                    getSharedPreferences("soft_file", MODE_PRIVATE).edit()
                            .putFloat(BEAUTY_KEYS[4], value).apply();
                } else {
                    // A single effect changes only its own renderer level and its own stored key.
                    renderer.setBeautyLevel(beautyIndex, value);
                    getSharedPreferences("soft_file", MODE_PRIVATE).edit()
                            .putFloat(BEAUTY_KEYS[beautyIndex], value).apply();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Turns the checked radio button into beautyIndex and moves the seek bar to that effect's
     * stored level.
     */
    public RadioGroup.OnCheckedChangeListener levelListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Reads the group's current checked id rather than checkedId, so a cleared group (id
            // -1) falls through to the default and selects index 4.
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.small_face:
                    beautyIndex = 2;
                    break;
                case R.id.smooth_face:
                    beautyIndex = 0;
                    break;
                case R.id.bright_white:
                    beautyIndex = 1;
                    break;
                case R.id.big_eye:
                    beautyIndex = 3;
                    break;
                case R.id.beauty_all:
                    beautyIndex = 4;
                    break;
                default:
                    beautyIndex = 4;
                    break;
            }
            if (beautyIndex < 0) {
                return;
            }
            SharedPreferences sharedPreferences = getSharedPreferences("soft_file", MODE_PRIVATE);
            // Effects with nothing stored default to 0 here, whereas onResume defaults to 0.6; a
            // stored 0.6 on a bar whose maximum is 100 sets progress 60, and a change in progress
            // fires seekBarListener, which applies and stores the value again.
            float amount = sharedPreferences.getFloat(BEAUTY_KEYS[beautyIndex], 0.0f);
            blurAmountBar.setProgress((int) (amount * blurAmountBar.getMax()));
        }
    };
    /**
     * Latest detection result, written on the background thread by updateFaceOverlay; it keeps the
     * previous result when that method is called with null bytes.
     */
    public FaceInfo[] faceInfos = null;
    /**
     * Keeps cameraOrientation in step with the accelerometer; the value is used when starting the
     * preview, switching cameras and rotating face landmarks.
     */
    public IDirectionListener directionListener = new IDirectionListener() {
        @Override
        public void onDirectionChanged(int direction) {
            cameraOrientation = direction;
        }
    };
    public int cameraOrientation;
    /**
     * Screen type taken from the intent and passed on to the gallery and follow-up screens.
     */
    public int type;
    /**
     * Set by takePicture and cleared once outputListener handles the photo; outputListener uses it
     * to tell a photo file from a video file.
     */
    public boolean captureInProgress = false;

    /**
     * Flips the recording flag on both the activity and the renderer; recordStart sets it and
     * recordShort or recordEnd flips it back, so start and stop calls must stay paired.
     */
    public static void toggleRecording(SoftenBeautyActivity activity) {
        activity.recording = !activity.recording;
        activity.renderer.recording = activity.recording;
    }

    /**
     * Runs on the background thread: detects faces in the frame, clears the overlay surface, then
     * writes the first face's landmarks into the renderer's beautyFrame, rotated for the given
     * rotation (0 to 3) and mirrored for the front camera.
     */
    public static void updateFaceOverlay(SoftenBeautyActivity activity, byte[] bytes, int width, int height, int rotation) {
        if (bytes != null) {
            activity.faceInfos = FaceDetectApi.faceDetectYUV(bytes, 1, width, height, rotation);
        }
        // 1: 前置摄像头
        boolean mirrorFlag = activity.cameraEngine.cameraId == 1;
        // The overlay is cleared to transparent on every frame; the valid-surface check and the
        // null canvas check skip frames where there is nothing to draw into.
        if (activity.overlapSurfaceView.getHolder().getSurface().isValid()) {
            Canvas canvas = activity.overlapSurfaceView.getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                activity.overlapSurfaceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }
        // update face landmarks
        SoftenRenderer faceFilter = activity.renderer;
        FaceInfo[] faceInfos = activity.faceInfos;
        SoftenBeautyFrame softenBeautyFrame = faceFilter.beautyFrame;
        // beautyFrame is null once onPause has released it, and then the landmark update is
        // skipped.
        if (softenBeautyFrame != null) {
            if (faceInfos != null && faceInfos.length != 0) {
                softenBeautyFrame.hasFace = true;
                // Only the first detected face is passed to the renderer; others are ignored.
                softenBeautyFrame.faceInfo = faceInfos[0];
                float[] tmpPoints = faceInfos[0].points;
                // With scale at 1.0, the multiplications in every branch leave the mapped
                // coordinates unchanged.
                float scale = 1.0f;
                // Front camera: for example, with rotation 1 and width 640, point (100, 200)
                // becomes (100, 440), because y is flipped across the width; landmarks must hold
                // at least as many values as points.
                if (mirrorFlag) {
                    switch (rotation) {
                        // Mirrored upright case: x and y are swapped with no flip, so (100, 200)
                        // becomes (200, 100).
                        case 0:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i + 1] = tmpPoints[i];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;
                        case 1:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = tmpPoints[i];
                                softenBeautyFrame.landmarks[i + 1] = width - tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;
                        case 2:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = height - tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i + 1] = width - tmpPoints[i];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;
                        case 3:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = height - tmpPoints[i];
                                softenBeautyFrame.landmarks[i + 1] = tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;
                        // Rotation values outside 0 to 3 leave the previous frame's landmarks in
                        // place while hasFace is still set true.
                        default:
                            break;
                    }
                } else {
                    // Back camera: for example, with rotation 0 and width 640, point (100, 200)
                    // becomes (200, 540), because x and y are swapped and the new y is flipped
                    // across the width.
                    switch (rotation) {
                        // With the back camera, rotation 1 needs no change, so points are copied
                        // as they are.
                        case 1:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = tmpPoints[i];
                                softenBeautyFrame.landmarks[i + 1] = tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;
                        case 0:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i + 1] = width - tmpPoints[i];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;

                        case 2:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = height - tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i + 1] = tmpPoints[i];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;
                        case 3:
                            for (int i = 0; i < tmpPoints.length; i += 2) {
                                softenBeautyFrame.landmarks[i] = height - tmpPoints[i];
                                softenBeautyFrame.landmarks[i + 1] = width - tmpPoints[i + 1];
                                softenBeautyFrame.landmarks[i] *= scale;
                                softenBeautyFrame.landmarks[i + 1] *= scale;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // With no face, the renderer is told there is none; the landmarks array keeps its
                // old values.
                softenBeautyFrame.hasFace = false;
                softenBeautyFrame.faceInfo = null;
            }
        }
    }

    /**
     * Moves the preview to the other camera through the engine, keeping the same SurfaceTexture
     * and the current orientation.
     */
    public void switchCamera(View view) {
        cameraEngine.switchCamera(renderer.surfaceTexture, cameraOrientation);
    }

    /**
     * Marks the tapped row as selected, redraws the list, and stores the face that onTypeSelected
     * later uses to choose the follow-up screen.
     */
    public void onFaceItemClick(BaseQuickAdapter adapter, View view, int position) {
        SelectBaseQuickAdapter faceAdapter = (SelectBaseQuickAdapter) adapter;
        faceAdapter.selectedPosition = position;
        faceAdapter.notifyDataSetChanged();
        selectedFace = (FaceBean) faceAdapter.getItem(position);
    }

    /**
     * Called on a worker thread from onTypeSelected; copies the captured file into a new image
     * file and registers it in the gallery with the preview size as its dimensions; the toast goes
     * through runOnUiThread because of that worker thread.
     */
    public void saveImage(String path) {
        File dest = FileUtil.createImageFile();
        FileUtil.copyFile(path, dest.getPath());
        savedPath = dest.getPath();
        FileUtil.insertToGallery(CommonUtils.getContext(), dest, dest.length(), this.previewWidth, this.previewHeight);
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "保存完成", Toast.LENGTH_LONG).show());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_soften_beauty;
    }

    @Override
    public void initData() {
        // Reads the launch extras; the setTip call below needs captureLayout, which initViews
        // assigns, so initViews must run first.
        canTakePicture = getIntent().getBooleanExtra("isCanTakePicture", false);
        type = getIntent().getIntExtra("type", 0);
        getIntent().getBooleanExtra("is_video", false);
        pageTitle = getIntent().getStringExtra("title");
        faceBeanList = getIntent().getParcelableArrayListExtra("faceBeanList");
        Bundle bundle = getIntent().getExtras();
        selectedFace = bundle != null ? (FaceBean) bundle.getParcelable("selectFaceBean") : null;
        HashMap params = new HashMap<>();
        if (selectedFace != null) {
            params.put("faceID", selectedFace.getFaceId());
            params.put("title", selectedFace.getTitle());
        }
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_camera", params);
        // Face types 2 to 5 clear the capture hint text.
        if (selectedFace != null && (selectedFace.getType() == 2
                || selectedFace.getType() == 3
                || selectedFace.getType() == 4
                || selectedFace.getType() == 5)) {
            captureLayout.setTip("");
        }

    }

    @Override
    public void initViews() {
        getSharedPreferences("soft_file", MODE_PRIVATE);
        // Dedicated thread that runs face detection for preview frames; its looper is quit in
        // onDestroy.
        HandlerThread handlerThread = new HandlerThread("handler-thread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        backgroundHandler = new Handler(looper);
        mainHandler = new MainHandler(this);
        accelerometer = new Accelerometer(this);
        accelerometer.directionListener = directionListener;
        cameraEngine = new CameraEngine(this);
        cameraEngine.openCameraCallback = openCameraCallback;
        glSurfaceView = findViewById(R.id.cameraPreview_surfaceView);
        // Needs an OpenGL ES 2 context; in when-dirty mode a frame is drawn only when
        // onFrameAvailable calls requestRender.
        glSurfaceView.setEGLContextClientVersion(2);
        renderer = new SoftenRenderer(this, mainHandler);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Taps focus the camera at the touch point relative to the view size; returning true
        // consumes the touch.
        glSurfaceView.setOnTouchListener((view, motionEvent) -> {
            if (cameraEngine != null) {
                cameraEngine.focusAt(motionEvent.getX(), motionEvent.getY(),
                        glSurfaceView.getMeasuredWidth(), glSurfaceView.getHeight());
            }
            return true;
        });
        overlapSurfaceView = findViewById(R.id.surfaceViewOverlap);
        // Transparent overlay drawn above the preview; updateFaceOverlay clears it on every frame.
        overlapSurfaceView.setZOrderOnTop(true);
        overlapSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The seek bar must be found and its listener set before radioGroup.check, because the
        // check fires levelListener, which calls setProgress on the bar.
        beautyIndex = 4;
        blurAmountBar = findViewById(R.id.blur_amount);
        blurAmountBar.setOnSeekBarChangeListener(seekBarListener);
        RadioGroup radioGroup = findViewById(R.id.level_selector);
        radioGroup.setOnCheckedChangeListener(levelListener);
        radioGroup.check(R.id.beauty_all);
        bottomBar = findViewById(R.id.bottom_bar);
        cameraSwitchView = findViewById(R.id.btn_camera_switch);
        cameraSwitchView.setOnClickListener(this::switchCamera);
        saveImgView = findViewById(R.id.save_img_view);
        videoPlayer = findViewById(R.id.local_path);
        // Receives each finished photo or video file and moves the handling onto the main thread
        // through mainHandler; captureInProgress decides between showing a still image (analytics
        // operaType "1") and playing the video on a loop ("2").
        renderer.outputListener = file -> mainHandler.post(() -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            HashMap params = new HashMap<>();
            // After a photo, the face list is shown only when the launch intent supplied a
            // non-empty list.
            if (captureInProgress && faceBeanList != null && faceBeanList.size() > 0) {
                updateFaceList();
            }
            if (captureInProgress) {
                params.put("operaType", "1");
                showSavedImage(file.getPath());
                captureInProgress = false;
            } else {
                params.put("operaType", "2");
                videoPlayer.setVisibility(View.VISIBLE);
                savedPath = file.getAbsolutePath();
                JZDataSource jzDataSource = new JZDataSource(savedPath, file.getName());
                jzDataSource.looping = true;
                videoPlayer.setUp(jzDataSource, 0);
                videoPlayer.startVideo();
            }
            if (selectedFace != null) {
                params.put("faceID", selectedFace.getFaceId());
                params.put("title", selectedFace.getTitle());
            }
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_photo_or_record", params);
            // recyclerView is set only by updateFaceList, so it stays null after a video when no
            // face list was ever shown.
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        captureLayout = findViewById(R.id.capture_layout);
        // 最长录制时间
        captureLayout.setDuration(15000);
        // 录制的最短时间
        captureLayout.setMinDuration(1000);
        // 图集图标
        captureLayout.leftIconRes = R.mipmap.icon_l_photos;
        // 美颜图标
        captureLayout.rightIconRes = R.mipmap.icon_l_beauty;
        captureLayout.leftIconView.setImageResource(R.mipmap.icon_l_photos);
        captureLayout.leftIconView.setVisibility(View.VISIBLE);
        // rightIconRes is assigned just above, so the icon is always shown here.
        if (captureLayout.rightIconRes != 0) {
            captureLayout.rightIconView.setImageResource(R.mipmap.icon_l_beauty);
            captureLayout.rightIconView.setVisibility(View.VISIBLE);
        } else {
            captureLayout.rightIconView.setVisibility(View.GONE);
        }

        // Opens the gallery screen with the face list, all launch extras, and this screen's type.
        captureLayout.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                HashMap params = new HashMap<>();
                if (selectedFace != null) {
                    params.put("faceID", selectedFace.getFaceId());
                    params.put("title", selectedFace.getTitle());
                }
                MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_gallery", params);
                Intent intent = new Intent(SoftenBeautyActivity.this, BeautyPictureActivity.class);
                intent.putParcelableArrayListExtra("faceBeanList", faceBeanList);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                // Placed after putExtras, so it replaces any "title" copied from the launch
                // extras.
                intent.putExtra("title", galleryTitle);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        // Toggles the beauty panel and its seek bar; the "long press to record" hint is hidden
        // while the panel is open and shown again when it closes.
        captureLayout.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                HashMap params = new HashMap<>();
                if (selectedFace != null) {
                    params.put("faceID", selectedFace.getFaceId());
                    params.put("title", selectedFace.getTitle());
                }
                MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_beauty", params);
                int visibility = bottomBar.getVisibility();
                if (visibility == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    captureLayout.setTip("");
                    blurAmountBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    captureLayout.setTip("长按拍摄视频");
                    blurAmountBar.setVisibility(View.GONE);
                }
            }
        });

        captureLayout.setTip("长按拍摄视频");// 显示文本
        TextView titleTv = findViewById(R.id.tv_title);// 显示标题
        titleTv.setText(getIntent().getStringExtra("title"));
        captureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void recordStart() {
                toggleRecording(SoftenBeautyActivity.this);
            }

            // 拍摄的最短时间、
            @Override
            public void recordShort(long time) {
                captureLayout.setTextWithAnimation(SoftenBeautyActivity.this.getResources().getString(R.string.record_time_too_short));
                toggleRecording(SoftenBeautyActivity.this);
            }

            @Override
            public boolean recordEnd(long time) {
                // Unlike recordStart and recordShort, the stop toggle is posted through
                // mainHandler, so it runs on the main thread after the current message.
                SoftenBeautyActivity.this.mainHandler.post(() -> toggleRecording(SoftenBeautyActivity.this));
                return true;
            }

            //拍照：显示生成图片的进度
            @Override
            public boolean takePicture() {
                // Puts the renderer in photo mode and sets captureInProgress so outputListener
                // treats its next file as a photo; the progress dialog stays up until
                // outputListener or the back button cancels it.
                renderer.videoMode = false;
                captureInProgress = true;
                SoftenBeautyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(SoftenBeautyActivity.this, null, "正在生成图片");
                    }
                });

                return true;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void recordZoom(float percent) {
                Log.i(TAG, "recordZoom");
            }
        });
        // Confirm button: returns, saves or forwards savedPath depending on how the screen was
        // opened and which face is selected; in every other case it resets the screen for a new
        // capture.
        captureLayout.setTypeLisenter(new TypeListener() {
            @Override
            public void onTypeSelected() {
                Log.d(TAG, "saveImgView=" + saveImgView.getVisibility());
                //判断图集是从哪里来的 是否是拍照的
                if (canTakePicture) {
                    Intent intent = new Intent();
                    intent.putExtra("SaveUrl", savedPath);
                    ConfigManager.getInstance().videoSwap = false;
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                boolean goBack = false;
                if (!TextUtils.isEmpty(savedPath)) {
                    // Kept in a local because the reset below sets savedPath to null, possibly
                    // before the save thread reads it.
                    String actualPath = savedPath;
                    if (selectedFace == null) {
                        //保存图片
                        new Thread(() -> saveImage(actualPath)).start();
                    } else {
                        // Videos are refused for face features; goBack stays false, so the screen
                        // is reset.
                        if (actualPath.endsWith(".mp4")) {
                            Toast.makeText(SoftenBeautyActivity.this, "格式不正确，请使用图片", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = null;
                            // Face type picks the follow-up screen; types with no case leave
                            // intent null, yet goBack still becomes true, so the screen keeps the
                            // result shown and is not reset.
                            switch (selectedFace.getType()) {
                                case 1:
                                    intent = new Intent(SoftenBeautyActivity.this, ImageFragmentActivity.class);
                                    intent.putExtra("fileType", 1);
                                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                    break;
                                case 3:
                                    intent = new Intent(SoftenBeautyActivity.this, IDPhotoActivity.class);
                                    break;
                                case 2:
                                case 4:
                                    intent = new Intent(SoftenBeautyActivity.this, SwapFaceActivity.class);
                                    break;
                                case 5:
                                    intent = new Intent(SoftenBeautyActivity.this, AgeGuessActivity.class);
                                    break;
                                case 6:
                                    intent = new Intent(SoftenBeautyActivity.this, TemplateMainActivity.class);
                                    break;
                                default:
                                    break;
                            }
                            if (intent != null) {
                                intent.putExtra("url", actualPath);
                                intent.putExtra("title", selectedFace.getTitle());
                                intent.putExtra("faceId", selectedFace.getFaceId());
                                intent.putExtra("type", type);
                                SoftenBeautyActivity.this.startActivity(intent);
                                SoftenBeautyActivity.this.finish();
                            }
                            goBack = true;
                        }
                    }
                }
                // Reached when nothing was captured, a video was refused, or the image was only
                // saved to the gallery: clears the selection, stops playback, hides the preview
                // image and resets the capture control.
                if (!goBack) {
                    //取消
                    selectedFace = null;
                    videoPlayer.setVisibility(View.GONE);
                    JZUtils.clearSavedProgress(SoftenBeautyActivity.this, null);
                    Jzvd.releaseAllVideos();
                    savedPath = null;
                    saveImgView.setVisibility(View.GONE);
                    captureLayout.reset();
                    if (faceIdListView != null) {
                        faceIdListView.recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            //取消按钮被按下
            @Override
            public void cancel() {
                // Same clean-up as the reset in onTypeSelected, except the capture control itself
                // is not reset here.
                selectedFace = null;
                videoPlayer.setVisibility(View.GONE);
                JZUtils.clearSavedProgress(SoftenBeautyActivity.this, null);
                Jzvd.releaseAllVideos();
                savedPath = null;
                saveImgView.setVisibility(View.GONE);
                if (faceIdListView != null) {
                    faceIdListView.recyclerView.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.iv_actionBar_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * Shows the face list under the captured photo; the list view is built once, and then each
     * call loads a filtered copy of faceBeanList, which must not be null.
     */
    public final void updateFaceList() {
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.recycler_view);
        }
        if (faceIdListView == null) {
            faceIdListView = new SelectFaceIdListView(recyclerView, SoftenBeautyActivity.this::onFaceItemClick);
        }
        // Removes types 7, 8 and 9 while looping over a second copy, so the list being changed is
        // never the one being iterated; for example, types [1, 7, 3] leave [1, 3].
        ArrayList<FaceBean> faceList = new ArrayList<>(faceBeanList);
        // 去掉类型为 7、8、9 的项
        for (FaceBean bean : new ArrayList<>(faceList)) {
            if (bean.getType() == 7 || bean.getType() == 8 || bean.getType() == 9) {
                faceList.remove(bean);
            }
        }
        faceIdListView.adapter.setNewData(faceList);
        faceIdListView.recyclerView.setAdapter(faceIdListView.adapter);
        faceIdListView.adapter.notifyDataSetChanged();
    }

    /**
     * Sets the preview frame's aspect ratio from the camera size and the display rotation; for
     * example, a 1280x720 preview gives 720/1280 = 0.5625 at rotation 0 or 270, and 1280/720 ≈
     * 1.78 at 90 or 180.
     */
    public final void updatePreviewAspect() {
        CameraEngine cameraEngine = this.cameraEngine;
        int previewWidth = cameraEngine.previewWidth;
        int previewHeight = cameraEngine.previewHeight;
        AspectFrameLayout aspectFrameLayout = findViewById(R.id.cameraPreview_afl);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0) {
            aspectFrameLayout.setAspectRatio((double) previewHeight / previewWidth);
        } else if (display.getRotation() == Surface.ROTATION_270) {
            aspectFrameLayout.setAspectRatio((double) previewHeight / previewWidth);
        } else {
            aspectFrameLayout.setAspectRatio((double) previewWidth / previewHeight);
        }
    }

    /**
     * Receives messages delivered through HandlerManager, where this activity is registered in
     * onCreate; codes 201 to 203 close the screen and all others are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 201:
            case 202:
            case 203:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Closes any progress dialog, then lets the video player handle the back press first, leaving
     * the screen only when the player does not consume it.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests every missing permission at once with request code 1; the answer arrives in
        // onRequestPermissionsResult.
        List<String> permissions = getMissingPermissions();
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
        }
        // Registration is undone in onDestroy; handleMessage receives messages through it.
        HandlerManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and drops the list view's references before the activity goes away.
        if (faceIdListView != null) {
            faceIdListView.recyclerView.setAdapter(null);
            faceIdListView.recyclerView = null;
            faceIdListView.adapter.setNewData(null);
            faceIdListView.adapter = null;
        }
        FaceDetectApi.faceDetectDestroy();
        // Clearing the weak reference makes MainHandler ignore any message still queued after
        // destruction.
        mainHandler.activityRef.clear();
        // Ends the detection thread and the renderer thread once the messages already due have
        // run.
        backgroundHandler.getLooper().quitSafely();
        renderer.renderHandler.getLooper().quitSafely();
        HWRecorderWrapper recorder = renderer.recorder;
        // 1: 正在录制, 2: 已停止
        if (recorder != null && renderer.recorderState == 1) {
            recorder.stopRecording();
            renderer.recorderState = 2;
            renderer.recording = false;
        }
        HandlerManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Each new camera frame asks the GL view for exactly one redraw, which matches the when-dirty
     * render mode set in initViews.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        glSurfaceView.requestRender();
    }

    /**
     * Closes the camera first so no new frames arrive, stops the accelerometer and drops queued
     * detection work, then queues the GL clean-up to run on the GL thread, where the texture and
     * framebuffer deletions have a current context.
     */
    @Override
    public void onPause() {
        super.onPause();
        cameraEngine.closeCamera();
        if (accelerometer.running) {
            accelerometer.running = false;
            accelerometer.sensorManager.unregisterListener(accelerometer.sensorEventListener);
        }
        backgroundHandler.removeCallbacksAndMessages(null);
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Releases the SurfaceTexture; onResume reopens the camera, and the preview then
                // needs a SurfaceTexture from the renderer again.
                SoftenRenderer renderer = SoftenBeautyActivity.this.renderer;
                SurfaceTexture surfaceTexture = renderer.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    renderer.surfaceTexture = null;
                }
                SoftenBeautyFrame beautyFrame = renderer.beautyFrame;
                if (beautyFrame != null) {
                    // The beauty handle is released while holding the frame's lock; -1 marks it as
                    // already released, so a second pause does not release it twice.
                    synchronized (beautyFrame) {
                        if (beautyFrame.handle >= 0) {
                            AwSoftenBeautyApi.release(beautyFrame.handle);
                        }
                        beautyFrame.handle = -1;
                        ((Buffer) beautyFrame.inputBuffer).clear();
                        beautyFrame.inputBuffer = null;
                        ((Buffer) beautyFrame.outputBuffer).clear();
                        beautyFrame.outputBuffer = null;
                        Log.d("BeautyFrame", "AwSoftenBeautyApi destroy success");
                    }
                    renderer.beautyFrame = null;
                }
                // -1 marks a texture that is already deleted, so it is deleted only once.
                int textureId = renderer.textureId;
                if (textureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    renderer.textureId = -1;
                }
                GLES20.glDeleteFramebuffers(1, renderer.frameBuffers, 0);
                GLES20.glDeleteTextures(1, renderer.frameBufferTextures, 0);
                for (int i = 0; i < renderer.frameBufferTextures.length; i++) {
                    renderer.frameBufferTextures[i] = 0;
                    renderer.frameBuffers[i] = 0;
                }
                renderer.released = true;
                renderer.renderHandler.removeCallbacksAndMessages(null);
                ByteBuffer pixelBuffer = renderer.pixelBuffer;
                if (pixelBuffer != null) {
                    ((Buffer) pixelBuffer).clear();
                    renderer.pixelBuffer = null;
                }
            }
        });
        glSurfaceView.onPause();
        JZUtils.clearSavedProgress(SoftenBeautyActivity.this, null);
        Jzvd.releaseAllVideos();
    }

    /**
     * Rechecks all three permissions rather than reading grantResults; if any is still missing, it
     * explains and opens the app settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> missingPermissions = getMissingPermissions();
        if (missingPermissions.size() > 0) {
            Toast.makeText(this, "Camera permission is needed to run this application", Toast.LENGTH_LONG).show();
            PermissionUtil.openAppSettings(this);
        }
    }

    /**
     * Restarts rendering, opens the camera only if CAMERA is granted, resumes the accelerometer
     * from direction 0, and re-applies the stored beauty level for the current index.
     */
    @Override
    public void onResume() {
        super.onResume();
        glSurfaceView.onResume();
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // 有相机权限时才打开相机
        if (hasPermission) {
            cameraEngine.openCamera();
        }
        if (!accelerometer.running) {
            accelerometer.running = true;
            accelerometer.direction = 0;
            accelerometer.sensorManager.registerListener(accelerometer.sensorEventListener,
                    accelerometer.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("soft_file", MODE_PRIVATE);
        float defaultAmount = 0.60f;
        // With nothing stored, 0.6 is used; on a bar whose maximum is 100, that becomes progress
        // 60.
        float amount = sharedPreferences.getFloat(BEAUTY_KEYS[beautyIndex], defaultAmount);
        blurAmountBar.setProgress((int) (amount * blurAmountBar.getMax()));
        renderer.setBeautyLevel(beautyIndex, amount);
        // For the combined index, levels 0 to 3 are also set to the same amount, matching what
        // seekBarListener does for index 4.
        if (beautyIndex == 4) {
            for (int i = 0; i < 4; i++) {
                renderer.setBeautyLevel(i, amount);
            }
        }
    }

    /**
     * Leaving the screen clears the recording flag on both the activity and the renderer.
     */
    @Override
    public void onStop() {
        super.onStop();
        recording = false;
        renderer.recording = recording;

    }

    /**
     * Shows a captured image and records its path, which the confirm button then uses.
     */
    public void showSavedImage(String url) {
        savedPath = url;
        Bitmap bitmap = ImgUtils.decodeBitmap(url);
        saveImgView.setImageBitmap(bitmap);
        saveImgView.setVisibility(View.VISIBLE);
    }

    /**
     * Handler on the thread that creates it (the UI thread in initViews) for messages from the
     * renderer; it holds the activity only weakly and ignores messages once the activity is gone.
     */
    public static class MainHandler extends Handler {
        public WeakReference<SoftenBeautyActivity> activityRef;

        public MainHandler(SoftenBeautyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            SoftenBeautyActivity activity = activityRef.get();
            if (activity == null) {
                Log.w("", "CameraHandler.handleMessage: activity is null");
                return;
            }
            switch (what) {
                // The renderer's SurfaceTexture is ready: frames from it trigger onFrameAvailable,
                // and the preview is started with the same steps as openCameraCallback.
                case 0:
                    SurfaceTexture st = (SurfaceTexture) msg.obj;
                    if (st != null) {
                        st.setOnFrameAvailableListener(activity);
                        if (activity.renderer.preferredPreviewSize > 0) {
                            activity.cameraEngine.preferredPreviewSize = activity.renderer.preferredPreviewSize;
                        }
                        activity.cameraEngine.startPreview(st, activity.cameraOrientation, activity.frameCallback);
                        if (activity.cameraEngine.previewWidth > 0 && activity.cameraEngine.previewHeight > 0) {
                            activity.updatePreviewAspect();
                            activity.renderer.setPreviewSize(activity.cameraEngine.previewWidth,
                                    activity.cameraEngine.previewHeight);
                        }
                    }
                    break;
                // A saved image path: decoded and shown in the same way as showSavedImage.
                case 1:
                    String url = (String) msg.obj;
                    activity.savedPath = url;
                    Bitmap bitmap = ImgUtils.decodeBitmap(url);
                    activity.saveImgView.setImageBitmap(bitmap);
                    activity.saveImgView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    break;
                default:
                    // Any code other than 0, 1 or 2 is treated as a programming error and throws.
                    throw new RuntimeException("unknown msg " + what);
            }
        }
    }

    /**
     * Lists which of storage, camera and audio permissions are not yet granted; the list is empty
     * when all are granted.
     */
    public final List<String> getMissingPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        return permissions;
    }

}
