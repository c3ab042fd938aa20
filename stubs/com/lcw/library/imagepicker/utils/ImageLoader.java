// Stand-in for the lcw image picker's ImageLoader: the app's image loading for thumbnails and previews.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void k(ImageView imageView, String path);

    void Y(ImageView imageView, String path);

    void X();
}
