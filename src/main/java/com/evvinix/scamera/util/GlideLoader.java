/*
 * Adapts the image picker's ImageLoader calls to Glide. Grid thumbnails load with center-crop and
 * normal caching, while previews bypass both of Glide's caches, and clearing drops Glide's whole
 * memory cache.
 */
package com.evvinix.scamera.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvinix.common.lib.utils.CommonUtils;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * The picker's image loading through Glide: thumbnails from the memory cache, previews fresh.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).centerCrop().into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String path) {
        // Skipping both the memory and the disk cache makes every preview decode the file again,
        // so it shows the file's current content.
        Glide.with(imageView.getContext()).load(path)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // This uses the application-wide context from CommonUtils, so it clears Glide's shared
        // memory cache, not only the picker's images.
        Glide.get(CommonUtils.getContext()).clearMemory();
    }
}
