/*
 * File helpers over app storage and the shared media collections: unzip into the cache, read,
 * copy, recursively delete, name new picture and video files, and publish a copy into MediaStore.
 * All stream work goes through copy, which leaves opening and closing to callers. File locations
 * come from CommonUtils.getContext, which must return a context first.
 */
package com.evvinix.common.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    public static final String TAG = "FileUtil";

    /**
     * Unpacks the zip into cacheDir/relativeDir and returns the unpacked files' paths in the zip's
     * order; on a read error, those unpacked so far.
     */
    public static List<String> unzip(String zipPath, String relativeDir) {
        List<String> paths = new ArrayList<>();
        // relativeDir is resolved under the cache directory, which the system may clear.
        File target = new File(CommonUtils.getContext().getCacheDir(), relativeDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Entry names may contain folders; the file lands at the same relative path under
                // target.
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made here because a zip may list a file before, or without, its
                // folder entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // copy stops at the end of the current entry because ZipInputStream reads
                    // return -1 there; the try closes only out, leaving zip open for the next
                    // entry.
                    copy(zip, out);
                }
                // Only files are listed, never folders.
                paths.add(file.getPath());
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + zipPath, e);
        }
        return paths;
    }

    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            // The whole file is read into memory and decoded as UTF-8; any read error gives null.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFile " + path, e);
            return null;
        }
    }

    public static boolean copyFile(String from, String to) {
        // An existing target is overwritten; on failure the target may be left partly written.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + from, e);
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        // listFiles returns null for a plain or missing file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a folder must be empty to be deleted; their results
                // are ignored, so the return value reflects only the top delete.
                delete(child);
            }
        }
        return file.delete();
    }

    public static File createImageFile() {
        return newFile(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
    }

    public static File createSaveFile() {
        return newFile(Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
    }

    public static File newFile(String type, String prefix, String suffix) {
        Context context = CommonUtils.getContext();
        File dir = context.getExternalFilesDir(type);
        // Without external storage, a folder of the same name inside internal files is used.
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        dir.mkdirs();
        // Only a path is returned and no file is created; names come from the millisecond clock,
        // so two calls within one millisecond give the same name.
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    /**
     * Adds a copy of the image file to the shared pictures.
     */
    public static Uri insertToGallery(Context context, File file, long length, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, length);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // Size, width and height come from the caller; nothing here checks them against the file.
        return insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, values);
    }

    /**
     * Adds a copy of the video file to the shared videos.
     */
    public static Uri saveVideoToGallery(Context context, File file, long duration, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        return insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, values);
    }

    public static Uri insert(Context context, Uri collection, File file, ContentValues values) {
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // DATE_ADDED is in seconds, hence the division.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = context.getContentResolver().insert(collection, values);
        // insert returns null when the provider refuses; that case and a failed copy both become
        // an unchecked IllegalStateException, which callers must catch.
        if (uri == null) {
            throw new IllegalStateException("gallery refused " + file);
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            copy(in, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy " + file + " to the gallery", e);
        }
        return uri;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Stops at the end of the stream; neither stream is flushed or closed here.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
