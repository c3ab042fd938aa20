/*
 * Connects CameraBaseActivity's view fields to the views of a source layout and clears them again.
 * The constructor looks up each id with findRequiredViewAsType, which fails with the quoted field
 * description when a view is missing or has another type. unbind nulls every field and may run
 * only once.
 */
package com.evvinix.camera.magic.ui.combine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.widget.StickerView;

public class CameraBaseActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings are gone.
   */
  public CameraBaseActivity target;

  @UiThread
  public CameraBaseActivity_ViewBinding(CameraBaseActivity target, View source) {
    this.target = target;

    // Each id must exist in the source view; a failed lookup stops construction, leaving later
    // fields unassigned.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'ivBack'", ImageView.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", TextView.class);
    target.mBackView = Utils.findRequiredViewAsType(source, R.id.im_selectimg, "field 'mBackView'", ImageView.class);
    target.mSetImaging = Utils.findRequiredViewAsType(source, R.id.set_progress, "field 'mSetImaging'", ProgressBar.class);
    target.mStickerView = Utils.findRequiredViewAsType(source, R.id.id_stickerView, "field 'mStickerView'", StickerView.class);
    target.mDrawImage = Utils.findRequiredViewAsType(source, R.id.save_bitmap_layout, "field 'mDrawImage'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleRecyclerView = Utils.findRequiredViewAsType(source, R.id.category_title, "field 'mTitleRecyclerView'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
    target.saveLayout = Utils.findRequiredViewAsType(source, R.id.fullscreen_content_controls, "field 'saveLayout'", LinearLayout.class);
    target.bannerAd = Utils.findRequiredViewAsType(source, R.id.banner_ad, "field 'bannerAd'", FrameLayout.class);
  }

  /**
   * Subclass binders that override unbind must call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraBaseActivity target = this.target;
    // A second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Afterwards the activity holds no references to these views, and any use of them sees null.
    target.ivBack = null;
    target.btnSave = null;
    target.mBackView = null;
    target.mSetImaging = null;
    target.mStickerView = null;
    target.mDrawImage = null;
    target.mRecyclerView = null;
    target.mTitleRecyclerView = null;
    target.tvTitle = null;
    target.loadingLayout = null;
    target.mProgressBar = null;
    target.saveLayout = null;
    target.bannerAd = null;
  }
}
