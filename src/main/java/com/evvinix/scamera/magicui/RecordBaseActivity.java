/*
 * Base screen for a camera effect picker. It lays out a GL camera preview with a five-column
 * template list below it and asks for storage, camera and audio permissions. A chosen template is
 * opened if it is on disk, unlocked through an ad, or downloaded. Download callbacks store
 * progress and the local path on the adapter item, then hand the UI work to mainHandler by message
 * code. The capture layout drives the record and picture hooks, which log analytics events and
 * call the abstract methods that subclasses implement.
 */
package com.evvinix.scamera.magicui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevel.android.p1.common.log.LOG;
import com.lcw.library.imagepicker.utils.PermissionUtil;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.ad.AdSlots;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.listener.TypeListener;
import com.evvinix.scamera.magicui.adapter.TempImageAdapter;
import com.evvinix.scamera.magicui.animal.AniFaceActivity;
import com.evvinix.scamera.view.CaptureLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each download started here passes this activity as the DownloadManager listener, so onProgress,
 * onDownloadComplete and onDownloadError receive reports for those URLs.
 */
public abstract class RecordBaseActivity extends BaseActivity implements DownloadManager.OnDownloadListener {


    public static String TAG = AniFaceActivity.class.getSimpleName();
    public static int REQUEST_PERMISSION_CODE = 1;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public TempImageAdapter adapter;

