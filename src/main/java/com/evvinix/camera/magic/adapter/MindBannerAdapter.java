/*
 * Binds Recommends items the same way as the home banner. Glide loads each item's image URL into
 * the holder's view and shows the location placeholder until it arrives, while the Banner base
 * adapter keeps the list.
 */
package com.evvinix.camera.magic.adapter;

import com.bumptech.glide.Glide;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Recommends;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Mind-test banner: one image per recommended test.
 */
public class MindBannerAdapter extends com.youth.banner.adapter.BannerImageAdapter<Recommends> {

    public MindBannerAdapter(List<Recommends> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, Recommends data, int position, int size) {
        Glide.with(holder.itemView)
                .load(data.getImg_url())
                .placeholder(R.mipmap.default_location_image)
                .into(holder.imageView);
    }
}
