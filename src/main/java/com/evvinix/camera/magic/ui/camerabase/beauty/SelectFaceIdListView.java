/*
 * Gives the RecyclerView a horizontal layout and builds a FaceIdAdapter with the click listener,
 * but does not attach the adapter. The caller fills the adapter and calls setAdapter when the
 * strip should appear.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.bean.FaceBean;

/**
 * A horizontal strip of features (thumbnail and title) under a capture; the chosen one is
 * highlighted.
 */
public class SelectFaceIdListView {
    public RecyclerView recyclerView;
    public FaceIdAdapter adapter;

    public SelectFaceIdListView(RecyclerView recyclerView, BaseQuickAdapter.OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new FaceIdAdapter();
        adapter.setOnItemClickListener(listener);
    }

    public static class FaceIdAdapter extends SelectBaseQuickAdapter<FaceBean, BaseViewHolder> {

        public FaceIdAdapter() {
            // The row layout is item_face_id, and null data starts the list empty.
            super(R.layout.item_face_id, null);
        }

        @Override
        public void convert(BaseViewHolder helper, FaceBean item) {
            helper.setText(R.id.face_id_title, item.getTitle());
            // The small image is preferred; an empty or null small URL falls back to the full
            // image URL.
            String url = TextUtils.isEmpty(item.getSmallImgUrl()) ? item.getImgUrl() : item.getSmallImgUrl();
            Glide.with(mContext).load(url).into((ImageView) helper.getView(R.id.face_id_img));
        }
    }
}
