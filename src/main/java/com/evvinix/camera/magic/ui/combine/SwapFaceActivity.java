/*
 * Drives the face-swap screen, which applies the picked source face onto a chosen template and
 * shows the result. initData reads the face id and source URL from the intent, asks
 * SwapFaceViewModel to load the source image, categories and templates, and observes its LiveData.
 * Picking a template, or the first template arriving, starts loadTemplateImage. onImageReady then
 * runs on a worker thread: it finds the template bitmap and its key file and calls swapFace. The
 * shared latch lets only one swap be outstanding at a time. onSwapResult or onDestroy counts it
 * down so the next waiting swap can go ahead.
 */
package com.evvinix.camera.magic.ui.combine;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevel.android.p1.common.log.LOG;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.ui.combine.viewmodel.SwapFaceViewModel;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.magicui.adapter.TitleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SwapFaceActivity extends CameraBaseActivity {

    public String url;
    /**
     * Wall-clock millis of the last accepted template click, used by onTemplateClick to drop
     * clicks less than 1200 ms apart.
     */
    public long lastClickTime;
    public SwapFaceViewModel viewModel;
    /**
     * Held at count 1 while a swap is in flight. A worker in onImageReady blocks on it before
     * starting another swap.
     */
    public CountDownLatch latch;

    /**
     * viewModel.swapResult.observe(this)
     *
     * @param bitmap 换脸结果，失败时为 null
     */
    public void onSwapResult(Bitmap bitmap) {
        // A null result means the swap failed, so the screen falls back to the decoded source
        // image at url and shows the error toast.
        if (bitmap == null) {
            Bitmap reduceBitmap = ImgUtils.decodeBitmap(url);
            mBackView.setImageBitmap(reduceBitmap);
            handler.sendEmptyMessage(3);
            Toast.makeText(this, "换脸失败，请选择清晰的人物照片！", Toast.LENGTH_LONG).show();
        } else {
            // Shows the result only if the selected template is still the one passed to
            // setCurrentTemplateId before swapFace. A result for a template the user has since
            // left is dropped, but the latch is still released below.
            if (templateId != null && templateId.equals(viewModel.currentTemplateId)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawImage.getLayoutParams();
                // Scales the result so its width matches the screen width, and sizes mDrawImage to
                // the scaled bitmap. For example, a 540-wide result on a 1080-wide screen gets
                // scale 2.
                float scale = UIUtils.getScreenWidth(getApplicationContext()) / bitmap.getWidth();
                Bitmap scaleBitmap = ImgUtils.scaleBitmap(bitmap, scale);
                layoutParams.width = scaleBitmap.getWidth();
                layoutParams.height = scaleBitmap.getHeight();
                mDrawImage.setLayoutParams(layoutParams);
                mBackView.setScaleType(ImageView.ScaleType.CENTER);
                mBackView.setImageBitmap(scaleBitmap);
            }
        }
        // 释放锁
        if (latch != null) {
            // Runs on both success and failure, so the worker waiting in onImageReady is released
            // whatever the outcome.
            latch.countDown();
        }
    }

    /**
     * viewModel.templates.observe(this)
     *
     * @param pictures 模板列表
     */
    public void onTemplatesChanged(List pictures) {
        // The adapter's item count comes from items, so items is replaced as well as passed to
        // setNewData.
        imageAdapter.items = pictures;
        imageAdapter.setNewData(pictures);
        imageAdapter.notifyDataSetChanged();
        // On an empty list nothing is selected and no template image is loaded.
        if (pictures.size() > 0) {
            TemplateBean pictureBean = (TemplateBean) pictures.get(0);
            if (pictureBean != null) {
                // Auto-selects the first template and starts loading it, so the screen has a swap
                // in progress without a click.
                imageAdapter.selectedPosition = 0;
                imageAdapter.notifyDataSetChanged();
                mSetImaging.setVisibility(View.VISIBLE);
                templateId = pictureBean.getId();
                loadTemplateImage(pictureBean.getUrl(), templateId);
                setupBannerAd();
            }
        }
    }

    public void onTemplateClick(BaseQuickAdapter adapter, View view, int position) {
        long clickTime = System.currentTimeMillis() - lastClickTime;
        // Debounce: a click within 1200 ms of the last accepted one is ignored. The time is only
        // updated when a click is accepted.
        if (clickTime < 1200) {
            LOG.d(tag, "clickTime too quick");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Clears the previous result at once, because a late result for the old template is
        // discarded in onSwapResult.
        mBackView.setImageBitmap(null);
        imageAdapter.selectedPosition = position;
        imageAdapter.notifyDataSetChanged();

        TemplateBean pictureBean = (TemplateBean) imageAdapter.getItem(position);
        if (pictureBean != null) {
            refreshSaveLayout();
            templateId = pictureBean.getId();
            mSetImaging.setVisibility(View.VISIBLE);
            loadTemplateImage(pictureBean.getUrl(), pictureBean.getId());
            HashMap<String, String> map = new HashMap<>();
            EventTrackUtils.addCommonParams(map);
            map.put("categoryID", pictureBean.getCategory());
            map.put("templateId", pictureBean.getId());
            map.put("faceID", faceId);
            map.put("needUnlock", String.valueOf(pictureBean.getCostType()));
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_use_template_change_bg", map);
        }
        btnSave.setText("保存");
        btnSave.setClickable(true);
    }

    @Override
    public void initData() {
        super.initData();
        // faceId must be read before the loads below, which take it as their argument.
        faceId = getIntent().getStringExtra("faceId");
        viewModel = new ViewModelProvider(this).get(SwapFaceViewModel.class);
        url = getIntent().getStringExtra("url");
        viewModel.loadSourceImage(url);
        viewModel.loadCategories(faceId);
        viewModel.loadTemplates(faceId);
        // The observers are attached after the load calls. LiveData hands the latest value to a
        // new active observer, so values posted earlier are not lost.
        viewModel.titles.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                List list = (List) o;
                // 只有一个分类时隐藏分类栏
                if (list.size() <= 1) {
                    mTitleRecyclerView.setVisibility(View.GONE);
                } else {
                    titleAdapter.categories = list;
                    titleAdapter.notifyDataSetChanged();
                }
            }
        });
        viewModel.swapResult.observe(this, this::onSwapResult);
        viewModel.templates.observe(this, this::onTemplatesChanged);
        // Each swapDone event schedules message 3 on the handler four seconds later.
        viewModel.swapDone.observe(this, ignored -> handler.sendEmptyMessageDelayed(3, 4000));
        // Scrolls the template list back to the top after a 200 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(0);
            }
        }, 200);
    }

    @Override
    public void initViews() {
        super.initViews();
        mBackView.setImageBitmap(null);
        imageAdapter.setOnItemClickListener(this::onTemplateClick);
    }

    @Override
    public void onDestroy() {
        // 先减少锁的计数 再销毁
        if (latch != null && latch.getCount() > 0) {
            latch.countDown();
        }
        super.onDestroy();
    }

    @Override
    public void onImageReady(String imagePath, boolean imageHasSetLocal) {
        // File reading, unzipping and decoding run off the UI thread. Only the visibility change
        // is posted back.
        new Thread(() -> {
            File file = new File(imagePath);
            List<String> pathList = new ArrayList<>();
            Bitmap sourceBitmap = null;
            float[] faceKey = null;
            if (imageHasSetLocal && file.exists()) {
                collectFilePaths(pathList, file);
            } else {
                // Extracts the target folder name from the zip path, keeping the leading slash.
                // For example, "/a/b/foo.zip" yields "/foo", and the contents go to title +
                // "/foo". The zip is deleted after extraction.
                final int start = imagePath.lastIndexOf("/");
                final int end = imagePath.lastIndexOf(".zip");
                final String fileName = imagePath.substring(start, end);
                pathList = FileUtil.unzip(imagePath, title + fileName);
                FileUtil.deleteFile(imagePath);
            }
            if (pathList.size() > 0) {
                // If several images or several txt files are present, the last one in pathList
                // wins. The swap runs only when both a bitmap and a key array were found.
                for (String path : pathList) {
                    if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("png")) {
                        sourceBitmap = ImgUtils.decodeBitmap(path);
                    } else if (path.endsWith("txt")) {
                        final String keyStr = FileUtil.readFile(path);
                        faceKey = CommonUtils.toFloatArray(keyStr);
                    }
                }
            }
            if (sourceBitmap != null && faceKey != null) {
                final Bitmap target = sourceBitmap;
                final float[] keys = faceKey;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mSetImaging.setVisibility(View.VISIBLE);
                    }
                });

                // Waits at most ten seconds. On timeout the count is still 1, so the old latch is
                // kept and this swap runs under it. Waiting threads pass one at a time, so the next
                // one waits on the latch the one before it set.
                synchronized (this) {
                    if (latch != null && latch.getCount() > 0) {
                        // 如果有未完成的 则等待十秒中
                        try {
                            latch.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reuses an unreleased latch left from a timed-out wait. Otherwise it arms a
                    // fresh one that onSwapResult will count down.
                    if (latch == null || latch.getCount() == 0) {
                        latch = new CountDownLatch(1);
                    }
                }
                viewModel.setCurrentTemplateId(templateId);
                viewModel.swapFace(target, keys);
            }
            android.util.Log.d(tag, pathList.toString());
        }).start();

    }
}
