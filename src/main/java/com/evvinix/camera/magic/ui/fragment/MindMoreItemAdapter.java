/*
 * Binds one test entry per cell in the vertical list: its player count with a localized suffix,
 * its title image loaded by Glide with a placeholder, its name and its title.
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
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;

import java.util.List;

public class MindMoreItemAdapter extends BaseQuickAdapter<MindListBean, BaseViewHolder> {

  public MindMoreItemAdapter(@Nullable List<MindListBean> data) {
    // The list argument is not passed on; items arrive later through setNewData from MindAdapter.
    super(R.layout.mind_item_more, null);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, MindListBean item) {
    TextView playersTextView = helper.getView(R.id.mind_test_players);
    // The label is the count followed by the suffix string, e.g. a count of 120 shows "120" with
    // the suffix appended.
    playersTextView.setText(item.getPlayers() + this.mContext.getString(R.string.mind_test_players_suffix));
    // Removes all four compound drawables from the players label, so the cell shows the count as
    // text only.
    playersTextView.setCompoundDrawables(null, null, null, null);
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
