// Stand-in for the Pangle (CSJ) ad SDK: express ad (native, banner or interstitial); render draws the placeholder, shown once it is on screen.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * This is a class with a public constructor; in the Pangle SDK, TTNativeExpressAd is an interface
 * that the loader hands out.
 */
public class TTNativeExpressAd {

    public Context context;
    public AdSlot adSlot;
    public ExpressAdInteractionListener listener;
    public FrameLayout adView;
    public boolean popup;
    public boolean shown;

    public TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        float density = context.getResources().getDisplayMetrics().density;
        float w = adSlot.getExpressViewAcceptedWidth();
        float h = adSlot.getExpressViewAcceptedHeight();
        if (adView == null) {
            // The view is a local placeholder with a click control and a close control, not an ad
            // creative rendered from server data as the SDK does.
            adView = TTAdSdk.adView(context, v -> listener.onAdClicked(adView, 2), v -> dismiss());
            adView.setLayoutParams(new FrameLayout.LayoutParams(w > 0 ? (int) (w * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    h > 0 ? (int) (h * density) : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!shown) {
                        shown = true;
                        TTAdSdk.post(() -> listener.onAdShow(adView, 2));
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        // Render success is posted on every call, with the accepted size rather than a measured
        // one.
        TTAdSdk.post(() -> listener.onRenderSuccess(adView, w, h));
    }

    public View getExpressAdView() {
        return adView;
    }

    /**
     * Shows a rendered interstitial as a pop-up over the activity.
     */
    public void showInteractionExpressAd(Activity activity) {
        if (adView != null && adView.getParent() == null) {
            popup = true;
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);
        }
    }

    /**
     * Close control: a pop-up goes away by itself; a view in the host's container is left to it.
     */
    public void dismiss() {
        if (popup) {
            destroy();
        }
        if (listener instanceof AdInteractionListener) {
            ((AdInteractionListener) listener).onAdDismiss();
        }
    }

    public void destroy() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
