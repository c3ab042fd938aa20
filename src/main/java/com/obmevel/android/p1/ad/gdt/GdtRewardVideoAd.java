/*
 * Wraps a rewarded video ad. load creates and starts a single SDK ad. show plays it once it has
 * loaded, or marks it to play as soon as the load callback arrives. The inner listener records
 * load and reward state and forwards close and error events to the base class.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAd extends BasicAd implements RewardVideoAd {

    /**
     * adLoaded and showWhenReady pass a show request from show to onADLoad when show is called
     * first; rewarded is the value getRewarded reports.
     */
    public boolean adLoaded = false;
    public boolean showWhenReady = false;
    public boolean rewarded = false;

    public RewardVideoAD rewardVideoAD;

    public GdtRewardVideoAd(Activity activity) {
        super(activity, "GdtRewardVideoAd");
    }

    @Override
    public synchronized void load() {
        if ("110".equals(mPosId)) {
            // posId 为 110 时视为无效
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        if (rewardVideoAD == null) {
            adLoaded = false;
            showWhenReady = false;
            rewarded = false;
            LOG.i(TAG, "load reward video AD: posId=" + mPosId);
            RewardVideoAD rewardVideoAD = new RewardVideoAD(mActivity, mPosId, new MyRewardVideoADListener(), true);
            rewardVideoAD.loadAD();
            // Assigned only after loadAD returns. If onADLoad finds the field still null, it
            // reports an error instead of showing.
            this.rewardVideoAD = rewardVideoAD;
        }
    }

    @Override
    public void show() {
        // Before the load callback arrives, the request is only recorded, and onADLoad then shows
        // the ad.
        if (adLoaded) {
            if (rewardVideoAD != null) {
                rewardVideoAD.showAD();
            }
        } else {
            showWhenReady = true;
        }
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public boolean getRewarded() {
        return rewarded;
    }

    public class MyRewardVideoADListener implements RewardVideoADListener {
        @Override
        public void onADLoad() {
            LOG.i(TAG, "on AD load ...");
            adLoaded = true;
            if (showWhenReady) {
                if (rewardVideoAD != null) {
                    rewardVideoAD.showAD();
                } else {
                    callbackOnError(new Exception("show AD failed: no AD view"));
                }
            }
        }

        @Override
        public void onVideoCached() {
            LOG.i(TAG, "on video cached ...");
        }

        @Override
        public void onADShow() {
            LOG.i(TAG, "on AD show ...");
        }

        @Override
        public void onADExpose() {
            LOG.i(TAG, "on AD expose ...");
        }

        @Override
        public void onReward() {
            LOG.i(TAG, "on reward ...");
            // getRewarded turns true on this reward callback, and also on a click below.
            rewarded = true;
        }

        @Override
        public void onADClick() {
            LOG.i(TAG, "on AD click ...");
            rewarded = true;
        }

        @Override
        public void onVideoComplete() {
            LOG.i(TAG, "on video complete ...");
        }

        @Override
        public void onADClose() {
            LOG.i(TAG, "on AD close ...");
            callbackOnClosed();
        }

        @Override
        public void onError(AdError adError) {
            LOG.e(TAG, "on error: err=" + GSONUtils.toJsonSafe(adError));
            // Every SDK error reaches the host worded as a load failure, with the error serialized
            // by GSONUtils.
            callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(adError)));
        }
    }
}
