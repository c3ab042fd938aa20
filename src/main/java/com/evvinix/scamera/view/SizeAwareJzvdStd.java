/*
 * Forwards the player's video-size changes to an optional listener after the base player has
 * handled them. The listener lets another view, such as a ratio-keeping layout, follow the video's
 * own width and height.
 */
package com.evvinix.scamera.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd that also reports the playing video's size to a listener.
 */
public class SizeAwareJzvdStd extends JzvdStd {
    public VideoSizeChangeImpl videoSizeChange;

    public SizeAwareJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSizeChange(VideoSizeChangeImpl videoSizeChange) {
        this.videoSizeChange = videoSizeChange;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // super runs first, so the player's own sizing is applied before the listener hears of it.
        // A null listener is skipped.
        super.onVideoSizeChanged(width, height);
        if (videoSizeChange != null) {
            videoSizeChange.onVideoSizeChanged(width, height);
        }
    }

    public interface VideoSizeChangeImpl {
        void onVideoSizeChanged(int width, int height);
    }
}
