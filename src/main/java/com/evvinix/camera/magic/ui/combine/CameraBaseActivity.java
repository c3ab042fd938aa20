/*
 * Hosts a template-combine screen: a title list and a template list kept scrolled in step, a
 * drawing frame with stickers captured to a file, a loading bar, a banner ad, and a save bar shown
 * or hidden by whether the selected template is unlocked. Two message paths run side by side: the
 * handler field drives progress ticks, download results and ad reloads, while the handleMessage
 * override reacts to codes 200 to 203. Template images come from a cache folder or a download and
 * reach subclasses through onImageReady; saving forwards the intent to CameraSaveActivity and
 * finishes.
 */
package com.evvinix.camera.magic.ui.combine;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.obmevel.android.p1.common.log.LOG;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.widget.StickerItem;
import com.evvinix.camera.magic.widget.StickerView;
import com.evvinix.common.lib.ad.AdSlots;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.AlertDialogUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.scamera.magicui.CameraSaveActivity;
import com.evvinix.scamera.magicui.adapter.TitleAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CameraBaseActivity extends BaseActivity implements DownloadManager.OnDownloadListener {
    @BindView(R.id.back)
    public ImageView ivBack;
    @BindView(R.id.btnSave)
    public TextView btnSave;
    @BindView(R.id.im_selectimg)
    public ImageView mBackView;
    @BindView(R.id.set_progress)
    public ProgressBar mSetImaging;
    @BindView(R.id.id_stickerView)
    public StickerView mStickerView;
    @BindView(R.id.save_bitmap_layout)
    public FrameLayout mDrawImage;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.category_title)
    public RecyclerView mTitleRecyclerView;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.loading_layout)
    public LinearLayout loadingLayout;
    @BindView(R.id.pb_loading)
    public ProgressBar mProgressBar;
    @BindView(R.id.fullscreen_content_controls)
    public LinearLayout saveLayout;

    public TitleAdapter titleAdapter;
    public TempImageAdapter imageAdapter;
    /**
     * Read from the intent at the end of initViews; it keys ad slots, unlock checks and analytics.
     */
    public String faceId;
    public String templateId;
    public String categoryId;
    public String title;
    /**
     * False while the selected template still needs an unlock; onBackPressed then asks before
     * leaving.
     */
    public boolean unlocked = false;

    /**
     * Null until a save succeeds; the save button ignores taps once it is set.
     */
    public String savedPath;
    public LinearLayoutManager imageLayoutManager;
    public LinearLayoutManager titleLayoutManager;

    /**
     * Codes: 1 progress tick, 2 no-op, 3 end loading, 4 download finished, 5 download failed, 6
     * reload banner ad. Messages are dropped once the activity is finishing or destroyed.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (isFinishing() || isDestroyed()) return false;
            switch (msg.what) {
                case 1:
                    // Each tick adds 10 and reschedules after 310 ms while below 90: from 0 it
                    // takes nine ticks to reach 90, about 2.8 s, and only message 3 sets 100.
                    mProgressBar.setProgress(mProgressBar.getProgress() + 10);
                    if (mProgressBar.getProgress() < 90) {
                        handler.sendEmptyMessageDelayed(1, 310);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Queued ticks are cleared so none runs after loading ends.
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    mProgressBar.setProgress(100);
                    loadingLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessage(2);
                    break;
                case 4:
                    // msg.obj holds the downloaded file's path from onDownloadComplete.
                    String path = (String) msg.obj;
                    onImageReady(path, false);
                    break;
                case 5:
                    Toast.makeText(CameraBaseActivity.this, "下载任务过多", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    // ID photo mode is matched ignoring case and gets the small ad slot; any other
                    // faceId uses the result slot.
                    if ("ID_photo".equalsIgnoreCase(faceId)) {
                        loadSmallNativeExpressAd(bannerAd, "camera_zhengjian_native");
                    } else {
                        loadNativeExpressAd(bannerAd, "camera_result_native");
                    }

                    break;
            }
            return false;
        }
    });


    public void refreshSaveLayout() {
        // With no selected item, a free template (cost type 0), or one DataCacheManager does not
        // report available, saving is allowed at once; otherwise a full-screen ad for the faceId
        // slot loads and the save bar stays hidden until a 200 or 201 message.
        TemplateBean bean = (TemplateBean) imageAdapter.getItem(imageAdapter.selectedPosition);
        if (bean == null || bean.getCostType() == 0 || !DataCacheManager.getInstance().isAvailable(faceId, bean.getId())) {
            saveLayout.setVisibility(View.VISIBLE);
            unlocked = true;
        } else {
            LOG.d(tag, "SLOTID_CAMERA_RESULT_UNLOCK_FSV");
            loadFullScreenAd(AdSlots.getSlotId(faceId));
            unlocked = false;
            saveLayout.setVisibility(View.GONE);
            HashMap objectHashMap = new HashMap<>();
            EventTrackUtils.addCommonParams(objectHashMap);
            objectHashMap.put("categoryID", (bean.getCategory()));
            objectHashMap.put("templateId", (bean.getTitle()));
            objectHashMap.put("faceID", (faceId));
            objectHashMap.put("needUnlock", (bean.getCostType()));
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_enter_change_bg_result", objectHashMap);
        }
    }

    public void scrollToCategory(View itemView, TempCategoryBean category) {
        // Every matching template issues a scroll, so the list rests on the category's last
        // template; with templates 0 to 2 in it, position 2.
        final List<TemplateBean> images = imageAdapter.items;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getCategory().equals(category.getCategory())) {
                mRecyclerView.scrollToPosition(i);
            }
        }
    }

    /**
     * 保存图片
     */
    public final String saveDrawing() {
        Bitmap bitmapCopy = null;
        File file = null;
        try {
            // The frame is drawn into its cache so everything inside it can be read as one bitmap.
            mDrawImage.setDrawingCacheEnabled(true);
            mDrawImage.buildDrawingCache();
            LinkedHashMap<Integer, StickerItem> hashMap = mStickerView.stickerItems;
            if (hashMap != null) {
                // Clears each sticker's selected flag and requests a redraw before the cache
                // bitmap is read.
                Set<Integer> keys = hashMap.keySet();
                for (Integer key : keys) {
                    mStickerView.stickerItems.get(key).selected = false;
                }
                mStickerView.invalidate();
            }
            Bitmap bitmap = mDrawImage.getDrawingCache();
            if (bitmap != null) {
                // Copies the pixels because the cache bitmap belongs to the view and is released
                // by destroyDrawingCache.
                bitmapCopy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawImage.destroyDrawingCache(); // 关闭mDrawImage所在的View的cache 已经拿到bitmap 所以关闭cache
                file = ImageUtils.saveBitmap(bitmapCopy);
                savedPath = file.getPath();
                Toast.makeText(CameraBaseActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                btnSave.setText("已保存");
                btnSave.setClickable(false);
                // Reuses the incoming intent, so its existing extras travel on to
                // CameraSaveActivity along with save_url.
                Intent intent = getIntent();
                intent.putExtra("save_url", savedPath);
                intent.putExtra("takePicturing", true);
                intent.putExtra("takePicturing", true);
                intent.setClass(CameraBaseActivity.this, CameraSaveActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // Any exception from capture, saving or navigation only shows a toast and prints the
            // stack trace.
            Toast.makeText(CameraBaseActivity.this, "保存失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Returns null when the cache was empty or no file was produced.
        return file != null ? file.getPath() : null;
    }

    public void restoreSelection() {
        // The category always comes from the intent; the template id does only when a subclass has
        // not set one.
        categoryId = getIntent().getStringExtra("category");
        if (TextUtils.isEmpty(templateId)) templateId = getIntent().getStringExtra("temp_id");
        final List<TempCategoryBean> titles = titleAdapter.categories;
        // Nothing is restored while the title list is empty; otherwise the first matching category
        // and template are scrolled into view and the template is marked selected.
        if (titles.size() > 0) {
            final List<TemplateBean> images = imageAdapter.items;
            for (int i = 0; i < titles.size(); i++) {
                if (titles.get(i).getCategory().equals(categoryId)) {
                    mTitleRecyclerView.scrollToPosition(i);
                    break;
                }
            }
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getId().equals(templateId)) {
                    mRecyclerView.scrollToPosition(i);
                    imageAdapter.selectedPosition = i;
                    imageAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Hook for subclasses; isTransport is true for a file already in the cache and false for one
     * delivered by a download.
     */
    public void onImageReady(String imagePath, boolean isTransport) {
    }

    @Override
    public void onDownloadComplete(String filePath, String url) {
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = filePath;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadError(String error) {
        Message message = handler.obtainMessage();
        message.what = 5;
        // Case 5 shows a fixed toast and does not read this text.
        message.obj = error;
        handler.sendMessage(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_combine;
    }

    @Override
    public void initData() {
        // restoreSelection runs once, 1000 ms later, on the calling thread's looper.
        new Handler().postDelayed(this::restoreSelection, 1000);
    }

    @Override
    public void initViews() {
        title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        ivBack.setOnClickListener(view -> onBackPressed());

        btnSave.setOnClickListener(v -> {
            // Only taps before a successful save go through; the analytics event fires even if
            // saving failed, and needUnlock falls back to -1 without a costType extra.
            if (savedPath == null) {
                saveDrawing();
                HashMap objectHashMap = new HashMap<>();
                EventTrackUtils.addCommonParams(objectHashMap);
                objectHashMap.put("categoryID", (categoryId));
                objectHashMap.put("templateId", (templateId));
                objectHashMap.put("faceID", (faceId));
                objectHashMap.put("needUnlock", (getIntent().getIntExtra("costType", -1)));
                MobclickAgent.onEvent(CommonUtils.getContext(), "eID_change_bg_result_save", objectHashMap);
            }
        });
        imageAdapter = new TempImageAdapter(null);
        mRecyclerView.setAdapter(imageAdapter);
        imageLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling right reads the last visible template, otherwise the first; the
                // matching title is refreshed and scrolled to only when select reports true.
                int currentItemPosition = dx > 0 ? imageLayoutManager.findLastVisibleItemPosition() : imageLayoutManager.findFirstVisibleItemPosition();
                final TemplateBean template = imageAdapter.items.get(currentItemPosition);
                final List<TempCategoryBean> titles = titleAdapter.categories;
                for (int i = 0; i < titles.size(); i++) {
                    final TempCategoryBean title = titles.get(i);
                    if (template.getCategory().equals(title.getCategory()) && titleAdapter.select(i)) {
                        titleAdapter.notifyDataSetChanged();
                        mTitleRecyclerView.scrollToPosition(i);
                    }
                }
            }
        });

        titleAdapter = new TitleAdapter();
        mTitleRecyclerView.setAdapter(titleAdapter);
        titleAdapter.onItemClickListener = this::scrollToCategory;
        titleLayoutManager = (LinearLayoutManager) mTitleRecyclerView.getLayoutManager();

        mTitleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible title is selected, and the template list scrolls to that
                // category's last template.
                int currentPosition = titleLayoutManager.findLastVisibleItemPosition();
                List<TemplateBean> list = imageAdapter.items;
                TempCategoryBean imageCategory;
                titleAdapter.select(currentPosition);
                final List<TempCategoryBean> categories = titleAdapter.categories;
                if (null != categories && categories.size() != 0) {
                    imageCategory = categories.get(currentPosition);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategory().equals(imageCategory.getCategory())) {
                            mRecyclerView.scrollToPosition(i);
                        }
                    }
                }

            }
        });
        // faceId is set only here, so setupBannerAd and refreshSaveLayout need initViews to have
        // run first.
        faceId = getIntent().getStringExtra("faceId");
    }

    @Override
    public void handleMessage(Message msg) {
        if (isFinishing() || isDestroyed()) return;
        // Codes 200 and 201 both show the save bar and unlock; 200 first records the selected
        // template as used for this faceId, then falls through into 201. Codes 202 and 203 close
        // the screen.
        switch (msg.what) {
            case 200:
                TemplateBean template = (TemplateBean) imageAdapter.getItem(imageAdapter.selectedPosition);
                if (template != null) {
                    DataCacheManager.getInstance().addUsedId(faceId, template.getId());
                }
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            case 201:
                saveLayout.setVisibility(View.VISIBLE);
                unlocked = true;
                break;
            case 202:
            case 203:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While locked, the dialog's first button leaves the screen and the second only closes the
        // dialog; the listener is assigned on AlertDialogUtils after the dialog is shown.
        if (!unlocked) {
            AlertDialogUtils.showDialog(this, "客官，还差一点就要看到变化效果了，继续看看吧~", "继续", "返回");
            AlertDialogUtils.onButtonClickListener = new AlertDialogUtils.OnButtonClickListener() {
                @Override
                public void onFirstButtonClick(AlertDialog dialog) {
                    dialog.dismiss();
                    CameraBaseActivity.super.onBackPressed();
                }

                @Override
                public void onSecondButtonClick(AlertDialog dialog) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            };
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Undone by the unregister call in onDestroy.
        HandlerManager.getInstance().register(this);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onProgress(int progress, String url) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the banner reload is cleared; other pending messages are dropped by the finishing
        // check in the callback.
        handler.removeMessages(6);
        HandlerManager.getInstance().unregister(this);
    }

    public void loadTemplateImage(String url, String filePath) {
        // Cached templates live under cacheDir/title/filePath; a hit calls onImageReady at once, a
        // miss starts a download that reports back through message 4 or 5.
        File file = new File(CommonUtils.getContext().getCacheDir().getAbsolutePath(), title + "/" + filePath);
        if (file.exists()) {
            onImageReady(file.getPath(), true);
        } else {
            DownloadManager.getInstance().startDownload(url, filePath, this, false);
        }
    }

    @BindView(R.id.banner_ad)
    public FrameLayout bannerAd;

    public void setupBannerAd() {
        // Shows the loading overlay on every call; only handler message 3 hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        // An empty ad frame gets a fresh ad; a filled one schedules a reload 30 s later, and
        // hasMessages keeps repeat calls from stacking reloads.
        if (bannerAd.getChildCount() == 0) {
            boolean isIdPhoto = !TextUtils.isEmpty(faceId) && "ID_photo".toLowerCase().equals(faceId.toLowerCase());
            if (!isIdPhoto) {
                loadNativeExpressAdWithExtra(bannerAd, "camera_result_native", faceId);
            } else {
                loadSmallNativeExpressAd(bannerAd, "camera_zhengjian_native");
            }
        } else {
            if (!handler.hasMessages(6)) {
                handler.sendEmptyMessageDelayed(6, 30000);
            }
        }
        // Restarts the progress ticks from 0, then re-evaluates the save bar for the current
        // selection.
        mProgressBar.setProgress(0);
        handler.sendEmptyMessage(1);
        refreshSaveLayout();
    }
}