    /**
     * Row last chosen through onItemClick. The download paths and handleMessage code 200 store it
     * in urlPositions as the row to refresh.
     */
    public int selectedPosition;
    /**
     * Time in milliseconds of the last accepted click, used by the 1200 ms debounce in
     * onItemClick.
     */
    public long lastClickTime;
    public String title;
    public TemplateBean selectedTemplate;
    public String faceId;
    public ImageView moreButton;
    public RelativeLayout.LayoutParams recyclerLayoutParams;
    public ImageView switchButton;
    public CaptureLayout captureLayout;
    public GLSurfaceView surfaceView;
    public String pendingPath;
    /**
     * True after a picture is taken and false after a recording starts or the screen resumes.
     * openSaveActivity passes it on as takePicturing.
     */
    public boolean takingPicture;
    /**
     * Set when onCreate had to request permissions. onResume then calls onPermissionsGranted once
     * none are missing.
     */
    public boolean waitingPermission = false;
    /**
     * Maps a template URL to its adapter row. It is filled before each download, read by the
     * download callbacks and by message code 3, and cleared in onDestroy. A URL with no entry
     * makes those callbacks do nothing.
     */
    public Map<String, Integer> urlPositions = new HashMap<>();
    public CommonViewModel viewModel;
    /**
     * Height in pixels given to the collapsed template list. The 100 here is replaced in initViews
     * by a value of at least 100dp converted to pixels.
     */
    public int minHeight = 100;
    /**
     * Runs download results on the looper of the thread that built the activity, normally the main
     * thread, whatever thread DownloadManager reports from. Code 3 refreshes a row's progress,
     * code 4 opens a downloaded template and code 5 shows an error toast.
     */
    public Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Messages that arrive after the activity has started finishing are dropped, so no
            // adapter or toast work runs on a closing screen.
            if (isFinishing() || isDestroyed()) {
                return false;
            }
            switch (msg.what) {
                case 3: {
                    TemplateBean templateBean = (TemplateBean) msg.obj;
                    // The row is looked up again from the URL here. If onDestroy has already
                    // cleared the map, the refresh is skipped.
                    Integer position = urlPositions.get(templateBean.getUrl());
                    if (position != null) {
                        adapter.notifyItemChanged(position);
                    }
                    break;
                }
                case 4: {
                    TemplateBean templateBean = (TemplateBean) msg.obj;
                    openTemplate(templateBean.getLocalPath(), templateBean, true);
                    break;
                }
                case 5: {
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(RecordBaseActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * A new event parameter map holding the common parameters.
     */
    public static HashMap<String, String> createEventParams() {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.addCommonParams(params);
        return params;
    }

    /**
     * Called from onResume when onCreate had requested permissions and none are missing any more.
     */
    public abstract void onPermissionsGranted();

    /**
     * Called from the capture layout's recordStart after the record analytics event is sent.
     */
    public abstract void onRecordStart();

    /**
     * Called when a recording is too short, and also posted through mainHandler when a recording
     * ends.
     */
    public abstract void onRecordStop();

    /**
     * Receives a local template path. Templates already on disk arrive as (path, null, false), and
     * a template that just finished downloading arrives as (path, its bean, true).
     */
    public abstract void openTemplate(String faceId, TemplateBean templateBean, boolean local);


    @Override
    public int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    public void initData() {
        // faceId comes from the launching intent. It is reused in every analytics event here and
        // picks the ad slot in unlockTemplate.
        faceId = getIntent().getStringExtra("faceId");
        HashMap<String, String> params = createEventParams();
        params.put("faceID", faceId);
        params.put("title", title);
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_video_show", params);
        viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        // The observer is bound to this activity's lifecycle, so template lists are delivered only
        // while it is active.
        viewModel.templatesLiveData.observe(this, this::onTemplatesLoaded);
    }

    /**
     * Selects the first template as if it were clicked, but skips the click debounce and the tip
     * change. It opens the template if it is on disk, unlocks it when costType is 1 and downloads
     * it when costType is 0; any other costType only highlights the row. An empty list skips
     * selection and is simply handed to the adapter.
     */
    public void onTemplatesLoaded(List<TemplateBean> data) {
        if (data.size() > 0) {
            adapter.selectedPosition = 0;
            adapter.notifyDataSetChanged();
            selectedTemplate = data.get(0);
            if (selectedTemplate != null) {
                if (selectedTemplate.getLocalExist()) {
                    // 打开动画效果
                    openTemplate(selectedTemplate.getLocalPath(), null, false);
                } else if (selectedTemplate.getCostType() == 1) {
                    unlockTemplate();
                } else if (selectedTemplate.getCostType() == 0) {
                    // 触发下载
                    // The URL to row mapping is what lets onProgress find the row to refresh.
                    // Without it, progress for this download is ignored.
                    urlPositions.put(selectedTemplate.getUrl(), selectedPosition);
                    DownloadManager.getInstance().download(selectedTemplate.getUrl(), selectedTemplate.getTitle(), RecordBaseActivity.this);
                }
            }
        }
        adapter.templates = data;
        adapter.setTemplates(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        moreButton = findViewById(R.id.more_temp);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(getColor(R.color.haft_transparent));
        // With no item animator, each progress update from notifyItemChanged redraws its row
        // without the default change animation.
        recyclerView.setItemAnimator(null);
        title = getIntent().getStringExtra("title");
        adapter = new TempImageAdapter(null, title);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanCount(5);
        }
        surfaceView = findViewById(R.id.surfaceView);
        // Sets up an OpenGL ES 2 context with 8-bit red, green and blue, no alpha, a 24-bit depth
        // buffer and an 8-bit stencil buffer. The RGB_888 surface format matches this.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setBackground(null);
        surfaceView.setEGLConfigChooser(8, 8, 8, 0, 24, 8);
        surfaceView.getHolder().setFormat(PixelFormat.RGB_888);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = UIUtils.getScreenHeight(this);
        // 窄的那边和设备宽度一致
        int previewHeight = screenWidth * 1280 / 720;
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, previewHeight);
        // 相机的预览用固定尺寸
        surfaceView.setLayoutParams(previewLayoutParams);
        switchButton = findViewById(R.id.btn_camera_switch);


        recyclerLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // 至少有100dp的空间
        minHeight = UIUtils.dip2px(this, 100);
        // Example: a 2340 px tall screen with a 1920 px preview leaves 420 px. At density 3, 100dp
        // is 300 px, so the list gets the full 420 px. If less than 300 px remained, the list
        // would keep 300 px.
        int recyclerViewRemainHeight = screenHeight - previewHeight;
        if (recyclerViewRemainHeight > minHeight) {
            // 剩余的空间全部给滚动列表
            minHeight = recyclerViewRemainHeight;
        }
        recyclerLayoutParams.height = minHeight;
        moreButton.setOnClickListener(v -> {
            // Expands the list to a third of the screen height, computed in dp and converted back
            // to pixels.
            recyclerLayoutParams.height = UIUtils.dip2px(RecordBaseActivity.this, UIUtils.getScreenHeightDp(RecordBaseActivity.this) / 3f);
            recyclerView.setLayoutParams(recyclerLayoutParams);
            recyclerView.setBackgroundColor(getColor(R.color.haft_transparent));
        });
        // Any touch on the preview collapses the list back to minHeight. Returning false leaves
        // the touch unconsumed so the view can still handle it.
        surfaceView.setOnTouchListener((v, event) -> {
            recyclerLayoutParams.height = minHeight;
            recyclerView.setLayoutParams(recyclerLayoutParams);
            recyclerView.setBackgroundColor(getColor(R.color.haft_transparent));
            return false;
        });
        findViewById(R.id.iv_actionBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reached through HandlerManager after registration in onCreate. Code 200 starts the download
     * of the selected template, first recording its row in urlPositions so progress reaches that
     * row.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200: {
                // 200：下载当前选中的模板
                if (selectedTemplate != null && selectedPosition >= 0) {
                    urlPositions.put(selectedTemplate.getUrl(), selectedPosition);
                    DownloadManager.getInstance().startDownload(selectedTemplate.getUrl(), selectedTemplate.getTitle(), RecordBaseActivity.this, false);
                }
            }
            break;
        }
    }


    /**
     * Asks for missing permissions once with REQUEST_PERMISSION_CODE. The flag makes onResume call
     * onPermissionsGranted once everything is held.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> permissions = getMissingPermissions();
        if (permissions.size() > 0) {
            waitingPermission = true;
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSION_CODE);
        }
        // Registration routes messages to handleMessage. It is paired with unregister in
        // onDestroy.
        HandlerManager.getInstance().register(this);
    }


    /**
     * Reuses this activity's own launching intent, so its extras such as faceId and title go to
     * CameraSaveActivity along with the saved path, the picture flag and the template title as
     * temp_id. This also changes the intent that getIntent returns here afterwards.
     */
    public void openSaveActivity(String path) {
        Intent intent = getIntent();
        intent.setClass(RecordBaseActivity.this, CameraSaveActivity.class);
        intent.putExtra("save_url", path);
        intent.putExtra("takePicturing", takingPicture);
        if (selectedTemplate != null) {
            intent.putExtra("temp_id", selectedTemplate.getTitle());
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the map cleared, any late progress or completion callback for a pending download
        // finds no row and does nothing.
        urlPositions.clear();
        HandlerManager.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks all three permissions whatever the grant results say. If any is still missing,
        // it shows a toast and opens the app settings, and returning from there re-checks in
        // onResume.
        List<String> lackedPermission = getMissingPermissions();
        if (lackedPermission.size() > 0) {
            // 权限被用户禁止了
            Toast.makeText(this, "Camera permission is needed to run this application", Toast.LENGTH_LONG).show();
            PermissionUtil.openAppSettings(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPermissionsGranted runs only when onCreate had requested permissions. If all were held
        // from the start, subclasses get no call from here.
        List<String> lackedPermission = getMissingPermissions();
        if (lackedPermission.size() == 0) {
            if (waitingPermission) {
                onPermissionsGranted();
            }
        }
        // Resets the capture control and the picture flag each time the screen comes back, for
        // example after returning from CameraSaveActivity.
        if (captureLayout != null) {
            captureLayout.reset();
        }
        takingPicture = false;
    }


    /**
     * Returns the missing permissions in a fixed order: storage, camera, audio. An empty list
     * means all three are granted.
     */
    public final List<String> getMissingPermissions() {
        List<String> requestPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        return requestPermissions;
    }

    public void initCaptureView() {
        captureLayout = findViewById(R.id.capture_layout);
        // Limits are given in milliseconds: 15 000 maximum and 1 000 minimum.
        captureLayout.setDuration(15 * 1000);
        captureLayout.setMinDuration(1000);
        // Default tip, which onItemClick also restores.
        captureLayout.setTip("长按拍摄视频");
        captureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void recordZoom(float zoom) {

                Log.i(TAG, "recordZoom");
            }

            @Override
            public void recordShort(long recordTime) {
                captureLayout.setTextWithAnimation(getResources().getString(R.string.record_time_too_short));
                onRecordStop();
            }

            @Override
            public void recordStart() {
                // A recording clears the picture flag before logging, so openSaveActivity later
                // reports takePicturing as false.
                takingPicture = false;
                HashMap<String, String> eventParams = createEventParams();
                eventParams.put("faceID", faceId);
                eventParams.put("title", title);
                // operaType "2" marks a recording. The picture path below sends "1".
                eventParams.put("operaType", "2");
                if (selectedTemplate != null) {
                    eventParams.put("categoryID", selectedTemplate.getCategory());
                    eventParams.put("templateId", selectedTemplate.getTitle());
                }
                MobclickAgent.onEvent(CommonUtils.getContext(), "eID_video_show_photo_or_record", eventParams);
                onRecordStart();
            }

            @Override
            public boolean recordEnd(long recordTime) {
                // onRecordStop is posted to mainHandler instead of called directly, so it runs on
                // that handler's thread after this callback returns.
                mainHandler.post(() -> onRecordStop());
                return false;
            }

            @Override
            public boolean takePicture() {
                // The flag and the event with operaType 1 are handled on the UI thread. The method
                // returns false at once without waiting for them.
                RecordBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markTakingPicture();
                        HashMap<String, String> eventParams = new HashMap<>();
                        EventTrackUtils.addCommonParams(eventParams);
                        eventParams.put("faceID", faceId);
                        eventParams.put("title", title);
                        eventParams.put("operaType", "1");
                        if (selectedTemplate != null) {
                            eventParams.put("categoryID", selectedTemplate.getCategory());
                            eventParams.put("templateId", selectedTemplate.getTitle());
                        }
                        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_video_show_photo_or_record", eventParams);
                    }
                });
                return false;
            }

            @Override
            public void onStart() {

            }
        });
        //取消按钮
        captureLayout.setTypeLisenter(new TypeListener() {

            @Override
            public void onTypeSelected() {
                // Both type callbacks show the camera switch button again and drop any pending
                // path.
                switchButton.setVisibility(View.VISIBLE);
                pendingPath = null;
            }

            @Override
            public void cancel() {
                switchButton.setVisibility(View.VISIBLE);
                pendingPath = null;
            }
        });
    }

