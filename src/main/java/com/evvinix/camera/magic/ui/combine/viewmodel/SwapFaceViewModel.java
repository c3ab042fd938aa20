/*
 * Serves both the template browsing screens and the face swap. loadSourceImage must be started
 * before swapFace. It fills source and sourceFace on a worker thread and then opens the
 * sourceReady latch. swapFace blocks on that latch, so an early swap waits instead of seeing
 * half-loaded fields. Network calls run on the IO scheduler and publish on the main thread, with
 * errors turned into empty lists.
 */
package com.evvinix.camera.magic.ui.combine.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.faceswap.FaceSwapApi;
import com.aiworks.android.util.FaceInfo;
import com.evvinix.common.lib.bean.BaseBean;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.retorfit.RetrofitFactory;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Template categories and pictures of a face feature, and the swap of the user's face into a
 * template: the user's largest face is pasted into the template's face box.
 */
public class SwapFaceViewModel extends ViewModel {

    public MutableLiveData<List<TempCategoryBean>> titles = new MutableLiveData<>();
    public MutableLiveData<List<TemplateBean>> templates = new MutableLiveData<>();
    public MutableLiveData<Bitmap> swapResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> swapDone = new MutableLiveData<>();
    /**
     * volatile, so a write from one thread is seen by readers on other threads.
     */
    public volatile String currentTemplateId;

    /**
     * source and sourceFace are written by the loader thread. swapFace reads them only after the
     * latch opens; the countDown/await pair makes the writes visible.
     */
    public Bitmap source;
    public FaceInfo sourceFace;
    /**
     * Once counted down, the latch stays open, and every later await returns at once.
     */
    public final CountDownLatch sourceReady = new CountDownLatch(1);

    /**
     * The list of a reply with code 0, else an empty list.
     */
    public static <T> List<T> listOf(BaseBean<T> bean) {
        // Success means code 0 with a data body and a list. Anything else gives a new empty list,
        // never null. The bean itself must not be null.
        if (bean.getCode() == 0 && bean.getDataBean() != null && bean.getDataBean().list != null) {
            return bean.getDataBean().list;
        }
        return new ArrayList<>();
    }

    public void setCurrentTemplateId(String templateId) {
        currentTemplateId = templateId;
    }

    /**
     * Decodes the user's photo and finds its largest face on a worker thread.
     */
    public void loadSourceImage(String url) {
        new Thread(() -> {
            try {
                source = ImgUtils.decodeBitmap(url);
                FaceDetectApi.faceDetectInit(PlusFaceModelUtil.getModelPath(CommonUtils.getContext()), 5);
                FaceInfo[] faces = FaceDetectApi.faceDetectBitmap(source, 4, 0);
                if (faces != null) {
                    for (FaceInfo face : faces) {
                        // Keeps the face with the largest box. Example: 100x120 (12000) beats
                        // 90x90 (8100). On a tie the face found first stays.
                        if (sourceFace == null || area(face) > area(sourceFace)) {
                            sourceFace = face;
                        }
                    }
                }
            } finally {
                // The latch is released in finally, even when decoding or detection throws, so
                // waiting swapFace calls never block forever.
                sourceReady.countDown();
            }
        }).start();
    }

    /**
     * Box area in pixels, used to compare faces.
     */
    public static int area(FaceInfo face) {
        return face.getFaceRect().width() * face.getFaceRect().height();
    }

    public void loadCategories(String faceId) {
        RetrofitFactory.getInstance().fetchPictureCategories(faceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> titles.setValue(listOf(bean)), e -> titles.setValue(new ArrayList<>()));
    }

    /**
     * Unlike CombineViewModel.setupData, this asks for all categories and leaves image sizes as
     * sent.
     */
    public void loadTemplates(String faceId) {
        RetrofitFactory.getInstance().fetchTemplatePictures(faceId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    List<TemplateBean> list = listOf(bean);
                    for (TemplateBean item : list) {
                        item.setFaceId(faceId);
                    }
                    templates.setValue(list);
                }, e -> templates.setValue(new ArrayList<>()));
    }

    /**
     * Called on a worker thread: waits for the user's photo, then posts one result (null when the
     * photo has no face or the template cannot take it).
     */
    public void swapFace(Bitmap target, float[] targetKeys) {
        try {
            // Blocks the calling thread until loadSourceImage finishes, so this must not run on
            // the main thread.
            sourceReady.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the swap goes on with whatever has been
            // loaded, which may be no face.
            Thread.currentThread().interrupt();
        }
        Bitmap result = null;
        if (sourceFace != null) {
            result = FaceSwapApi.swapFace(source, sourceFace.getFaceRect(), target, targetKeys);
        }
        // swapResult receives every outcome, null included. swapDone is posted only on success, so
        // it means at least one swap produced an image.
        swapResult.postValue(result);
        if (result != null) {
            swapDone.postValue(true);
        }
    }
}
