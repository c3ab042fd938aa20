/*
 * Runs a background-change screen. The effect_url image is loaded first as a preview background.
 * Pressing the use button takes the portrait from the path extra, or from the image picker
 * (request code 2). Either route stores the portrait in currentImagePath, sets changePending and
 * reloads url. Only when that load of url ends does startPendingChange hand the portrait and the
 * scaled background to the view model. Its resultBitmap then reaches showResultBitmap, which puts
 * the result on the sticker view, while refreshSaveLayout and handleMessage decide through
 * unlocked and saveLayout when saving is offered.
 */
package com.evvinix.camera.magic.ui.combine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevel.android.p1.common.log.LOG;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.camera.magic.utils.GlideLoader;
import com.evvinix.common.lib.ad.AdSlots;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.magicui.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;

public class CombineActivity extends CameraBaseActivity {

    public static final String TAG = CombineActivity.class.getSimpleName();

    @BindView(R.id.use_this_picture)
    public TextView usePicture;

    public String url;
    public ArrayList<String> selectedItems;
    public TemplateBean templateBean;
    public Bitmap background;
    public String imagePath;
    public String currentImagePath;
    /**
     * Set when currentImagePath waits for the template image from url; see startPendingChange.
     */
    public boolean changePending;
    public CombineViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_bg;
    }


    @Override
    public void refreshSaveLayout() {
        // Saving is held back when the template has a non-zero cost type and the cache manager
        // reports it available for faceId. In that case a full-screen ad is loaded for faceId's
        // slot and saveLayout stays hidden until a later message shows it.
        if (templateBean != null && templateBean.getCostType() != 0
                && DataCacheManager.getInstance().isAvailable(faceId, templateBean.getId())) {
            LOG.d(TAG, "SLOTID_CAMERA_RESULT_UNLOCK_FSV");
            loadFullScreenAd(AdSlots.getSlotId(faceId));
            unlocked = false;
            saveLayout.setVisibility(View.GONE);

            HashMap paramsMap = new HashMap<>();
            EventTrackUtils.addCommonParams(paramsMap);
            paramsMap.put("categoryID", templateBean.getCategory());
            paramsMap.put("templateId", templateId);
            paramsMap.put("faceID", faceId);
            paramsMap.put("needUnlock", templateBean.getCostType());
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_change_bg_result", paramsMap);
        } else {
            saveLayout.setVisibility(View.VISIBLE);
            unlocked = true;
        }

    }

    @Override
    public void initData() {
        super.initData();
        // Observing with this activity as lifecycle owner means results stop being delivered once
        // the activity is destroyed.
        viewModel = new ViewModelProvider(this).get(CombineViewModel.class);
        viewModel.resultBitmap.observe(this, this::showResultBitmap);
        loadNativeExpressAd(bannerAd, "camera_result_native");
        String effectUrl = getIntent().getStringExtra("effect_url");
        url = getIntent().getStringExtra("url");
        templateBean = getIntent().getParcelableExtra("templateBean");
        imagePath = getIntent().getStringExtra("path");
        // Only the preview is loaded here. changePending is still false, so this load starts no
        // change even if effect_url equals url.
        loadEffectBackground(effectUrl);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Template lists are hidden because this screen works on the one template from the intent,
        // though template clicks stay wired to the adapter.
        mRecyclerView.setVisibility(View.GONE);
        mTitleRecyclerView.setVisibility(View.GONE);
        imageAdapter.setOnItemClickListener(this::onTemplateClick);

        usePicture.setVisibility(View.VISIBLE);
        usePicture.setOnClickListener(v -> {
            HashMap paramsMap = new HashMap<>();
            EventTrackUtils.addCommonParams(paramsMap);
            paramsMap.put("categoryID", categoryId);
            paramsMap.put("templateId", templateId);
            paramsMap.put("faceID", faceId);
            // -1 when the screen was opened without a template, as in the base screen's save event.
            paramsMap.put("needUnlock", templateBean != null ? templateBean.getCostType() : -1);
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_use_template_change_bg", paramsMap);
            // The button hides itself so one press starts one change; onActivityResult shows it
            // again when the picker is cancelled.
            usePicture.setVisibility(View.GONE);
            if (imagePath != null) {
                currentImagePath = imagePath;
                changePending = true;
                // Reloading url, rather than reusing the preview, is what lets startPendingChange
                // match a finished load and fire.
                loadEffectBackground(url);
                setupBannerAd();
            } else {
                ImagePicker.getInstance().setTitle("请选择人像")
                        .showCamera(true)
                        .showImage(true)
                        .showVideo(false)
                        .filterGif(false)
                        .setMaxCount(1)
                        .setSingleType(true).setImageLoader(new GlideLoader()).setPreviewEnabled(false).start(this, 2); // start image picker activity with request code
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages may arrive after the screen is closing, when its views must no longer be
        // touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        switch (msg.what) {
            case 200:
                // Records the template as used for faceId, then sets progress to 20 and sends
                // message 1. With no break it falls through to case 201, so both cases show
                // saveLayout and set unlocked.
                if (templateBean != null) {
                    DataCacheManager.getInstance().addUsedId(faceId, templateBean.getId());
                }
                if (mProgressBar != null) {
                    mProgressBar.setProgress(20);
                    handler.sendEmptyMessage(1);
                }
            case 201:
                saveLayout.setVisibility(View.VISIBLE);
                unlocked = true;
                break;
            case 202:
            // Both messages close the screen.
            case 203:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            selectedItems = data.getStringArrayListExtra("selectItems");
            // An empty selection starts nothing and leaves the use button hidden.
            if (selectedItems != null && selectedItems.size() > 0) {
                currentImagePath = selectedItems.get(0);
                changePending = true;
                loadEffectBackground(url);
                setupBannerAd();
            }
        } else {
            // Any other request, or a cancelled picker, restores the use button hidden when it was
            // pressed.
            usePicture.setVisibility(View.VISIBLE);
        }
    }

    public void showResultBitmap(Bitmap bitmap) {
        // Old stickers are cleared first so only the newest result shows. A null bitmap means the
        // change failed: the last background is put back, message 3 is sent at once instead of
        // after 4000 ms, and a toast asks for a clearer portrait.
        if (bitmap != null) {
            mStickerView.stickerItems.clear();
            mStickerView.invalidate();
            mStickerView.addSticker(bitmap);
            handler.sendEmptyMessageDelayed(3, 4000);
        } else {
            if (background != null) {
                mBackView.setImageBitmap(background);
            }
            handler.sendEmptyMessage(3);
            Toast.makeText(CombineActivity.this, "换背景失败，请选择清晰的人物照片！", Toast.LENGTH_LONG).show();
        }
    }

    public void onTemplateClick(BaseQuickAdapter adapter, View view, final int position) {
        imageAdapter.selectedPosition = position;
        imageAdapter.notifyDataSetChanged();
        TemplateBean bean = (TemplateBean) imageAdapter.getItem(position);
        if (bean != null) {
            // A banner is set up only once the sticker view already holds something.
            if (!mStickerView.getBank().isEmpty()) {
                setupBannerAd();
            }
            // This only swaps the preview, because startPendingChange ignores any load whose URL
            // is not url.
            loadEffectBackground(bean.getEffectUrl());
        }
        btnSave.setText("保存");
        btnSave.setClickable(true);
    }

    /**
     * Glide is bound to the application instance, so the load is not cancelled with this activity.
     * The result may arrive asynchronously, so background may not yet be updated when this returns.
     */
    public final void loadEffectBackground(String imgUrl) {
        Glide.with(MyApp.sInstance).asBitmap().load(
               imgUrl).placeholder(R.mipmap.default_location_image).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // background must be set before startPendingChange reads it for the view model.
                setBackgroundBitmap(resource);
                startPendingChange(imgUrl);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                startPendingChange(imgUrl);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Starts the change the use button or the picker committed once the load of url ends, so the
     * portrait goes onto the template image and not the preview (the last background if it failed).
     */
    private void startPendingChange(String imgUrl) {
        // TextUtils.equals treats two nulls as equal. Example: the user presses use, then taps a
        // template. The template's load ends with its own URL and is skipped; only the load of url
        // clears the flag and starts the change, exactly once.
        if (changePending && TextUtils.equals(imgUrl, url)) {
            changePending = false;
            viewModel.changeBackground(currentImagePath, background);
        }
    }

    private void setBackgroundBitmap(@NonNull Bitmap resource) {
        Bitmap bg;
        // Wider-than-tall images are fitted to the screen width; portrait and square ones to a
        // height of 450dp.
        if (resource.getWidth() > resource.getHeight()) {
            float scale = UIUtils.getScreenWidth(getApplicationContext()) / resource.getWidth();
            bg = ImgUtils.scaleBitmap(resource, scale);
        } else {
            // Example: an image 900px high on a density-3 screen, where 450dp is about 1350px,
            // gets a scale of 1.5.
            float scale = (float) UIUtils.dip2px(getApplicationContext(), 450) / resource.getHeight();
            bg = ImgUtils.scaleBitmap(resource, scale);
        }
        background = bg;
        mBackView.setImageBitmap(bg);
        // The drawing area is resized to the scaled background so both cover the same size.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawImage.getLayoutParams();
        layoutParams.width = bg.getWidth();
        layoutParams.height = bg.getHeight();
        mDrawImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // background holds the scaled bitmap shown in mBackView and is recycled when the activity
        // goes.
        if (background != null) {
            background.recycle();
        }
    }

}
