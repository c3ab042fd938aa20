/*
 * Binds face-swap template cells: each shows a rounded thumbnail loaded with Glide from the
 * template's thumbnail URL, or a drawable resource when there is no URL, plus a lock icon. The
 * item count comes from the public items list rather than the base adapter's data. The lock state
 * depends on whether DataCacheManager reports the template available and on its cost type.
 */
package com.evvinix.camera.magic.ui.combine;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;

import java.util.ArrayList;
import java.util.List;

public class TempImageAdapter extends SelectBaseQuickAdapter {

    public List<TemplateBean> items;

    public TempImageAdapter(@Nullable List<TemplateBean> data) {
        super(R.layout.item_combine_img, null);
        // Starts empty, so getItemCount returns 0 until a caller assigns items.
        items = new ArrayList<>();
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object o) {
        TemplateBean item = (TemplateBean) o;
        // The thumbnail URL takes precedence. A drawable id of 0 means no image, and the view
        // keeps whatever it showed before.
        if (!TextUtils.isEmpty(item.getEffectThumbnail())) {
            RequestBuilder<Drawable> builder = Glide.with(MyApp.sInstance)
                    .load(item.getEffectThumbnail())
                    .transform(new RoundedCorners(20));
            builder.into((ImageView) holder.getView(R.id.img_template));
        } else if (item.getDrawableId() != 0) {
            int resourceId = item.getDrawableId();
            ((ImageView) holder.getView(R.id.img_template)).setImageResource(resourceId);
        }
        boolean available = DataCacheManager.getInstance()
                .isAvailable(item.getFaceId(), item.getId());
        // The lock icon takes one state only when the template is available and has cost type 1.
        // Every other combination gives the other state.
        if (available && item.getCostType() == 1) {
            holder.setGone(R.id.iv_lock, true);
        } else {
            holder.setGone(R.id.iv_lock, false);
        }
        holder.setGone(R.id.tv_title, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
