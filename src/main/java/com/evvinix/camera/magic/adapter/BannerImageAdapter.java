/*
 * Glide loads each bean's image URL into the holder's image view and shows the default icon until
 * the image arrives. The Banner library's base adapter keeps the list and creates the holders.
 */
package com.evvinix.camera.magic.adapter;

import com.bumptech.glide.Glide;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.BannerBean;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Home banner: one image per banner bean.
 */
public class BannerImageAdapter extends com.youth.banner.adapter.BannerImageAdapter<BannerBean> {

    public BannerImageAdapter(List<BannerBean> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerBean data, int position, int size) {
        Glide.with(holder.itemView)
                .load(data.getImgUrl())
                .placeholder(R.mipmap.icon_default)
                .into(holder.imageView);
    }
}
