/*
 * Binds one popular test per cell in the horizontal list: its player count with a localized
 * suffix, its title image loaded by Glide with a placeholder, its name and its title.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Populars;

import java.util.List;

public class MindPopularItemAdapter extends BaseQuickAdapter<Populars, BaseViewHolder> {

  public MindPopularItemAdapter(@Nullable List<Populars> data) {
    // The list argument is not passed on; MindAdapter fills this adapter with setNewData on each
    // bind of its row.
    super(R.layout.mind_item_popular, null);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, Populars item) {
    TextView playersTextView = helper.getView(R.id.mind_test_players);
    // The players label keeps whatever compound drawable the cell layout gives it; only its text
    // is set, as the count followed by the suffix string.
    playersTextView.setText(item.getPlayers() + this.mContext.getString(R.string.mind_test_players_suffix));
    ImageView titleImgView = helper.getView(R.id.mind_test_title_imgView);
    Glide.with(MyApp.sInstance)
        .load(item.getTitle_img_url())
        .placeholder(R.mipmap.default_location_image)
        .into(titleImgView);
    TextView nameTextView = helper.getView(R.id.mind_test_name);
    nameTextView.setText(item.getName());
    TextView titleTextView = helper.getView(R.id.mind_test_title);
    titleTextView.setText(item.getTitle());
  }
}
