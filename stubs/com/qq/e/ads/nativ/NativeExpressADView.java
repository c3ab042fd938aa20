// Stand-in for the GDT (Tencent) ad SDK: one express ad; render draws the placeholder, exposure is reported once it is on screen.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;

public class NativeExpressADView extends FrameLayout {

    public ADSize adSize;
    public NativeExpressAD.NativeExpressADListener listener;
    public boolean exposed;

    public NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
    }

    public void render() {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize.getWidth() > 0 ? (int) (adSize.getWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = adSize.getHeight() > 0 ? (int) (adSize.getHeight() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        removeAllViews();
        addView(GDTAdSdk.adView(getContext(), v -> listener.onADClicked(this), v -> listener.onADClosed(this)), new LayoutParams(w, h));
        GDTAdSdk.post(() -> listener.onRenderSuccess(this));
        expose();
    }

    /**
     * Unlike the real SDK, which reports exposure when the ad is seen on screen, this stub reports
     * it once rendered and attached, visible or not.
     */
    public void expose() {
        if (!exposed && getChildCount() > 0 && isAttachedToWindow()) {
            exposed = true;
            GDTAdSdk.post(() -> listener.onADExposure(this));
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
