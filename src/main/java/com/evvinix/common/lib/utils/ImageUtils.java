/*
 * Saves bitmaps as JPEG files in app storage and publishes existing pictures to the shared
 * gallery, both through FileUtil.
 */
package com.evvinix.common.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Writes the bitmap as a new JPEG picture and returns its file.
     */
    public static File saveBitmap(Bitmap bitmap) throws IOException {
        File file = FileUtil.createImageFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95; the try block closes the stream before the file is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Adds the picture at path to the shared pictures.
     */
    public static void saveImageToGallery(String path) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Can throw IllegalStateException when the gallery refuses the insert or the copy.
        FileUtil.insertToGallery(CommonUtils.getContext(), file, file.length(), options.outWidth, options.outHeight);
    }
}
