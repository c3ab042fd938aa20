/*
 * Type callbacks for RecordBaseActivity2 that leave the recorded-video preview. Selection and
 * cancel run the same steps: hide the player, clear saved playback progress, release all players,
 * show the camera switch button again and drop videoPath.
 */
package com.evvinix.scamera.magicui;

import android.view.View;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.evvinix.scamera.listener.TypeListener;

public class RecordBaseActivity2TypeListener implements TypeListener {
    public final RecordBaseActivity2 activity;

    public RecordBaseActivity2TypeListener(RecordBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onTypeSelected() {
        activity.videoPlayer.setVisibility(View.GONE);
        JZUtils.clearSavedProgress(this.activity, null);
        Jzvd.releaseAllVideos();
        activity.switchButton.setVisibility(View.VISIBLE);
        activity.videoPath = null;
    }

    @Override
    public void cancel() {
        activity.videoPlayer.setVisibility(View.GONE);
        JZUtils.clearSavedProgress(this.activity, null);
        Jzvd.releaseAllVideos();
        activity.switchButton.setVisibility(View.VISIBLE);
        activity.videoPath = null;
    }
}
