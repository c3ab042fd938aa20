/*
 * Binds each FaceBean of the grid into a rounded, center-cropped image card. When the bean already
 * carries a width, the card is sized from the bean at once and shows a bundled default image. The
 * real image then loads as a bitmap into a custom target, which sizes the card and stretches the
 * bitmap to that size before showing it. One RequestOptions, built in the constructor, gives both
 * loads the same disk caching, crop and corner rounding.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.List;

/**
 * 主界面数据 item 适配器
 */
public class ItemMainAdapter extends BaseQuickAdapter<FaceBean, BaseViewHolder> {

    /**
     * Built once and reused by every bind: it caches both source and transformed images on disk,
     * center-crops, then rounds the corners with a 20 pixel radius.
     */
    public RequestOptions requestOptions;

    public ItemMainAdapter(@Nullable List<FaceBean> data) {
        super(R.layout.fragment_head_item, data);
        UIUtils.getScreenWidth(MyApp.sInstance);
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop().transform(new RoundedCorners(20));
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, FaceBean bean) {
        ImageView view = helper.getView(R.id.img_view);
        // A positive stored width means the card's size is known before the download, so the view
        // is laid out at that size now and the default image fills it while the real one loads.
        // With a width of zero or less, the view keeps whatever size and image it had until the
        // bitmap arrives.
        if (bean.getImgWidth() > 0) {
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.height = bean.getImgHeight();
            params1.width = bean.getImgWidth();
            // An 8 dp gap above the card, converted to pixels; applyScaledBitmap sets the same
            // margin again, so both layouts match.
            params1.topMargin = UIUtils.dip2px(CommonUtils.getContext(), 8.0);
            view.setLayoutParams(params1);
            Glide.with(MyApp.sInstance).load(R.mipmap.default_location_image)
                    .apply(requestOptions).into(view);
        }
        // The target is a CustomTarget rather than the view, so Glide neither sizes nor fills the
        // view; applyScaledBitmap does both. It is kept on the view so that a rebind clears the
        // earlier load before it can land on the reused view.
        Glide.with(MyApp.sInstance).clear((CustomTarget<?>) view.getTag(R.id.img_view));
        view.setTag(R.id.img_view, Glide.with(MyApp.sInstance).asBitmap()
                .load(bean.getImgUrl())
                .apply(requestOptions)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap,
                                                @Nullable Transition<? super Bitmap> transition) {
                        applyScaledBitmap(bitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    // Sizes the card and stretches the bitmap to fit it. Each dimension comes from
                    // the bean when positive, else from the bitmap itself, so a bean without sizes
                    // shows the bitmap at its own size with a scale of 1.
                    public void applyScaledBitmap(@NonNull Bitmap bitmap) {

                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params1.height = bean.getImgHeight() > 0 ? bean.getImgHeight() : bitmap.getHeight();
                        params1.width = bean.getImgWidth() > 0 ? bean.getImgWidth() : bitmap.getWidth();
                        params1.topMargin = UIUtils.dip2px(CommonUtils.getContext(), 8.0);
                        view.setLayoutParams(params1);
                        int targetWidth = params1.width;
                        int targetHeight = params1.height;
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        // Width and height are scaled separately, so the aspect ratio is not kept.
                        // For example, a 300 by 300 target and a 600 by 400 bitmap give factors
                        // 0.5 and 0.75, and the result is a 300 by 300 bitmap squeezed to a
                        // square.
                        float widthFactor = (float) targetWidth / bitmapWidth;
                        float heightFactor = (float) targetHeight / bitmapHeight;
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthFactor, heightFactor);
                        // With the matrix and filtering on, createBitmap builds a new bitmap of
                        // about targetWidth by targetHeight from the whole loaded bitmap, which is
                        // left as it was.
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                        view.setImageBitmap(newBitmap); //重新设置图片
                    }
                }));
    }
}
