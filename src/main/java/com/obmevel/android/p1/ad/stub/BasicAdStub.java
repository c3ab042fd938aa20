/*
 * Base class for the stubs: holds the parsed MediaSlot, the slot id and a queue of SourceSlot
 * entries. initSourceSlots fills the queue from the entry for the slot id. loadNextAd takes
 * entries off the queue until one network is supported, started and loading. SourceAdEventListener
 * forwards every network event to the caller and, on an error, asks the subclass's loadFallback to
 * try the next entry. Each network SDK is started lazily, with the app id from the configuration,
 * the first time one of its positions is tried.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.api.IAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the format stubs: the slot configuration, the queue of network positions still to try
 * for the slot id, and the callbacks to the caller's listener.
 */
public abstract class BasicAdStub extends BasicAd implements IAd {

    public MediaSlot mMediaSlot;
    public String mSlotId;
    /**
     * Consumed from the front; null until initSourceSlots runs.
     */
    public List<MediaSlot.SourceSlot> mSourceSlots;
    /**
     * The entry tried last, kept for the error log; null once the queue has run out.
     */
    public MediaSlot.SourceSlot mSourceSlot;

    public BasicAdStub(Activity activity, String tag) {
        super(activity, tag);
    }

    public BasicAdStub(Context context, String tag) {
        super(context, tag);
    }

    public void setMediaSlot(MediaSlot mediaSlot) {
        this.mMediaSlot = mediaSlot;
    }

    @Override
    public void setSlotId(String slotId) {
        this.mSlotId = slotId;
    }

    /**
     * Queues the network positions configured for the slot id, in order; none for an unknown id.
     */
    public void initSourceSlots() {
        // A new list is made on each call, so initialising again restarts from the first
        // configured position.
        mSourceSlots = new LinkedList<>();
        if (mMediaSlot != null && mMediaSlot.slots != null) {
            for (MediaSlot.Slot slot : mMediaSlot.slots) {
                // The first matching slot wins, later entries with the same id are ignored, and a
                // null slotId never matches.
                if (slot.slotId != null && slot.slotId.equals(mSlotId) && slot.sourceSlots != null) {
                    mSourceSlots.addAll(slot.sourceSlots);
                    break;
                }
            }
        }
    }

    public MediaSlot.SourceSlot nextSourceSlot() {
        // Removes from the front, so positions are tried in configuration order. Returns null when
        // the queue is empty or missing.
        return hasNextSourceSlot() ? mSourceSlots.remove(0) : null;
    }

    public boolean hasNextSourceSlot() {
        return mSourceSlots != null && !mSourceSlots.isEmpty();
    }

    public void ensureGdtAdInited() {
        // The flag is static, so the app id used at the first start stays in effect for the whole
        // process.
        if (!GdtInit.inited) {
            // appidOf gives null when the configuration lists no such source, and that null is
            // passed on unchanged.
            GdtInit.init(mContext, appidOf(SourceEnum.GDT));
        }
    }

    public void ensureCsjAdInited() {
        if (!CsjInit.inited) {
            CsjInit.init(mContext, appidOf(SourceEnum.CSJ));
        }
    }

    public String appidOf(SourceEnum sourceEnum) {
        if (mMediaSlot != null && mMediaSlot.sources != null) {
            for (MediaSlot.Source source : mMediaSlot.sources) {
                // The first source whose code matches wins; later duplicates are ignored.
                if (sourceEnum.codeEquals(source.source)) {
                    return source.appid;
                }
            }
        }
        return null;
    }

    /**
     * Starts the ad of one network position; throws when it cannot.
     */
    public interface SourceAdLoader<T> {
        /**
         * Implementations return the started ad or throw; a throw makes loadNextAd try the next
         * position.
         */
        T load(SourceEnum source, String posid) throws Throwable;
    }

    /**
     * Tries the queued network positions in order until one starts loading, skipping unsupported
     * and unknown networks; throws when none is left.
     */
    public final <T> T loadNextAd(SourceAdLoader<T> loader) throws Exception {
        // Each pass consumes one entry, so the loop ends once the queue is empty. Example with the
        // queue [unknown, GDT unsupported, CSJ]: the first two entries are logged and dropped, and
        // CSJ is loaded and returned. If CSJ's loader throws instead, the loop ends with "no
        // suitable source slot".
        while (true) {
            MediaSlot.SourceSlot slot = nextSourceSlot();
            // Set even when null, so the error log shows the position that was in use.
            mSourceSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }
            // Anything that matches neither code becomes null and is skipped below.
            SourceEnum source = SourceEnum.GDT.codeEquals(slot.source) ? SourceEnum.GDT
                    : SourceEnum.CSJ.codeEquals(slot.source) ? SourceEnum.CSJ : null;
            if (source == null) {
                LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
            } else if (!(source == SourceEnum.GDT ? GdtInit.support() : CsjInit.support())) {
                LOG.e(TAG, "load " + source.code + " ad failed(unsupported) ...");
            } else {
                if (source == SourceEnum.GDT) {
                    ensureGdtAdInited();
                } else {
                    ensureCsjAdInited();
                }
                try {
                    // Only exceptions thrown during this call are caught here.
                    return loader.load(source, slot.posid);
                } catch (Throwable t) {
                    LOG.e(TAG, "load " + source.code + " ad failed: slot=" + slot + ", e=" + t);
                }
            }
        }
    }

    /**
     * Called when the current network position failed and another is queued.
     */
    public void loadFallback() throws Exception {
    }

    /**
     * Listener given to the network ads: forwards every event, and on an error falls back to the
     * next network position.
     */
    public class SourceAdEventListener implements OnAdEventListener {
        @Override
        public void toLoad(String source, String posid) {
            callbackToLoad(source, posid);
        }

        @Override
        public void onLoadSuccess(String source, String posid, String adType) {
            callbackOnLoadSuccess(source, posid, adType);
        }

        @Override
        public void onLoadFail(String source, String posid, String error) {
            callbackOnLoadFail(source, posid, error);
        }

        @Override
        public void onAdShowed(String source, String posid) {
            callbackOnAdShowed(source, posid);
        }

        @Override
        public void onAdNoShow(String source, String posid, String error) {
            callbackOnAdNoShow(source, posid, error);
        }

        @Override
        public void onAdVideoCached(String source, String posid) {
            callbackOnAdVideoCached(source, posid);
        }

        @Override
        public void onClosed() {
            callbackOnClosed();
        }

        @Override
        public void onAdClicked(String source, String posid) {
            callbackOnAdClicked(source, posid);
        }

        @Override
        public void onError(Exception e) {
            // Logs the position that was active when the error arrived.
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + e);

            // The caller hears every error, including errors that a fallback then follows.
            callbackOnError(e);

            // With an empty queue the error is final and no further load is tried.
            if (!hasNextSourceSlot()) {
                return;
            }
            try {
                loadFallback();
            } catch (Exception e1) {
                // A failing fallback, such as when every remaining position is skipped, is
                // reported as a second error.
                callbackOnError(e1);
            }
        }

        @Override
        public void setSDKVersion(String source, String version) {
            callbackSetSdkVersion(source, version);
        }
    }
}
