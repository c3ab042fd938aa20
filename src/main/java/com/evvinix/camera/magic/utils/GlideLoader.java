/*
 * Adapts Glide to the image picker's ImageLoader interface. The constructor builds two option sets
 * once, and every request reuses them. Thumbnails get center crop, RGB_565 decoding, a placeholder
 * and an error image. Previews bypass the memory cache but keep full disk caching.
 */
package com.evvinix.camera.magic.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lcw.library.imagepicker.utils.ImageLoader;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;

public class GlideLoader implements ImageLoader {

    public RequestOptions placeholderOptions;
    public RequestOptions skipMemoryOptions;

    public GlideLoader() {
        // PREFER_RGB_565 asks for two bytes per pixel instead of four, about halving bitmap memory
        // at the cost of alpha and colour depth. It is set for both still images and GIF frames.
        placeholderOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                .placeholder(R.mipmap.baner_default)
                .error(R.mipmap.icon_image_error);

        // There is no crop and no placeholder here, so previews keep their own scaling. Skipping
        // the memory cache means preview bitmaps are not held in memory between loads.
        skipMemoryOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.icon_image_error);
    }

    @Override
    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).apply(placeholderOptions).into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String path) {
        // Same as loadImage, but with skipMemoryOptions.
        Glide.with(imageView.getContext()).load(path).apply(skipMemoryOptions).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Clears Glide's in-memory cache through the application instance. Disk caches are left as
        // they are.
        Glide.get(MyApp.sInstance).clearMemory();
    }

}
