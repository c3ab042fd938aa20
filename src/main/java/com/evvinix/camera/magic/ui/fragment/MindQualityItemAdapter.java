/*
 * Binds a quality test into a cell: the player count with a localized suffix, the title image
 * loaded by Glide with a placeholder, the name and the title.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.bean.Mind.Qualities;

public class MindQualityItemAdapter extends BaseQuickAdapter<Qualities, BaseViewHolder> {


  @Override
  public void convert(@NonNull BaseViewHolder helper, Qualities item) {
    TextView playersTextView = helper.getView(R.id.mind_test_players);
    playersTextView.setText(item.getPlayers() + this.mContext.getString(R.string.mind_test_players_suffix));
    // Clears all compound drawables on the players label, so only the count text shows.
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

  /**
   * Protected no-argument constructor that starts the adapter with layout id 0 and no data.
   */
  protected MindQualityItemAdapter() {
    super(0, null);
  }
}
