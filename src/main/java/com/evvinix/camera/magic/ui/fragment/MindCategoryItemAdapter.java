/*
 * Binds each icon category into its grid cell by loading the category's icon URL with Glide into
 * img_view, showing a placeholder until the image arrives.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Categories;

import java.util.List;

public class MindCategoryItemAdapter extends BaseQuickAdapter<Categories, BaseViewHolder> {

  public MindCategoryItemAdapter(@Nullable List<Categories> data) {
    // The list argument is not passed on, so the adapter starts empty and gets its items through
    // setNewData, as MindAdapter does.
    super(R.layout.mind_item_icon_category, null);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, Categories item) {
    ImageView imageView = helper.getView(R.id.img_view);
    Glide.with(MyApp.sInstance)
        .load(item.getIcon_url())
        .placeholder(R.mipmap.default_location_image)
        .dontAnimate()
        .into(imageView);
  }
}
