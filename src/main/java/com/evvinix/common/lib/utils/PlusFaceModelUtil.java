/*
 * Copies the face model files from assets into filesDir/facemodel once, so the detector can read
 * them from a real path. Callers use getModelPath for that path and initModel to create it, and
 * hasModel tells whether the folder is already there.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The face detector's model: the files under assets/facemodel, copied once into app storage.
 */
public class PlusFaceModelUtil {

    public static final String ASSET_DIR = "facemodel";

    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), ASSET_DIR).getPath();
    }

    public static boolean hasModel(Context context) {
        // Checking that the folder exists is enough because initModel renames it into place only
        // after every file is copied.
        return new File(getModelPath(context)).isDirectory();
    }

    /**
     * Copies into a temporary folder first, so the model folder only appears complete.
     */
    public synchronized void initModel(Context context) {
        // synchronized locks this instance, so only calls on the same object are kept apart.
        if (hasModel(context)) {
            return;
        }
        File temp = new File(context.getFilesDir(), ASSET_DIR + ".tmp");
        // Clears whatever an earlier interrupted copy left behind.
        FileUtil.delete(temp);
        temp.mkdirs();
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(ASSET_DIR);
            // Only the top level of assets/facemodel is listed; a null list copies nothing.
            for (String name : names == null ? new String[0] : names) {
                try (InputStream in = assets.open(ASSET_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(new File(temp, name))) {
                    FileUtil.copy(in, out);
                }
            }
            temp.renameTo(new File(getModelPath(context)));
        } catch (IOException e) {
            // On failure the temp folder stays and hasModel stays false, so the next call starts
            // over.
            Log.e("PlusFaceModelUtil", "cannot copy the face model", e);
        }
    }
}
