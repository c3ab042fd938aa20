/*
 * Plays a local video, named by the url extra, on a looping player sized to the video's own pixel
 * dimensions, with a native ad in the banner container; the confirm button just closes the screen,
 * and the player is released on destroy.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.scamera.R;

public class VideoPreviewActivity extends BaseActivity {

    public JzvdStd videoPlayer;
    public String videoUrl;
    public TextView confirmView;
    public FrameLayout bannerAdContainer;

    @Override
    public void initData() {

    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_base;
    }

    @Override
    public void initViews() {
        videoUrl = getIntent().getStringExtra("url");
        confirmView = findViewById(R.id.tv_confirm);
        videoPlayer = findViewById(R.id.local_path);
        bannerAdContainer = findViewById(R.id.banner_ad);
        loadNativeExpressAd(bannerAdContainer, "camera_template_preview_native");
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // setDataSource needs a readable local path; the width and height come back as strings, or
        // null when the track lacks them.
        mediaMetadataRetriever.setDataSource(videoUrl);
        String w = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever
                .METADATA_KEY_VIDEO_WIDTH);
        String h = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever
                .METADATA_KEY_VIDEO_HEIGHT);
        // A 720x1280 video sets the player to 720 by 1280 pixels; if a value is null or not
        // numeric, parseInt throws, the exception is swallowed and the layout's own size is kept.
        try {
            mediaMetadataRetriever.release();
            ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
            lp.width = Integer.parseInt(w);
            lp.height = Integer.parseInt(h);
        } catch (Exception e) {
        }
        JZDataSource jzDataSource = new JZDataSource(videoUrl);
        // Looping keeps the preview repeating until the user confirms.
        jzDataSource.looping = true;
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
        videoPlayer.startVideo();
        confirmView.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
    }

}
