/*
 * Binds template cells for the staggered grid. Each image is loaded as a bitmap through Glide with
 * disk caching, center crop and rounded corners. When the bitmap arrives, the cell is resized to
 * the template's stated size, or to the bitmap's own size when that is zero. The bitmap is then
 * scaled to match the cell exactly. A tag on the ImageView ties each load to the item the cell
 * shows. The lock icon uses the same availability and cost-type rule as the swap-screen adapter.
 */
package com.evvinix.camera.magic.ui.combine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.keep.utils.Log;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.List;

public class TemplateListItemAdapter extends BaseQuickAdapter {

    public float screenWidth;
    public RequestOptions requestOptions;

    public TemplateListItemAdapter(@Nullable List<TemplateBean> data) {
        super(R.layout.fragment_picture_item, data);
        screenWidth = UIUtils.getScreenWidth(MyApp.sInstance);
        UIUtils.dip2px(MyApp.sInstance, 20);
        // Built once and applied to every load: all disk cache variants are kept, images are
        // center-cropped, and corners are rounded by 20.
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transform(new RoundedCorners(20));
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object o) {
        TemplateBean item = (TemplateBean) o;
        // Cells are bound only when the screen width is positive. Otherwise convert does nothing.
        if (screenWidth > 0) {
            ImageView imageView = holder.getView(R.id.img_view);
            // When the item states a size, the cell is given it before the load, so the grid does
            // not jump when the bitmap arrives.
            if (item.getImageWidth() > 0) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = item.getImageWidth();
                params.height = item.getImageHeight();
            }
            // The cell's current item: a load started for an item it showed before is dropped.
            imageView.setTag(R.id.img_view, item);
            RequestBuilder<Bitmap> builder = Glide.with(MyApp.sInstance)
                    .asBitmap();
            builder.load(item.getEffectThumbnail());
            builder.apply(requestOptions)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap,
                                @Nullable Transition<? super Bitmap> transition) {
                            if (imageView.getTag(R.id.img_view) == item) {
                                fitBitmap(bitmap);
                            }
                        }

                        public void fitBitmap(@NonNull Bitmap bitmap) {
                            Log.logDebug(BaseQuickAdapter.TAG,
                                    "position========" + holder.getAdapterPosition());
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView
                                    .getLayoutParams();
                            // Each dimension falls back to the bitmap's own size when the item's
                            // is zero or less. The cast requires the image view's parent to be a
                            // FrameLayout.
                            params.height = item.getImageHeight() > 0 ? item.getImageHeight()
                                    : bitmap.getHeight();
                            params.width = item.getImageWidth() > 0 ? item.getImageWidth()
                                    : bitmap.getWidth();
                            params.topMargin = UIUtils.dip2px(CommonUtils.getContext(),
                                    8);
                            imageView.setLayoutParams(params);
                            int newWidth = params.width;
                            int newHeight = params.height;
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Matrix matrix = new Matrix();
                            // Scales each axis independently to fill the cell. For example, a
                            // 400x600 bitmap in a 200x300 cell gets scale 0.5 on both axes. An
                            // item sized 200x600 would stretch it to 0.5 by 1.0.
                            float scaleWidth = ((float) newWidth) / width;
                            float scaleHeight = (float) newHeight / height;
                            matrix.postScale(scaleWidth, scaleHeight); // 使用后乘
                            // The final true enables filtering, which smooths the resampled
                            // pixels.
                            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                                    true);
                            imageView.setImageBitmap(scaledBitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            // Evaluated on every bind, so the icon follows the current DataCacheManager state
            // whenever the cell is rebound.
            if (DataCacheManager.getInstance()
                    .isAvailable(item.getFaceId(), item.getId())
                    && item.getCostType() == 1) {
                holder.setGone(R.id.iv_lock, true);
            } else {
                holder.setGone(R.id.iv_lock, false);
            }
        }
    }
}
