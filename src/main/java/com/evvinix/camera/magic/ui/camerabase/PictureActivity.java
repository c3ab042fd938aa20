package com.evvinix.camera.magic.ui.camerabase;

import com.evvinix.camera.magic.ui.camerabase.beauty.SoftenBeautyActivity;

/**
 * The photo step of the face features (types 2 to 5): the beauty camera opened for the feature
 * in the "selectFaceBean" extra, whose confirmed photo, or gallery pick, goes to that feature.
 */
public class PictureActivity extends SoftenBeautyActivity {
}
