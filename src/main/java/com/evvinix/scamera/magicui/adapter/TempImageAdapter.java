/*
 * Binds TemplateBean items into the template strip. Each row shows a rounded thumbnail from a URL
 * or a drawable, a lock for some paid templates, a circular download progress ring, and the item's
 * title when the adapter has a screen title. The templates field mirrors the adapter's data, and
 * setTemplates swaps both together.
 */
package com.evvinix.scamera.magicui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.scamera.R;
import com.king.view.circleprogressview.CircleProgressView;

import java.util.List;

/**
 * Template strip of the camera screens: thumbnail, lock for paid templates, download ring.
 */
public class TempImageAdapter extends SelectBaseQuickAdapter<TemplateBean, BaseViewHolder> {
    public List<TemplateBean> templates;
    /**
     * The screen title, shown under each thumbnail when set.
     */
    public String title;

    public TempImageAdapter(List<TemplateBean> data, String title) {
        super(R.layout.item_temp_image, data);
        this.title = title;
        // Points at the base adapter's own list, so templates and data stay the same object until
        // setTemplates replaces them.
        templates = this.data;
    }

    /**
     * Replaces the data and redraws every row through setNewData.
     */
    public void setTemplates(List<TemplateBean> templates) {
        this.templates = templates;
        setNewData(templates);
    }

    @Override
    public void convert(BaseViewHolder holder, TemplateBean item) {
        ImageView imageView = holder.getView(R.id.img_template);
        // A thumbnail URL wins over a drawable. With neither one set, the ImageView keeps whatever
        // a recycled row last showed.
        if (!TextUtils.isEmpty(item.getEffectThumbnail())) {
            Glide.with(imageView.getContext()).load(item.getEffectThumbnail())
                    .transform(new RoundedCorners(12)).into(imageView);
        } else if (item.getDrawableId() != 0) {
            imageView.setImageResource(item.getDrawableId());
        }
        // The lock shows only when cost type is 1, the template isn't stored locally, and
        // DataCacheManager.isAvailable returns true for its face id and id; otherwise it is gone.
        holder.setGone(R.id.iv_lock, item.getCostType() == 1 && !item.getLocalExist()
                && DataCacheManager.getInstance().isAvailable(item.getFaceId(), item.getId()));
        CircleProgressView progressView = holder.getView(R.id.cpv);
        int progress = item.getDwlProgress();
        progressView.setShowTick(false);
        progressView.setProgress(progress);
        // The ring shows only while a download is under way, from 1 to 99; 0 (not started) and 100
        // (done) hide it.
        holder.setGone(R.id.cpv, progress > 0 && progress < 100);
        // Hidden for every row when the adapter's title is null or empty, whatever each item's own
        // title holds.
        holder.setGone(R.id.tv_title, !TextUtils.isEmpty(title));
        holder.setText(R.id.tv_title, item.getTitle());
    }
}
