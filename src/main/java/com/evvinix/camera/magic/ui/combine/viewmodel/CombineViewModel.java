/*
 * Does two independent jobs and reports both through LiveData. setupData fetches template pictures
 * on the IO scheduler and publishes them on the main thread. changeBackground runs cutOut on its
 * own thread and posts the result. cutOut decodes the photo, checks for a face, uses a
 * segmentation mask as the alpha channel, and then scales. Neither job throws to callers: a
 * network error publishes an empty list, and a cut-out failure posts null.
 */
package com.evvinix.camera.magic.ui.combine.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.PortraitSegmentApi;
import com.aiworks.android.util.FaceInfo;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;
import com.evvinix.common.lib.utils.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Background templates of a category, and the person of a photo cut out for a new background.
 */
public class CombineViewModel extends ViewModel {

    /**
     * Written from a worker thread with postValue. It is null when no photo, face or mask was
     * found, or when an exception was thrown.
     */
    public MutableLiveData<Bitmap> resultBitmap = new MutableLiveData<>();
    /**
     * Written on the main thread. It is an empty list on failure.
     */
    public MutableLiveData<List<TemplateBean>> templates = new MutableLiveData<>();

    /**
     * Posts the templates of the category (all of the feature's when null), sized for a cell of the
     * two-column grid.
     */
    public void setupData(String faceId, String category) {
        RetrofitFactory.getInstance().fetchTemplatePictures(faceId, category)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    // listOf turns a non-zero code or a missing list into an empty list, so an
                    // empty result and a failed reply look alike to observers.
                    List<TemplateBean> list = SwapFaceViewModel.listOf(bean);
                    Context context = CommonUtils.getContext();
                    // Cell width is half of the screen width less 20dp. Example: a 1080px screen
                    // where dip2px gives 60px yields (1080 - 60) / 2 = 510px.
                    int cellWidth = (int) (UIUtils.getScreenWidth(context) - UIUtils.dip2px(context, 20)) / 2;
                    for (TemplateBean item : list) {
                        item.setFaceId(faceId);
                        // A zero width would divide by zero, so those items keep the sizes sent by
                        // the server.
                        if (item.getImageWidth() > 0) {
                            // Height is scaled before width is overwritten, and it multiplies
                            // before dividing, so the aspect ratio holds. Example: 600x900 in a
                            // 510px cell becomes 510x765.
                            item.setImageHeight(cellWidth * item.getImageHeight() / item.getImageWidth());
                            item.setImageWidth(cellWidth);
                        }
                    }
                    templates.setValue(list);
                }, e -> templates.setValue(new ArrayList<>()));
    }

    /**
     * Cuts the person out of the photo on a worker thread and posts it (null when no person is
     * found), scaled to fit the background, or the screen width by 450dp without one.
     */
    public void changeBackground(String imagePath, @Nullable Bitmap background) {
        // postValue hands the result from this plain thread to main-thread observers.
        new Thread(() -> {
            Bitmap result = null;
            try {
                result = cutOut(imagePath, background);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is posted even when null, so each call gets exactly one answer.
            resultBitmap.postValue(result);
        }).start();
    }

    public Bitmap cutOut(String imagePath, @Nullable Bitmap background) {
        Bitmap src = ImgUtils.decodeBitmap(imagePath);
        if (src == null) {
            return null;
        }
        Context context = CommonUtils.getContext();
        // The detector is initialised on every call, before detection.
        FaceDetectApi.faceDetectInit(PlusFaceModelUtil.getModelPath(context), 5);
        FaceInfo[] faces = FaceDetectApi.faceDetectBitmap(src, 4, 0);
        // Segmentation runs only when at least one face was found. Otherwise mask stays null and
        // the method returns null.
        byte[] mask = faces == null || faces.length == 0 ? null : PortraitSegmentApi.segment(src);
        if (mask == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Each mask byte, read unsigned, becomes the pixel's alpha while the RGB is kept: 0
            // makes the pixel transparent and 255 makes it opaque. The mask must hold at least w*h
            // bytes in row order.
            pixels[i] = (mask[i] & 0xff) << 24 | pixels[i] & 0xffffff;
        }
        Bitmap cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cut.setPixels(pixels, 0, w, 0, 0, w, h);
        float scale;
        if (background != null) {
            // The image fits inside the background with its aspect ratio kept. Example: a
            // 2000x1000 cut-out on a 1000x1000 background gives min(0.5, 1.0) = 0.5.
            scale = Math.min((float) background.getWidth() / w, (float) background.getHeight() / h);
        } else {
            scale = Math.min(UIUtils.getScreenWidth(context) / w, (float) UIUtils.dip2px(context, 450) / h);
        }
        return ImgUtils.scaleBitmap(cut, scale);
    }
}
