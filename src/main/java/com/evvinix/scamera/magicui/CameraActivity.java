/*
 * Forwards to another activity and finishes at once. It copies its own intent with all extras,
 * clears the action and package, and picks the target by the is_video extra. The photo route also
 * builds selectFaceBean from faceId, title and type when the caller left it out.
 */
package com.evvinix.scamera.magicui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.evvinix.camera.magic.ui.camerabase.PictureActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.scamera.magicui.videoswap.ImageFragmentActivity;

/**
 * Entry of a face feature (also the "camera.intent.swap.PICTURE" action): with "is_video" the
 * video face swap (templates and gallery), otherwise the photo step of the face type, whose face
 * is made from the extras when none is given. The extras go on unchanged.
 */
public class CameraActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        // With the action and package gone, the copy is routed only by the class set below.
        intent.setAction(null);
        intent.setPackage(null);
        if (getIntent().getBooleanExtra("is_video", false)) {
            intent.setClass(this, ImageFragmentActivity.class);
        } else {
            intent.setClass(this, PictureActivity.class);
            if (!intent.hasExtra("selectFaceBean")) {
                FaceBean face = new FaceBean();
                face.setFaceId(intent.getStringExtra("faceId"));
                face.setTitle(intent.getStringExtra("title"));
                // A missing type becomes 0.
                face.setType(intent.getIntExtra("type", 0));
                intent.putExtra("selectFaceBean", (Parcelable) face);
            }
        }
        startActivity(intent);
        // This activity finishes straight away, so back navigation skips it.
        finish();
    }
}
