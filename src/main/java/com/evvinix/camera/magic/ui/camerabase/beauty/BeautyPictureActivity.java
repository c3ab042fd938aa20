/*
 * Opens the image picker as soon as the intent data has been read, then waits for its result. If
 * the intent carried a feature, the picked photo goes straight to openFeature. Otherwise the photo
 * is shown with a strip of photo features, and a tap on one opens that feature. openFeature maps
 * the feature type to a screen and passes the photo path and this screen's own type. A cancelled
 * or empty pick just finishes the activity.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.AgeGuessActivity;
import com.evvinix.camera.magic.ui.combine.IDPhotoActivity;
import com.evvinix.camera.magic.ui.combine.SwapFaceActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.camera.magic.utils.GlideLoader;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.scamera.magicui.ImagePicker;
import com.evvinix.scamera.magicui.videoswap.ImageFragmentActivity;

import java.util.ArrayList;

/**
 * The beauty camera's gallery: a photo picked from the device goes to the feature the camera was
 * opened for ("selectFaceBean"), or else to the one chosen from the feature strip.
 */
public class BeautyPictureActivity extends BaseActivity {
    /**
     * The request code that onActivityResult checks for; results with any other code are ignored.
     */
    public static final int REQUEST_PICK = 2;

    public FaceBean selectedFace;
    public ArrayList<FaceBean> faceBeanList;
    /**
     * This screen's "type" extra, passed on unchanged; it is not the chosen feature's type.
     */
    public int type;
    /**
     * Set from the pick before any feature opens; openFeature sends it as "url".
     */
    public String path;
    public ImageView pictureView;
    public SelectFaceIdListView faceIdListView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_beauty_picture;
    }

    @Override
    public void initViews() {
        pictureView = findViewById(R.id.beauty_picture_img);
        faceIdListView = new SelectFaceIdListView((RecyclerView) findViewById(R.id.beauty_picture_faces), this::onFaceItemClick);
        findViewById(R.id.iv_actionBar_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // Either value may be null. Without selectFaceBean the strip is used; without faceBeanList
        // the strip stays empty.
        selectedFace = bundle != null ? (FaceBean) bundle.getParcelable("selectFaceBean") : null;
        faceBeanList = getIntent().getParcelableArrayListExtra("faceBeanList");
        type = getIntent().getIntExtra("type", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // One still image only, with no camera entry and no videos, so at most one path comes back
        // in "selectItems".
        ImagePicker.getInstance().setTitle("图集")
                .showCamera(false)
                .showImage(true)
                .showVideo(false)
                .setMaxCount(1)
                .setImageLoader(new GlideLoader()).start(this, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // A cancelled picker, missing data or an empty list all finish the screen.
        ArrayList<String> items = resultCode == Activity.RESULT_OK && data != null ? data.getStringArrayListExtra("selectItems") : null;
        if (items == null || items.isEmpty()) {
            finish();
            return;
        }
        path = items.get(0);
        // With a preset feature the photo is never shown here. For types 1 to 6 this activity
        // finishes once openFeature starts the next screen.
        if (selectedFace != null) {
            openFeature(selectedFace);
            return;
        }
        pictureView.setImageBitmap(ImgUtils.decodeBitmap(path));
        // the strip offers the photo features, as under a capture
        ArrayList<FaceBean> faces = new ArrayList<>();
        if (faceBeanList != null) {
            for (FaceBean bean : faceBeanList) {
                // Types 7, 8 and 9 are left out; the remaining features keep their incoming order.
                if (bean.getType() != 7 && bean.getType() != 8 && bean.getType() != 9) {
                    faces.add(bean);
                }
            }
        }
        faceIdListView.adapter.setNewData(faces);
        // The adapter is attached only at this point, because the strip's constructor leaves it
        // unattached.
        faceIdListView.recyclerView.setAdapter(faceIdListView.adapter);
        faceIdListView.recyclerView.setVisibility(View.VISIBLE);
    }

    public void onFaceItemClick(BaseQuickAdapter adapter, View view, int position) {
        ((SelectBaseQuickAdapter) adapter).selectedPosition = position;
        // The selectedPosition set above, together with this refresh, lets the adapter highlight
        // the tapped item before the screen moves on.
        adapter.notifyDataSetChanged();
        openFeature((FaceBean) adapter.getItem(position));
    }

    /**
     * The same screens as a confirmed capture, with the picked photo as "url".
     */
    public void openFeature(FaceBean face) {
        Intent intent;
        // Example: type 4 opens SwapFaceActivity like type 2. Type 1 opens ImageFragmentActivity
        // with fileType 1 and the open-document action.
        switch (face.getType()) {
            case 1:
                intent = new Intent(this, ImageFragmentActivity.class);
                intent.putExtra("fileType", 1);
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                break;
            case 3:
                intent = new Intent(this, IDPhotoActivity.class);
                break;
            case 2:
            case 4:
                intent = new Intent(this, SwapFaceActivity.class);
                break;
            case 5:
                intent = new Intent(this, AgeGuessActivity.class);
                break;
            case 6:
                intent = new Intent(this, TemplateMainActivity.class);
                break;
            default:
                // Any other type returns without starting a screen or finishing, so this screen
                // stays open.
                return;
        }
        intent.putExtra("url", path);
        intent.putExtra("title", face.getTitle());
        intent.putExtra("faceId", face.getFaceId());
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }
}
