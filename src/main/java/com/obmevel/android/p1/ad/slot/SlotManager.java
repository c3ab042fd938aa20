/*
 * Keeps parsed slot configurations in a concurrent map under the key mediaKey + "/" + channel.
 * loadLocal parses an asset file and stores the result under that key, getMediaSlot looks it up,
 * and close empties the map. A later loadLocal for the same key replaces the earlier entry.
 */
package com.obmevel.android.p1.ad.slot;

import android.content.Context;

import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.IoUtils;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Slot configurations by media key and channel.
 */
public class SlotManager implements Closeable {

    /**
     * Key example: media key "m1" with channel "c1" is stored under "m1/c1".
     */
    public Map<String, MediaSlot> mediaSlots = new ConcurrentHashMap<>();

    /**
     * Reads the JSON slot configuration from the asset named fileName. A missing or broken file is
     * only logged; getMediaSlot then returns null.
     */
    public void loadLocal(Context context, String mediaKey, String channel, String fileName) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
            MediaSlot mediaSlot = GSONUtils.GSON.fromJson(reader, MediaSlot.class);
            // Gson gives null for an empty stream, and such a result is not stored.
            if (mediaSlot != null) {
                mediaSlots.put(mediaKey + "/" + channel, mediaSlot);
            }
        } catch (Throwable e) {
            LOG.w("SlotManager", "load local slot failed: file=" + fileName + ", e=" + e);
        } finally {
            // Runs on success and on failure; reader is still null here if opening the asset
            // threw.
            IoUtils.close(reader);
        }
    }

    public MediaSlot getMediaSlot(Context context, String mediaKey, String channel) {
        // Returns null until loadLocal has stored a configuration under this key.
        return mediaSlots.get(mediaKey + "/" + channel);
    }

    @Override
    public void close() {
        mediaSlots.clear();
    }
}
