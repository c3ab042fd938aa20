/*
 * Specializes the shared combine screen for an age-guess template. It hides the sticker, template
 * and background views, overlays a picture-confirm view built from an intent url, and handles two
 * extra message codes. Loading, banner ad and message dispatch come from CameraBaseActivity. Going
 * back tears down the overlay and face detection before handing off to the base.
 */
package com.evvinix.camera.magic.ui.combine;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.aiworks.android.FaceDetectApi;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;

import java.util.HashMap;

public class AgeGuessActivity extends CameraBaseActivity {

    public PictureConfirm pictureConfirm;

    @Override
    public void initData() {
        super.initData();
        // The face model is set up only when hasModel reports it absent, so reopening the screen
        // skips this work.
        if (!PlusFaceModelUtil.hasModel(this)) new PlusFaceModelUtil().initModel(this);
        // Set before restoreSelection runs, 1000 ms after super.initData, so the intent's temp_id
        // never replaces it there.
        templateId = "AgeGuess";

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            pictureConfirm = new PictureConfirm(this, url);
            // Index 1 puts the confirm layout inside the frame that saveDrawing captures.
            mDrawImage.addView(pictureConfirm.layout, 1);
            HashMap<String, String> objectHashMap = new HashMap<>();
            EventTrackUtils.addCommonParams(objectHashMap);
            objectHashMap.put("faceID", (faceId));
            objectHashMap.put("needUnlock", "1");
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_use_template_change_bg", objectHashMap);
        }
        setupBannerAd();
        // Message 3 ends loading after 4 s; the ticks started by setupBannerAd stop at 90 and
        // never reach 100 on their own.
        handler.sendEmptyMessageDelayed(3, 4000);
    }

    @Override
    public void initViews() {
        super.initViews();
        mStickerView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mBackView.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage(Message msg) {
        if (isFinishing() || isDestroyed()) return;
        // Codes 200 to 203 go to the base class first; 900 and 901 are handled only here.
        super.handleMessage(msg);
        switch (msg.what) {
            case 900:
                // Sizes the capture frame to the confirm layout, so the saved image covers the
                // picture area.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawImage.getLayoutParams();
                ViewGroup.LayoutParams lp = pictureConfirm.layout.getLayoutParams();
                layoutParams.width = lp.width;
                layoutParams.height = lp.height;
                mDrawImage.setLayoutParams(layoutParams);
                break;

            case 901:
                Toast.makeText(this, "未能检测到人像", Toast.LENGTH_LONG).show();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        if (pictureConfirm != null) {
            mDrawImage.removeView(pictureConfirm.layout);
            if (pictureConfirm.bitmap != null && !pictureConfirm.bitmap.isRecycled()) {
                pictureConfirm.bitmap.recycle();
            }
            FaceDetectApi.faceDetectDestroy();
            pictureConfirm = null;
            // Marking unlocked makes the base onBackPressed skip its dialog and leave directly.
            unlocked = true;
        }
        super.onBackPressed();
    }
}
