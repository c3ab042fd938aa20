/*
 * Holds the picker settings in one shared object that callers set through chained setters, each
 * storing its argument and returning the same instance. start then clears the videoSwap flag on
 * ConfigManager's shared config and launches ImagePickerActivity for a result under the caller's
 * request code, passing the title as the "title" extra. The setters only store values, so they can
 * be called in any order before start.
 */
package com.evvinix.scamera.magicui;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * Builder of the picker screen. The picked paths come back to onActivityResult as the string list
 * "selectItems".
 */
public class ImagePicker {

    /**
     * Shared by every caller, because getInstance creates it once, so values set by one caller
     * stay in place for the next until they are changed again.
     */
    public static ImagePicker instance;

    public String title;
    public boolean showCamera;
    /**
     * Defaults: images shown and at most one item; the other flags start false and the loader
     * starts null.
     */
    public boolean showImage = true;
    public boolean showVideo;
    public boolean filterGif;
    public int maxCount = 1;
    public boolean singleType;
    public boolean previewEnabled;
    public boolean cropEnabled;
    public ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * Every setter stores its argument without checks and returns this, so calls chain, e.g.
     * getInstance().setTitle(t).setMaxCount(9).start(activity, code).
     */
    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public ImagePicker filterGif(boolean filterGif) {
        this.filterGif = filterGif;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setSingleType(boolean singleType) {
        this.singleType = singleType;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImagePicker setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        return this;
    }

    public ImagePicker setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        return this;
    }

    /**
     * Opens the picker for a picture that goes back to the caller, not to the video swap screen.
     */
    public void start(Activity activity, int requestCode) {
        // Cleared on the shared ConfigManager before launch, since that object outlives this call
        // and may still hold true from another flow.
        ConfigManager.getInstance().videoSwap = false;
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }
}
