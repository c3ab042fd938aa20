// Stand-in for the GDT (Tencent) ad SDK: banner view; shows the placeholder once loaded, exposure is reported once it is on screen.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    public String posId;
    public UnifiedBannerADListener listener;
    public boolean exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = GDTAdSdk.check(posId);
        GDTAdSdk.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            removeAllViews();
            // A local placeholder is shown instead of a banner fetched from the GDT server.
            addView(GDTAdSdk.adView(getContext(), v -> listener.onADClicked(), v -> listener.onADClosed()),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADReceive();
            expose();
        });
    }

    public void expose() {
        if (!exposed && getChildCount() > 0 && isAttachedToWindow()) {
            exposed = true;
            GDTAdSdk.post(() -> listener.onADExposure());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    public void destroy() {
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
