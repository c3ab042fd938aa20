package com.evvinix.camera.magic.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lcw.library.imagepicker.utils.ImageLoader;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;

/**
 * Both option sets use the same disk cache setting and the same error image.
 */
public class GlideLoader implements ImageLoader {

    public RequestOptions placeholderOptions;
    public RequestOptions skipMemoryOptions;

    public GlideLoader() {
        // RGB_565 takes 2 bytes per pixel instead of 4, so a 1080×1920 image needs about 4.1 MB
        // instead of 8.3 MB, and transparency is lost.
        placeholderOptions = new RequestOptions()
                .c()
                .diskCacheStrategy(DiskCacheStrategy.a)
                .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                .l(R.mipmap.baner_default)
                .g(R.mipmap.icon_image_error);

        skipMemoryOptions = new RequestOptions()
                .q(true)
                .diskCacheStrategy(DiskCacheStrategy.a)
                .g(R.mipmap.icon_image_error);
    }

    @Override
    public void k(ImageView imageView, String path) {
        // Loads path into imageView using placeholderOptions.
        RequestBuilder builder = Glide.with(imageView.getContext()).k();
        builder.G = path;
        builder.J = true;
        builder.apply(placeholderOptions).into(imageView);
    }

    @Override
    public void Y(ImageView imageView, String path) {
        // Same as k, but with skipMemoryOptions.
        RequestBuilder builder = Glide.with(imageView.getContext()).k();
        builder.G = path;
        builder.J = true;
        builder.apply(skipMemoryOptions).into(imageView);
    }

    @Override
    public void X() {
        Glide.get(MyApp.sInstance).b();
    }

}
