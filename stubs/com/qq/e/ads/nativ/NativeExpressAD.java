// Stand-in for the GDT (Tencent) ad SDK: express (SDK-rendered) native ad loader.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real SDK, which fetches ads over the network, this stub always fills unless the app
 * id is unset or posId holds non-digits.
 */
public class NativeExpressAD {

    public Context context;
    public ADSize adSize;
    public String posId;
    public NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers later on the main looper with count ad views, or with the request's error.
     */
    public void loadAD(int count) {
        AdError error = GDTAdSdk.check(posId);
        GDTAdSdk.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeExpressADView> list = new ArrayList<>();
            for (int i = 0; i < Math.max(count, 1); i++) {
                list.add(new NativeExpressADView(context, adSize, listener));
            }
            listener.onADLoaded(list);
        });
    }

    public interface NativeExpressADListener {

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onNoAD(AdError adError);
    }
}
