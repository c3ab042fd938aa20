/*
 * Binds each template to a square grid cell half the usable screen width, showing its description,
 * preview image, download progress and a cached marker. Whether a template is cached is decided
 * here by looking for the folder named after the MD5 of its URL; finding it sets the bean's
 * downloadFlag to 2, which the fragment's click handler reads to open from cache instead of
 * downloading.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevel.android.p1.common.utils.DigestUtils;
import com.king.view.circleprogressview.CircleProgressView;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;

import java.io.File;
import java.util.List;

public class VideoTemplateItemAdapter extends BaseQuickAdapter {
    public float itemWidth;
    public VideoTemplateItemAdapter(@Nullable List<TemplateBean> data) {
        super(R.layout.fragment_video_item, data);
        // Screen width minus 21dp of spacing; for example 1080px minus 63px at density 3 gives
        // 1017, so each cell below is 508px square.
        itemWidth = UIUtils.getScreenWidth(CommonUtils.getContext()) - UIUtils.dip2px(CommonUtils.getContext(), 21.0);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object o) {
        TemplateBean bean = (TemplateBean) o;
        // When the width is not positive, the row is left unbound.
        if (itemWidth > 0) {
            holder.setText(R.id.tv_desc, bean.getDescription());
            ImageView imageView = holder.getView(R.id.img_view);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The image and the iv_half overlay get the same half-width square size.
            layoutParams.width = (int) (itemWidth / 2);
            layoutParams.height = layoutParams.width;
            imageView.setLayoutParams(layoutParams);
            FrameLayout iv_half = holder.getView(R.id.iv_half);
            iv_half.setLayoutParams(layoutParams);
            CircleProgressView progressView = holder.getView(R.id.cpv);
            int p = bean.getDwlProgress();
            progressView.setShowTick(false);
            progressView.setTurn(false);
            // Progress 0 or 100 hides the ring; 1 to 99 shows it; a negative value leaves its
            // visibility as it was.
            if (p == 0 || p == 100) {
                progressView.setVisibility(View.GONE);
                progressView.setProgressColor(imageView.getContext().getColor(R.color.F65465));
            } else if (bean.getDwlProgress() > 0) {
                progressView.setProgress(bean.getDwlProgress());
                progressView.setVisibility(View.VISIBLE);
            }
            Glide.with(CommonUtils.getContext()).load(bean.getEffectUrl()).fitCenter().into(imageView);
            String name = DigestUtils.md5AsString(bean.getUrl());
            File file = new File(DownloadManager.cacheDir + "/" + (TextUtils.isEmpty(bean.getFaceId()) ? "ai_change_face" : bean.getFaceId()), name);
            // iv_half is shown only when the unpacked folder exists, using the same path the
            // fragment builds for cached opens.
            if (!file.exists()) {
                holder.setGone(R.id.iv_half, true);
            } else {
                bean.setDownloadFlag(2);
                holder.setGone(R.id.iv_half, false);
            }
        }
    }
}
