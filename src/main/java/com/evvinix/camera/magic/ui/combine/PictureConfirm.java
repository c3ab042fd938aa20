/*
 * Builds a view that shows a photo and tags each detected face with an age and gender label. The
 * constructor inflates the layout and returns at once. A worker thread initialises face detection,
 * decodes and shows the image, detects faces, and computes one label text and one position per
 * face. showFaceLabels then runs on the UI thread, adds the labels as TextViews and posts message
 * 900 to the shared HandlerManager handler; if detection returns null, 901 is posted instead.
 * bitmap is written on the worker thread, so it may still be null after the constructor returns.
 */
package com.evvinix.camera.magic.ui.combine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aiworks.android.FaceDetectApi;
import com.aiworks.android.util.FaceInfo;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;
import com.evvinix.common.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class  PictureConfirm {

    public RelativeLayout layout;
    public ImageView imageView;
    public Bitmap bitmap;

    public PictureConfirm(final Context context, final String imagePath ) {
        // Inflated with no parent, so this class attaches layout to no view.
        this.layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.picture_layout, null);
        this.imageView = layout.findViewById(R.id.pic);
        final List<String> labels = new ArrayList<>();
        final List<RelativeLayout.LayoutParams> layoutParamsList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {

                FaceDetectApi.faceDetectInit(PlusFaceModelUtil.getModelPath(context), 5);
                bitmap = ImgUtils.decodeBitmap(imagePath);
                // The decoded photo is shown before detection so it appears while faces are still
                // being found.
                imageView.post(()->{
                    imageView.setImageBitmap(bitmap);
                });
                FaceInfo[] infos = FaceDetectApi.faceDetectBitmap(bitmap, 4, 0);
                Log.e("PictureConfirm", "pic infos : " + (infos == null ? -1 : infos.length));
                if (infos != null) {
                    // copy is a mutable ARGB_8888 copy that replaces the shown image once the
                    // labels are added.
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Log.d("PictureConfirm", "copy = " + copy.getWidth() + "," + copy.getHeight());
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(context.getColor(R.color.white));
                    // The paint is only used to measure label width. Text size scales with bitmap
                    // width against 1080px, so a 2160px-wide photo measures at 100px text.
                    p.setTextSize(bitmap.getWidth() * 50f / 1080);
                    p.setStrokeWidth(bitmap.getWidth() * 8f / 1080);
                    int width = copy.getWidth();
                    int height = copy.getHeight();
                    for (FaceInfo info : infos) {
                        Rect tmpRect = info.getFaceRect();
                        Rect rect = new Rect();
                        String text = buildLabel(PictureConfirm.this, info.gender, info.age);
                        p.getTextBounds(text, 0, text.length(), rect);
                        // Centres the label over the face: a face from 300 to 700 with a
                        // 200px-wide label gives left 400. top sits 70dp above the face and can be
                        // negative.
                        int left = (tmpRect.left + tmpRect.right - rect.width()) / 2;
                        int top = tmpRect.top - UIUtils.dip2px(MyApp.sInstance, 70);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        Log.d("PictureConfirm", "tmpRect = " + tmpRect.left + "," + tmpRect.top + "," + tmpRect.right + "," + tmpRect.bottom);
                        // Bitmap coordinates are mapped to the view by their ratio to the screen
                        // width and to a 350dp height. Example: left 400 on a 1080px-wide bitmap
                        // with a 1080px screen stays 400.
                        int px = (int) (UIUtils.getScreenWidth(context) * ((float) left / width));
                        int py = (int) (UIUtils.dip2px(context, 350) * ((float) top / height));
                        params.setMarginStart(px);
                        params.topMargin = py;
                        layoutParamsList.add(params);
                        labels.add(buildLabel(PictureConfirm.this, info.gender, info.age));
                        Log.d("PictureConfirm", "text2 = " + px + "," + py);
                    }
                    FaceInfo[] finalInfos = infos;
                    // labels, layoutParamsList and finalInfos are filled in the same order, so
                    // index i means the same face in each. An empty array gives no labels but
                    // still leads to message 900.
                    imageView.post(()-> showFaceLabels(labels, context, layoutParamsList, finalInfos ,copy));
                } else {
                    // A null detection result is reported with message 901.
                    HandlerManager.getInstance().handler.sendEmptyMessage(901);
                }
            }
        }).start();

    }

    public static String buildLabel(PictureConfirm confirm, int gender, int age) {
        String label;
        // Age bands are under 13, 13 to 19, 20 to 30, 31 to 49, and 50 up. Gender 1 picks the
        // first word of each pair, any other value the second. Example: gender 1 and age 25 give
        // "活力女神  25".
        if (age < 13) {
            label = (gender == 1 ? "小萝莉" : "小正太") + "  " + age;
        } else if (age < 20) {
            label = (gender == 1 ? "美少女" : "美少年") + "  "  + age;
        } else if (age < 31) {
            label = (gender == 1 ? "活力女神" : "潜力男神")  + "  "  + age;
        } else if (age < 50) {
            label = (gender == 1 ? "魅力女神" : "魅力男神")  + "  "  + age;
        } else {
            label = (gender == 1 ? "女神" : "萌叔")  + "  "  + age;
        }
        return label;
    }

    private void showFaceLabels(List<String> labels, Context context, List<RelativeLayout.LayoutParams> layoutParamsList,
                                FaceInfo[] finalInfos, Bitmap copy) {
        for (int i = 0; i < labels.size(); i++) {
            String text = labels.get(i);
            TextView label  = new TextView(context);
            label.setText(text);
            label.setPadding(10,10,10,20);
            label.setTextColor(context.getColor(R.color.white));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            label.setGravity(Gravity.CENTER);
            label.setLayoutParams(layoutParamsList.get(i));
            // The background image is chosen by the same gender test as buildLabel.
            label.setBackgroundResource(finalInfos[i].gender == 1 ? R.mipmap.age_women : R.mipmap.age_man);
            layout.addView(label);
        }
        imageView.setImageBitmap(copy);
        // 900 is sent on the UI thread after every label has been added.
        HandlerManager.getInstance().handler.sendEmptyMessage(900);
    }

}
