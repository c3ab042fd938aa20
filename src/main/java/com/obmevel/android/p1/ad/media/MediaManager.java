/*
 * Holds the media key and channel given to its constructor and returns them through the getters.
 * close is empty, since nothing here needs releasing.
 */
package com.obmevel.android.p1.ad.media;

import java.io.Closeable;

/**
 * Holds the media key and channel given to init.
 */
public class MediaManager implements Closeable {

    public String mediaKey;
    public String channel;

    public MediaManager(String mediaKey, String channel) {
        this.mediaKey = mediaKey;
        this.channel = channel;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void close() {
        // holds no resource
    }
}
