/*
 * Runs an ID-photo screen that puts a portrait on a solid colour. initData builds four colour
 * templates (red free, the rest with cost type 1), stores them in the view model and observes
 * them. onTemplatesLoaded then selects and applies the first colour once the activity is started.
 * The portrait comes from the url extra or, when that is empty, from the image picker (request
 * code 2), and goes to changeBackground with no background bitmap. The result arrives in
 * showResultBitmap as a sticker over mDrawImage, whose background colour applyTemplateColor sets
 * from the template id.
 */
package com.evvinix.camera.magic.ui.combine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.camera.magic.utils.GlideLoader;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.scamera.magicui.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IDPhotoActivity extends CameraBaseActivity {

    public ArrayList<String> selectedItems;
    public CombineViewModel viewModel;

    /**
     * Replaces any earlier result with this bitmap and sends message 3 after 4000 ms.
     */
    public void showResultBitmap(Bitmap bitmap) {
        mStickerView.stickerItems.clear();
        mStickerView.invalidate();
        mStickerView.addSticker(bitmap);
        handler.sendEmptyMessageDelayed(3, 4000);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_change_bg;
    }

    @Override
    public void initData() {
        super.initData();
        viewModel = new ViewModelProvider(this).get(CombineViewModel.class);
        String faceId = this.faceId;
        ArrayList<TemplateBean> list = new ArrayList<>();
        TemplateBean red = new TemplateBean();
        red.setDrawableId(R.drawable.ic_circle_red3);
        red.setTitle("红色");
        // These ids are matched by string in applyTemplateColor, so the two places must stay in
        // step.
        red.setId("read_id");
        red.setCostType(0);
        red.setFaceId(faceId);
        list.add(red);
        TemplateBean blue = new TemplateBean();
        blue.setDrawableId(R.drawable.ic_circle_blue);
        blue.setTitle("蓝色");
        blue.setId("blue_id");
        blue.setCostType(1);
        blue.setFaceId(faceId);
        list.add(blue);
        TemplateBean white = new TemplateBean();
        white.setDrawableId(R.drawable.ic_circle_white);
        white.setTitle("白色");
        white.setId("white_id");
        white.setFaceId(faceId);
        white.setCostType(1);
        list.add(white);
        TemplateBean gray = new TemplateBean();
        gray.setDrawableId(R.drawable.ic_circle_gray2);
        gray.setTitle("灰色");
        gray.setCostType(1);
        gray.setId("gray_id");
        gray.setFaceId(faceId);
        list.add(gray);
        // The value is set before observing. LiveData delivers it to the new observer once the
        // activity is started, not during this call.
        viewModel.templates.setValue(list);
        viewModel.resultBitmap.observe(this, this::showResultBitmap);
        viewModel.templates.observe(this, this::onTemplatesLoaded);

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // No background bitmap is passed; the colour behind the result comes from mDrawImage's
            // background.
            viewModel.changeBackground(url, null);
        } else {
            ImagePicker.getInstance().setTitle("选择图片")
                    .showCamera(true)
                    .showImage(true)
                    .showVideo(false)
                    .filterGif(false)
                    .setMaxCount(1)
                    .setSingleType(true).setImageLoader(new GlideLoader()).setPreviewEnabled(false).start(this, 2); // start image picker activity with request code
        }
    }

    public void onTemplatesLoaded(List items) {
        // The list must be non-empty. The four templates built in initData put red first, so red
        // is selected and applied at start.
        TemplateBean template = (TemplateBean) items.get(0);
        if (template != null) {
            applyTemplateColor(template);
            templateId = template.getId();
        }
        imageAdapter.selectedPosition = 0;
        imageAdapter.notifyDataSetChanged();
        imageAdapter.items = items;
        imageAdapter.setNewData(items);
        imageAdapter.notifyDataSetChanged();
        setupBannerAd();
    }

    @Override
    public void initViews() {
        super.initViews();
        imageAdapter.setOnItemClickListener(this::onTemplateClick);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            // A cancelled picker or an empty selection starts nothing and leaves the screen
            // without a portrait.
            selectedItems = data.getStringArrayListExtra("selectItems");
            if (selectedItems != null && selectedItems.size() > 0) {
                viewModel.changeBackground(selectedItems.get(0), null);
            }
        }
    }

    public void onTemplateClick(BaseQuickAdapter adapter, View view, final int position) {
        imageAdapter.selectedPosition = position;
        imageAdapter.notifyDataSetChanged();
        TemplateBean bean = (TemplateBean) imageAdapter.getItem(position);
        if (bean != null) {
            refreshSaveLayout();
            // templateId is updated so later events refer to the newly chosen colour.
            templateId = bean.getId();
            applyTemplateColor(bean);
            // The event sends the template id as both categoryID and templateId, and needUnlock as
            // the string "1" whatever the cost type.
            HashMap<String, String> params = new HashMap<>();
            EventTrackUtils.addCommonParams(params);
            params.put("categoryID", bean.getId());
            params.put("templateId", bean.getId());
            params.put("faceID", faceId);
            params.put("needUnlock", "1");
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_use_template_change_bg", params);
        }
        btnSave.setText("保存");
        btnSave.setClickable(true);
    }

    public final void applyTemplateColor(TemplateBean bean) {
        // Ids not listed leave the current colour unchanged. Example: "blue_id" sets the colour
        // resource color_4071CA.
        if ("read_id".equals(bean.getId())) {
            mDrawImage.setBackgroundColor(getColor(android.R.color.holo_red_light));
        } else if ("blue_id".equals(bean.getId())) {
            mDrawImage.setBackgroundColor(getColor(R.color.color_4071CA));
        } else if ("white_id".equals(bean.getId())) {
            mDrawImage.setBackgroundColor(getColor(R.color.white));
        } else if ("gray_id".equals(bean.getId())) {
            mDrawImage.setBackgroundColor(getColor(R.color.color_gray_e));
        }
    }
}
