/*
 * Shows the finished clip whose path arrives as the "url" extra and plays it in a loop through
 * JzvdStd. It also loads a native ad tagged with the "faceId" extra. Saving reads the clip's
 * duration and size with MediaMetadataRetriever and hands them to FileUtil, sharing passes the
 * same path, and the third button just finishes back to the previous screen. All players are
 * released when the activity is destroyed.
 */
package com.evvinix.scamera.magicui;

import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.scamera.R;

import java.io.File;

/**
 * Plays the swapped video ("url") in a loop: save to the gallery, share, or make another.
 */
public class ResultPreViewActivity extends BaseActivity {
    public JzvdStd videoPlayer;
    public TextView saveButton;
    public String url;
    public String faceId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_result_preview;
    }

    @Override
    public void initViews() {
        videoPlayer = findViewById(R.id.local_path);
        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(v -> saveVideo());
        findViewById(R.id.btnShare).setOnClickListener(v -> shareFile(url));
        findViewById(R.id.btnChangeTemp).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        // Both extras must be read here, before the ad load and player setup below use them; a
        // missing extra gives null.
        url = getIntent().getStringExtra("url");
        faceId = getIntent().getStringExtra("faceId");
        loadNativeExpressAdWithExtra(findViewById(R.id.banner_ad), "camera_all_share_native", faceId);
        JZDataSource dataSource = new JZDataSource(url);
        // Looping makes the clip restart on its own instead of stopping at its last frame.
        dataSource.looping = true;
        videoPlayer.setUp(dataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
        videoPlayer.startVideo();
    }

    public void saveVideo() {
        long duration = 0;
        int width = 0, height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If any key is missing, extractMetadata gives null and the parse throws. The exception is
        // only logged, so values parsed before the failure are kept and the rest stay 0, e.g. a
        // known duration with width and height 0.
        try {
            retriever.setDataSource(url);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-null result counts as saved; the button is then disabled so the same clip
        // can't be saved twice from this screen.
        if (FileUtil.saveVideoToGallery(this, new File(url), duration, width, height) != null) {
            saveButton.setEnabled(false);
            saveButton.setText(R.string.scamera_saved);
            Toast.makeText(this, R.string.scamera_saved, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases every JZ player, so playback doesn't go on after the screen is gone.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
