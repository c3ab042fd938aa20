/*
 * Shows a saved picture or video from the file path in the intent and lets the user save it to the
 * gallery, share it, open it or make another. initData reads the extras and shows a full-screen
 * video ad. It then loads the preview with Glide and a native ad and, for a video, reads its
 * duration and size. initData writes into views that initViews assigns, so initViews must run
 * first. The integer type extra picks which buttons show and where "make another" leads.
 */
package com.evvinix.scamera.magicui;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.listener.FullScreenVideoAdEventListener;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.scamera.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class CameraSaveActivity extends BaseActivity {

    public ImageView saveImage;
    public TextView changeTemplateButton;
    public String category;
    public String saveUrl;
    public String faceId;
    public FrameLayout bannerAdContainer;
    public String templateId;
    public TextView shareButton;
    public ImageView playIcon;
    public TextView saveButton;
    public TextView saveResultText;
    /**
     * -1 when the extra is missing; 7 and 8 show the save button, and 6, 7 and 8 make "make
     * another" just close this screen.
     */
    public int type;
    /**
     * Defaults to true when the extra is missing; false means saveUrl is a video file, which
     * changes the metadata read, the gallery call and the MIME type when opening it.
     */
    public boolean isTakingPicture;
    /**
     * Filled, with videoWidth and videoHeight, only for videos; they stay 0 when the metadata
     * cannot be read, and are passed as they are to saveVideoToGallery.
     */
    public long videoDuration;
    public int videoWidth;
    public int videoHeight;

    @Override
    public int getLayoutId() {
        return R.layout.activity_save_result;
    }

    @Override
    public void initData() {
        category = getIntent().getStringExtra("category");
        saveUrl = getIntent().getStringExtra("save_url");
        faceId = getIntent().getStringExtra("faceId");
        templateId = getIntent().getStringExtra("temp_id");
        type = getIntent().getIntExtra("type",-1);
        isTakingPicture = getIntent().getBooleanExtra("takePicturing",true);

        // load and show the full-screen video ad
        synchronized (this) {
            pauseBriefly();
            try {
                Log.i(BaseActivity.tag, "load fullscreen AD ...");
                FullScreenVideoAd fullScreenVideoAd = AdxApiImpl.getInstance().getFullScreenVideoAd(this);
                fullScreenVideoAd.setSlotId("camera_all_save_fsv");
                fullScreenVideoAd.setOnAdEventListener(new FullScreenVideoAdEventListener(this, "camera_all_save_fsv",
                        faceId));
                fullScreenVideoAd.load();
                // Kept in the inherited field before show is called.
                this.fullScreenVideoAd = fullScreenVideoAd;
                fullScreenVideoAd.show();
            } catch (Throwable e) {
                // Any throwable while loading or showing the ad only sends message 201 to the
                // shared handler and logs; the rest of the page still sets up.
                HandlerManager.getInstance().handler.sendEmptyMessage(201);
                Log.e(BaseActivity.tag, "load FullScreenVideo AD failed: " + e, e);
            }
        }

        // RoundedCorners takes its radius in pixels, so the corners are 20 px on every screen
        // density.
        Glide.with(CommonUtils.getContext())
                .load(saveUrl)
                .transform(new RoundedCorners(20))
                .dontAnimate().into(saveImage);

        loadNativeExpressAdWithExtra(bannerAdContainer,"camera_all_share_native", faceId);

        // Other types keep the layout's default visibility for these two views.
        if (type == 7 || type == 8) {
            saveButton.setVisibility(View.VISIBLE);
            saveResultText.setVisibility(View.GONE);
        }

        //不是制作图片，表示所选的是视频
        if(!isTakingPicture){
            changeTemplateButton.setText("再制作一个");
            playIcon.setVisibility(View.VISIBLE);

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(this.saveUrl);
                String duration = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // A missing duration becomes 0. A missing width or height makes parseInt throw,
                // which the catch logs, leaving both sizes at 0 while the duration is already set.
                this.videoDuration = Long.parseLong(duration==null?"0":duration);
                String wide = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String high = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                this.videoWidth  = Integer.parseInt(wide);
                this.videoHeight = Integer.parseInt(high);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept in its own try so the retriever is released even when reading the metadata
            // failed.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void initViews() {
        saveImage = findViewById(R.id.save_image);
        changeTemplateButton = findViewById(R.id.btnChangeTemp);
        bannerAdContainer = findViewById(R.id.banner_ad);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.tv_save);
        saveResultText = findViewById(R.id.tv_save_result);
        playIcon = findViewById(R.id.iv_play);

        // Any exception from saving is caught here: the button stays visible, no event is sent and
        // a failure message shows.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The same saveUrl path goes to the image or the video gallery call, depending
                    // on isTakingPicture.
                    if(isTakingPicture){
                        ImageUtils.saveImageToGallery(saveUrl);
                    }else{
                        FileUtil.saveVideoToGallery(CommonUtils.getContext(),new File(saveUrl),videoDuration,videoWidth,videoHeight);
                    }
                    // Only reached when the gallery call returned, so the result text replaces the
                    // button only on success.
                    saveResultText.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.GONE);

                    HashMap<String, String> map = new HashMap<>();
                    EventTrackUtils.addCommonParams(map);
                    map.put("faceID", faceId);
                    map.put("templateId", templateId);
                    MobclickAgent.onEvent(CommonUtils.getContext(), "eID_video_face_result_save", map);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        changeTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, String> hash = new HashMap<>();
                if (faceId != null) hash.put("faceID", faceId);
                MobclickAgent.onEvent(CommonUtils.getContext(), "eID_make_another_template", hash);

                // For types 6, 7 and 8, closing returns to the screen that opened this one. Any
                // other type starts the swap screen again with the same face and type, always as a
                // picture flow.
                if (type == 6 ||  type == 7 || type == 8){
                    CameraSaveActivity.this.finish();
                }else{
                    Intent intent = new Intent();
                    // The action together with setPackage keeps the intent inside this app.
                    intent.setAction("camera.intent.swap.PICTURE");
                    intent.setPackage(getPackageName());
                    intent.putExtra("is_video",false);
                    intent.putExtra("title",getIntent().getStringExtra("title"));
                    intent.putExtra("faceId",faceId);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    CameraSaveActivity.this.finish();
                }

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is sent right after shareFile returns, whatever the user then does
                // with the share; null ids are left out of the map.
                shareFile(saveUrl);
                HashMap<String, String> map = new HashMap<>();
                EventTrackUtils.addCommonParams(map);
                if (category != null) map.put("categoryID", category);
                if (templateId != null) map.put("templateId", templateId);
                if (faceId != null) map.put("faceID",faceId);
                MobclickAgent.onEvent(CommonUtils.getContext(),"eID_change_bg_result_share",map);
            }
        });

        saveImage.setOnClickListener(
                v -> openResultFile());
    }

    /**
     * 打开当前创作信息的文件
     */
    public final void openResultFile(){
        // FileProvider.getUriForFile throws IllegalArgumentException when the file is not under a
        // path configured for the package + ".fileprovider" authority. The read-permission flag
        // lets the viewer open that content URI, and the MIME type follows isTakingPicture.
        Intent intent =new Intent(Intent.ACTION_VIEW);
        File file = new File(saveUrl);
        Uri uri = FileProvider.getUriForFile(this,getPackageName()+".fileprovider",file);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(isTakingPicture){
            intent.setDataAndType(uri,"image/*");
        }else{
            intent.setDataAndType(uri,"video/*");
        }
        startActivity(intent);
    }
}