    public void markTakingPicture() {
        takingPicture = true;
    }

    /**
     * Ignores clicks that come within 1200 ms of the last accepted one. Example: after a click
     * accepted at t=1000, a click at 1800 is dropped without updating lastClickTime, so a click at
     * 2300 (1300 ms later) is accepted.
     */
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (System.currentTimeMillis() - lastClickTime < 1200) {
            LOG.d(TAG, "clickTime too quick");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        selectedPosition = position;
        this.adapter.selectedPosition = position;
        this.adapter.notifyDataSetChanged();
        // Reads the template from the adapter's data list at the clicked row, then acts on it:
        // open if on disk, ad unlock for costType 1, download for costType 0.
        selectedTemplate = this.adapter.data.get(position);
        if (selectedTemplate != null) {
            if (!selectedTemplate.getLocalExist()) {
                if (selectedTemplate.getCostType() == 1) {
                    // 需要看广告解锁
                    this.unlockTemplate();
                } else if (selectedTemplate.getCostType() == 0) {
                    urlPositions.put(selectedTemplate.getUrl(), selectedPosition);
                    DownloadManager.getInstance().download(selectedTemplate.getUrl(), selectedTemplate.getTitle(), RecordBaseActivity.this);
                }
            } else {
                // 打开动画效果
                openTemplate(selectedTemplate.getLocalPath(), null, false);
            }
            // For the magic_effects category the tip changes for 2000 ms, then a Runnable posted
            // on mainHandler restores the default tip. Other categories get the default tip at
            // once.
            if ("magic_effects".equals(selectedTemplate.getCategory())) {
                captureLayout.setTip("张嘴有惊喜");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureLayout.setTip("长按拍摄视频");
                    }
                }, 2000);
            } else {
                captureLayout.setTip("长按拍摄视频");
            }
        }
    }

    /**
     * Logs the unlock event with the current template, then loads a full-screen ad for the slot
     * that AdSlots maps from faceId.
     */
    public final void unlockTemplate() {
        // 跳广告
        HashMap<String, String> eventParams = createEventParams();
        eventParams.put("faceID", faceId);
        eventParams.put("title", title);
        if (selectedTemplate != null) {
            eventParams.put("categoryID", selectedTemplate.getCategory());
            eventParams.put("templateId", selectedTemplate.getTitle());
        }
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_video_show_t_unlock", eventParams);
        loadFullScreenAd(AdSlots.getSlotId(faceId));
    }

    /**
     * Stores the downloaded path on the adapter item at the mapped row and posts code 4, whose
     * handler passes it to openTemplate as (path, bean, true). Unknown URLs and null items are
     * ignored.
     */
    @Override
    public void onDownloadComplete(String localPath, String url) {
        Integer position = urlPositions.get(url);
        if (position != null) {
            TemplateBean templateBean = adapter.getItem(position);
            if (templateBean != null) {
                templateBean.setLocalPath(localPath);
                Message msg = mainHandler.obtainMessage();
                msg.what = 4;
                msg.obj = templateBean;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Stores the percentage on the mapped item and posts code 3, which refreshes only that row.
     */
    @Override
    public void onProgress(int progress, String url) {
        Integer position = urlPositions.get(url);
        if (position != null) {
            TemplateBean templateBean = adapter.getItem(position);
            if (templateBean != null) {
                templateBean.setDwlProgress(progress);
                Message msg = mainHandler.obtainMessage();
                msg.what = 3;
                msg.obj = templateBean;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Forwards the error text to code 5 for a long toast on the handler's thread. No row or
     * template state is changed.
     */
    @Override
    public void onDownloadError(String msg) {
        Message mainMsg = mainHandler.obtainMessage();
        mainMsg.what = 5;
        mainMsg.obj = msg;
        mainHandler.sendMessage(mainMsg);
    }


}
