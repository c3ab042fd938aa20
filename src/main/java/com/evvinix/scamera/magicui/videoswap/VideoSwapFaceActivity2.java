/*
 * Plays a template video, takes one face photo from a picker, runs a face-swap compose over the
 * template through VideoSwapManager, then plays the result and can copy it into the gallery.
 * initViews binds the views and click handlers, and initData reads the intent extras, starts the
 * SDK and preview playback, relying on the players and ad container that initViews bound. A picked
 * photo comes back through onActivityResult, which checks it for a face and starts the compose.
 * The manager then reports through onProgress, onSuccessEnd or onFailEnd, off the UI thread, so
 * each hands its view work to runOnUiThread. composeState is shared by the save, photo-selection
 * and back handlers to decide whether a result exists and whether it was saved.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.faceswap.video.VideoSwapManager;
import com.aiworks.android.util.FaceInfo;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.ad.AdSlots;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.AlertDialogUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.magicui.ImagePicker;
import com.evvinix.scamera.util.GlideLoader;
import com.evvinix.scamera.view.SizeAwareJzvdStd;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class VideoSwapFaceActivity2 extends BaseActivity implements VideoSwapManager.IVideoComposeListener, SizeAwareJzvdStd.VideoSizeChangeImpl {

    public static final String TAG = VideoSwapFaceActivity2.class.getSimpleName();

    /**
     * Created in initData with this activity as its compose listener; cancelled and destroyed in
     * onDestroy, so no callbacks are expected after that.
     */
    public VideoSwapManager videoSwapManager;
    public SizeAwareJzvdStd videoPlayer;
    /**
     * Template address from the "url" extra; besides playback, its text after the last slash
     * becomes the analytics templateId, e.g. ".../abc.mp4" gives "abc.mp4", and with no slash
     * lastIndexOf returns -1 so the whole string is used.
     */
    public String videoUrl;
    public Uri videoUri;
    /**
     * Last decoded face photo; it is handed to the manager for composing and recycled in
     * onDestroy.
     */
    public Bitmap faceBitmap;
    public FrameLayout bannerAdLayout;
    public TextView selectImgText;
    public LinearLayout doingLayout;
    public ProgressBar progressBar;
    public TextView saveButton;
    public TextView changeTempButton;
    public View saveLayout;
    public TextView progressText;
    public ImageView backButton;
    public String faceId;
    /**
     * From the "costType" extra, default 0; only the value 1 makes a new compose also load a
     * full-screen ad for the faceId slot.
     */
    public int costType;

    /**
     * Set from the manager's cache file on success, then repointed to the gallery copy by the save
     * thread, so a later discard deletes whichever file it names at that moment.
     */
    public String resultVideoPath;
    /**
     * Paths returned by the picker; only the first is used, since the picker is limited to one
     * item.
     */
    public List<String> selectedItems;
    /**
     * Compose state: -1 means no result yet (initial, a new face was accepted, or the result was
     * discarded), 1 means a result is ready and unsaved, 2 means it has been saved. The save guard
     * and both discard dialogs key off these values.
     */
    public int composeState = -1;

    /**
     * Zero until the first size callback, which is why onVideoSizeChanged treats zero as "not
     * measured yet"; both values are passed to the gallery insert on save.
     */
    public int videoWidth;
    public int videoHeight;
    @Override
    public void handleMessage(Message msg) {
        // This activity is registered with HandlerManager in onCreate; messages do nothing beyond
        // this lifecycle guard.
        if (isFinishing() || isDestroyed()) {
            return;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_swap2;
    }

    @Override
    public void initData() {
        videoUrl = getIntent().getStringExtra("url");
        // The "url" extra has to be present, because Uri.parse throws on null.
        videoUri = Uri.parse(videoUrl);
        faceId = getIntent().getStringExtra("faceId");
        costType = getIntent().getIntExtra("costType", 0);
        videoSwapManager = new VideoSwapManager(this);
        videoSwapManager.setComposeListener(this);
        // The completion callback only logs, and compose is not started until a photo is picked.
        videoSwapManager.initSDK(this, () -> Log.d(TAG, "initOver"));

        //广告加载
        loadNativeExpressAd(bannerAdLayout, "camera_face_video_result_native");



        // Stops any other player before this one takes the template, so two videos never play at
        // once.
        Jzvd.releaseAllVideos();
        //配置内部player
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        JZDataSource jzDataSource = new JZDataSource(videoUrl);
        //设置视频变化回调
        videoPlayer.setVideoSizeChange(this);
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
        videoPlayer.startVideoAfterPreloading();

    }

    @Override
    public void initViews() {
        videoPlayer = findViewById(R.id.local_path);
        bannerAdLayout = findViewById(R.id.banner_ad);
        selectImgText = findViewById(R.id.select_img);
        doingLayout = findViewById(R.id.doing_layout);
        progressBar = findViewById(R.id.pb_loading);
        saveButton = findViewById(R.id.btnSave);
        changeTempButton = findViewById(R.id.btnChangeTemp);
        saveLayout = findViewById(R.id.save_layout);
        progressText = findViewById(R.id.tv_pd_loading);
        backButton = findViewById(R.id.iv_actionBar_back);

        loadNativeExpressAd(bannerAdLayout, "camera_template_preview_native");
        selectImgText.setOnClickListener(this::onSelectPicClick);
        saveButton.setOnClickListener((view) -> {
            // A result already saved is not copied a second time.
            if(composeState == 2) {
                return;
            }
            // The copy and gallery insert run off the UI thread. composeState becomes 2 only after
            // both finish, so the button is disabled below until the next result to block taps
            // made while the copy is still running.
            new Thread(new Runnable() {
                public void run() {
                    File file = FileUtil.createSaveFile();
                    FileUtil.copyFile(resultVideoPath, file.getPath());
                    resultVideoPath = file.getPath();
                    // The gallery entry gets the stored video size, not the scaled on-screen
                    // player size.
                    FileUtil.saveVideoToGallery(CommonUtils.getContext(), file, file.length(),
                            videoWidth, videoHeight);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "保存完成", Toast.LENGTH_LONG).show();
                        }
                    });
                    composeState = 2;
                }
            }).start();
            // These run right after the thread is started, while the copy may still be in
            // progress.
            saveButton.setText("已保存");
            saveButton.setEnabled(false);
            HashMap<String, String> map = new HashMap<>();
            EventTrackUtils.addCommonParams(map);
            map.put("faceID", "ai_change_face");
            map.put("title", "视频变脸");
            map.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_video_face_result_save", map);
        });
        // Calls the base back handling directly, so leaving to pick another template skips the
        // discard dialog even when an unsaved result exists.
        changeTempButton.setOnClickListener((view) -> {
            setResult(RESULT_OK);
            VideoSwapFaceActivity2.super.onBackPressed();
        });

        backButton.setOnClickListener((view) -> {
            onBackPressed();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        HandlerManager.getInstance().register(this);

        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.addCommonParams(map);
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_video_face_change", map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(faceBitmap != null) {
            faceBitmap.recycle();
        }
        // The compose is cancelled before the manager is destroyed, so leaving mid-compose stops
        // the work first.
        videoSwapManager.cancelCompose();
        videoSwapManager.destroy();
        Jzvd.releaseAllVideos();
        HandlerManager.getInstance().unregister(this);
    }

    @Override
    public void onGetThum(Bitmap img) {

    }

    /**
     * Runs on the compose thread. The text rounds and the bar truncates: progress 42.6 shows "43%"
     * while the bar gets 42, because (progress / 100) * 100 is just progress.
     */
    @Override
    public void onProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(0);
                String result = numberFormat.format((progress / 100) * 100) + "%";

                progressText.setText(getString(R.string.developer_doing) + result);
                progressBar.setProgress((int) progress);
            }
        });
    }

    @Override
    public void onCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "canceled", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccessEnd() {
        // The analytics event is sent on the callback thread, and only the view and state changes
        // are moved to the UI thread.
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.addCommonParams(map);
        map.put("faceID", "ai_change_face");
        map.put("title", "视频变脸");
        map.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
        map.put("needUnlock", "1");
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_video_face_result", map);

        runOnUiThread(new Runnable() {
            public void run() {
                resultVideoPath = videoSwapManager.getCacheVideoName();
                saveButton.setText(R.string.scamera_save);
                saveButton.setEnabled(true);
                saveLayout.setVisibility(View.VISIBLE);
                // The player is reset before the result file is set up, so the template preview
                // stops and the same view plays the composed video.
                videoPlayer.reset();
                videoPlayer.setUp(new JZDataSource(resultVideoPath, "结果"), Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                videoPlayer.startVideo();

                doingLayout.setVisibility(View.GONE);
                // Set last, after the save controls are enabled, so save and the discard dialogs
                // only see state 1 once the result is actually showing.
                composeState = 1;
            }
        });
    }

    @Override
    public void onFailEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doingLayout.setVisibility(View.GONE);
                selectImgText.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the picker start in onSelectPicClick; other results are ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                selectedItems = data.getStringArrayListExtra("selectItems");
            } else {
                Toast.makeText(this, "视频异常", Toast.LENGTH_LONG).show();
            }
            // With null data the toast shows, but this check still runs against whatever
            // selectedItems held from an earlier pick.
            if (selectedItems != null && selectedItems.size() > 0) {
                faceBitmap = ImgUtils.decodeBitmap(selectedItems.get(0));
                if (faceBitmap != null) {
                    // A null array and an empty array are both treated as no usable face, and the
                    // compose is not started.
                    FaceInfo[] faceInfos = FaceDetectApi.faceDetectBitmap(faceBitmap, 4, 0);
                    if(faceInfos == null) {
                        Toast.makeText(this, "换脸失败，请选择清晰的人物照片！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d(TAG, "count =" + faceInfos.length);
                    if(faceInfos.length == 0) {
                        Toast.makeText(this, "换脸失败，请选择清晰的人物照片！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // composeState is reset only once a face is found, so a rejected photo keeps
                    // the shown result's state.
                    composeState = -1;
                    videoSwapManager.setPeople(faceBitmap);

                    selectImgText.setVisibility(View.GONE);
                    doingLayout.setVisibility(View.VISIBLE);

                    videoUri = Uri.parse(videoUrl);
                    // Face detection state is reset and the video source set before
                    // startVideoCompose, so each new face is composed over the template from its
                    // own detection pass.
                    videoSwapManager.resetFaceDetect();
                    videoSwapManager.setVideoUri(videoUri);
                    videoSwapManager.startVideoCompose();
                    selectImgText.setVisibility(View.GONE);
                    doingLayout.setVisibility(View.VISIBLE);
                    saveLayout.setVisibility(View.GONE);

                    // The ad is requested after compose has started, so it loads while composing
                    // runs.
                    if(costType == 1) {
                        loadFullScreenAd(AdSlots.getSlotId(faceId));
                    }

                }
            }
        }
    }

    public void onSelectPicClick(View view) {
        // Only an unsaved result (state 1) asks first; with no result, or a saved one, the picker
        // opens directly.
        if(composeState == 1) {
            AlertDialogUtils.showDialog(this, "客官，是否放弃已生成视频",
                    "继续", "返回");
            // The listener is stored on AlertDialogUtils' class and replaced for each dialog, so
            // the handlers of the most recent dialog are the ones used.
            AlertDialogUtils.onButtonClickListener = new AlertDialogUtils.OnButtonClickListener() {

                @Override
                public void onFirstButtonClick(AlertDialog alertDialog) {
                    // Deletes the file resultVideoPath names, resets the state and hides the save
                    // controls, then reuses the second button's handler to open the picker.
                    FileUtil.deleteFile(resultVideoPath);
                    alertDialog.dismiss();
                    composeState = -1;
                    saveLayout.setVisibility(View.GONE);
                    onSecondButtonClick(alertDialog);
                }

                @Override
                public void onSecondButtonClick(AlertDialog alertDialog) {
                    // The second button also opens the picker but keeps the result and its state
                    // 1; a face accepted afterwards resets the state to -1.
                    alertDialog.dismiss();
                    alertDialog.cancel();

                    HashMap<String, String> map = new HashMap<>();
                    EventTrackUtils.addCommonParams(map);
                    map.put("selectPicMode", "1");
                    map.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
                    MobclickAgent.onEvent(CommonUtils.getContext(), "eID_video_face_select_pic", map);
                    ImagePicker.getInstance().setTitle(getString(R.string.select_swap_face_str))
                            .showCamera(true)
                            .showImage(true)
                            .showVideo(false)
                            .filterGif(false).setMaxCount(1).setSingleType(true).setImageLoader(new GlideLoader()).setCropEnabled(false).start(VideoSwapFaceActivity2.this, 2);
                }
            };
        } else {
            HashMap<String, String> map = new HashMap<>();
            EventTrackUtils.addCommonParams(map);
            map.put("selectPicMode", "1");
            map.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_video_face_select_pic", map);

            // Same picker setup as the dialog path: single photo, camera allowed, no video, no
            // crop, result returned under request code 2.
            ImagePicker.getInstance().setTitle(getString(R.string.select_swap_face_str))
                    .showCamera(true)
                    .showImage(true)
                    .showVideo(false)
                    .filterGif(false).setMaxCount(1).setSingleType(true).setImageLoader(new GlideLoader()).setCropEnabled(false).start(VideoSwapFaceActivity2.this, 2);
        }
    }

    @Override
    public void onBackPressed() {
        // During composing the state is -1, so back leaves at once; onDestroy then cancels the
        // compose.
        if(composeState == 1) {
            AlertDialogUtils.showDialog(this, "客官，是否放弃已生成视频",
                    "继续", "返回");
            AlertDialogUtils.onButtonClickListener = new AlertDialogUtils.OnButtonClickListener() {

                @Override
                public void onFirstButtonClick(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    // Calls the base handler, since calling this override would show the dialog
                    // again.
                    VideoSwapFaceActivity2.super.onBackPressed();
                }

                @Override
                public void onSecondButtonClick(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                }
            };
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Only the first size report is applied; later reports, including the one from the result
        // video, keep the stored size and layout.
        if(videoWidth == 0) {

            videoWidth = width;
            videoHeight = height;

            int screenWidth = (int) UIUtils.getScreenWidth(this);
            // Integer arithmetic: a 1080-pixel-wide screen gives a threshold of 810, so only
            // videos shorter than that get this extra ad load.
            if(height < screenWidth * 3 / 4) {
                loadNativeExpressAd(findViewById(R.id.banner_ad), "camera_face_video_result_native");
            }

            // This local lookup hides the videoPlayer field, but it reads the same view id that
            // initViews bound.
            View videoPlayer = findViewById(R.id.local_path);
            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();

            // 播放区域高度不超过屏幕高度的三分之二
            float maxHeight = getResources().getDisplayMetrics().heightPixels * 2.0f / 3.0f;

            // Both sides are scaled alike to fit the cap and the screen width. For example,
            // heightPixels 2340 gives a cap of 1560. The fields keep the video's own size, which
            // the save handler passes to saveVideoToGallery.
            float scale = Math.min(1f, Math.min(maxHeight / height, (float) screenWidth / width));
            // For a 1080-wide, 2340-high screen: a 720x1280 video gets min(1, 1560/1280, 1080/720)
            // = 1 and keeps its size, while a 1080x1920 video gets 0.8125 and becomes 877x1560.
            layoutParams.height = (int) (height * scale);
            layoutParams.width = (int) (width * scale);

        }
    }
}
