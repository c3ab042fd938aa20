/*
 * Builds, entirely in code, the view tree for a native ad and exposes each piece through public
 * fields and getters so other code can fill them. Every constructor calls init, which stacks a
 * header row (logo at the start, a hidden square button at the end, title and description between
 * them) over a media area, then adds a hidden centered frame on top. The header children find each
 * other by fixed ids, so those ids and the rules that refer to them must stay in step.
 */
package com.obmevel.android.adview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevel.android.p1.ad.common.UiUtils;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class NativeUnifiedAdView extends NativeAdContainer {

    /**
     * Added last in init, so when made visible it is drawn over the whole ad layout; it starts
     * GONE and takes no space until then.
     */
    public FrameLayout adFrameLayout;
    public ImageView imgLogo;
    public TextView textTitle;
    public TextView textDesc;
    public Button btnDownload;
    public Button btnCta;
    public ImageView imgPoster;
    /**
     * Added to the media frame before imgPoster, so the poster is drawn over it whenever both are
     * visible.
     */
    public com.qq.e.ads.nativ.MediaView gdtMediaView;

    public NativeUnifiedAdView(Context context) {
        super(context);
        init(context);
    }

    public NativeUnifiedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeUnifiedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FrameLayout getAdFrameLayout() {
        return adFrameLayout;
    }

    public Button getBtnCta() {
        return btnCta;
    }

    public Button getBtnDownload() {
        return btnDownload;
    }

    public MediaView getGdtMediaView() {
        return gdtMediaView;
    }

    public ImageView getImgLogo() {
        return imgLogo;
    }

    public ImageView getImgPoster() {
        return imgPoster;
    }

    public TextView getTextDesc() {
        return textDesc;
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    /**
     * Builds a fresh tree and adds it to this container each time it runs, so a second call would
     * add a second layout and point every field at the new views.
     */
    public void init(Context context) {

        final LinearLayout parent = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(lp);
        parent.setOrientation(LinearLayout.VERTICAL);

        final RelativeLayout headerRow = new RelativeLayout(context);
        headerRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        {
            // The title and description rules below use 100000, 100001 and 100002 as literals, so
            // changing one of these ids means changing those rules too.
            final int logoId = 100000;
            imgLogo = new ImageView(context);
            imgLogo.setId(logoId);
            // The logo is a fixed 48 by 48 dp square pinned to the top start corner of the header
            // row.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(UiUtils.dp2px(context, 48), UiUtils.dp2px(context, 48));
            lp1.setMarginEnd(UiUtils.dp2px(context, 10));
            lp1.bottomMargin = UiUtils.dp2px(context, 1);
            lp1.topMargin = UiUtils.dp2px(context, 10);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_START);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            imgLogo.setLayoutParams(lp1);
            headerRow.addView(imgLogo);

            final int btnDownloadId = 100001;
            btnDownload = new Button(context);
            btnDownload.setId(btnDownloadId);
            // A 55 dp square whose top lines up with the logo's top and which sits at the end
            // edge; it starts GONE so callers decide when it shows.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(UiUtils.dp2px(context, 55), UiUtils.dp2px(context, 55));
            lp2.setMarginEnd(UiUtils.dp2px(context, 10));
            lp2.bottomMargin = UiUtils.dp2px(context, 10);
            lp2.topMargin = UiUtils.dp2px(context, 10);
            lp2.addRule(RelativeLayout.ALIGN_TOP, logoId);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_END);

            btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            btnDownload.setLayoutParams(lp2);
            btnDownload.setTextColor(Color.WHITE);
            btnDownload.setVisibility(View.GONE);

            headerRow.addView(btnDownload);

            // btnCta reuses the same lp2 object and has no id, so it takes the same spot as
            // btnDownload, no text rule refers to it, and any later change to lp2 moves both
            // buttons.
            btnCta = new Button(context);
            btnCta.setVisibility(View.GONE);
            btnCta.setLayoutParams(lp2);
            headerRow.addView(btnCta);

        }
        {
            textTitle = new TextView(context);

            int textTitleId = 100002;
            textTitle.setId(textTitleId);

            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp3.setMarginStart(UiUtils.dp2px(context, 6));
            // The title starts on the logo's top edge, 3 dp lower, and spans from after the logo
            // to before the download button; longer text is cut to one line with an ellipsis at
            // the end.
            lp3.addRule(RelativeLayout.ALIGN_TOP, 100000);
            lp3.addRule(RelativeLayout.END_OF, 100000);
            lp3.addRule(RelativeLayout.START_OF, 100001);
            lp3.topMargin = UiUtils.dp2px(context, 3);

            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textTitle.setSingleLine(true);
            textTitle.setEllipsize(TextUtils.TruncateAt.END);
            textTitle.setLayoutParams(lp3);

            headerRow.addView(textTitle);

        }
        {
            textDesc = new TextView(context);

            // The description has no id; it sits below the title, its bottom lines up with the
            // logo's bottom, and text beyond two lines ends with an ellipsis.
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp4.setMarginStart(UiUtils.dp2px(context, 6));
            lp4.setMarginEnd(UiUtils.dp2px(context, 6));
            lp4.addRule(RelativeLayout.ALIGN_BOTTOM, 100000);
            lp4.addRule(RelativeLayout.BELOW, 100002);
            lp4.addRule(RelativeLayout.END_OF, 100000);
            lp4.addRule(RelativeLayout.START_OF, 100001);

            textDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textDesc.setMaxLines(2);
            textDesc.setEllipsize(TextUtils.TruncateAt.END);
            textDesc.setLayoutParams(lp4);

            headerRow.addView(textDesc);
        }

        // 素材布局
        final FrameLayout fl_poster = new FrameLayout(context);

        // The media area fills the parent's width and wraps its height to its content.
        FrameLayout.LayoutParams lp_fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_fl.gravity = Gravity.CENTER_HORIZONTAL;

        fl_poster.setLayoutParams(lp_fl);
        // gdt
        gdtMediaView = new MediaView(context);

        // Neither this view nor imgPoster gets layout params, so FrameLayout gives them its
        // default params, which match the frame in both directions.
        fl_poster.addView(gdtMediaView);

        imgPoster = new ImageView(context);

        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imgPoster.setScaleType(ImageView.ScaleType.FIT_XY);
        fl_poster.addView(imgPoster);

        // The order of these two calls sets the vertical order: header row first, media area below
        // it.
        parent.addView(headerRow);

        parent.addView(fl_poster);

        adFrameLayout = new FrameLayout(context);
        adFrameLayout.setVisibility(View.GONE);

        // parent is added before adFrameLayout, so the frame is drawn above it.
        addView(parent);

        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.CENTER;
        adFrameLayout.setLayoutParams(tlp);

        addView(adFrameLayout);

    }

}
