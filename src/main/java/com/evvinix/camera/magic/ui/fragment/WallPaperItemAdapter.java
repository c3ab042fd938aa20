/*
 * Binds each WallPaperBean in the grid to the item_wallpaper layout. Glide loads the bean's
 * thumbnail URL into wallpaper_img with a centre crop, showing the placeholder drawable until the
 * image arrives.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.WallPaperBean;

import java.util.List;

/**
 * Cells of the wallpaper grid: each shows the wallpaper's thumbnail.
 */
public class WallPaperItemAdapter extends BaseQuickAdapter<WallPaperBean, BaseViewHolder> {

  /**
   * The list passed here backs the grid. The fragment passes null and fills the adapter later
   * through setNewData.
   */
  public WallPaperItemAdapter(@Nullable List<WallPaperBean> data) {
    super(R.layout.item_wallpaper, data);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, WallPaperBean item) {
    ImageView imageView = helper.getView(R.id.wallpaper_img);
    // Glide is scoped to the adapter's context, and each bind targets the recycled ImageView.
    Glide.with(mContext)
        .load(item.getThumbnail())
        .placeholder(R.drawable.wallpaper_placeholder)
        .centerCrop()
        .into(imageView);
  }
}
