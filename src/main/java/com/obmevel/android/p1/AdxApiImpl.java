/*
 * Process-wide implementation of the ad entry points. init stores the new-user flag and log
 * settings, registers a MediaManager and SlotManager in the shared ResourceManager, optionally
 * loads local slot data, and starts each ad source listed in the slot. Each get method then builds
 * a stub for its ad format, attaches the media slot found through those same managers and copies
 * the current flag. init therefore has to run before any get method.
 */
package com.obmevel.android.p1;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.IAdxApi;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.media.MediaManager;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.slot.SlotManager;
import com.obmevel.android.p1.ad.stub.BannerAdStub;
import com.obmevel.android.p1.ad.stub.FullScreenVideoAdStub;
import com.obmevel.android.p1.ad.stub.InterstitialAdStub;
import com.obmevel.android.p1.ad.stub.NativeExpressAdStub;
import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;
import com.obmevel.android.p1.ad.stub.RewardVideoAdStub;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.ad.stub.SplashAdStub;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.log.Logger;
import com.obmevel.android.p1.common.utils.ObjUtils;

public class AdxApiImpl implements IAdxApi {

    /**
     * Created lazily by getInstance while holding the lock on the class.
     */
    public static AdxApiImpl instance;

    /**
     * Copied into each stub when it is created, so changing it later only affects stubs made
     * afterwards.
     */
    public boolean newUserProtect=false;

    public static AdxApiImpl getInstance() {
        synchronized (AdxApiImpl.class) {
            if (null == instance) {
                instance = new AdxApiImpl();
            }
        }
        return instance;
    }

    /**
     * Reads the media key and channel from the MediaManager that init registered and asks the
     * SlotManager for the matching slot. Before init neither manager is registered, get returns
     * null and the call fails with a NullPointerException; a missing slot instead throws a checked
     * Exception that callers cannot see in the signature.
     */
    public final MediaSlot findMediaSlot(Context context) {

        final MediaManager mediaManager = ResourceManager.getInstance().get(MediaManager.class);

        final MediaSlot mediaSlot = ((SlotManager) ResourceManager.getInstance().get(SlotManager.class))
                .getMediaSlot(context, mediaManager.getMediaKey(), mediaManager.getChannel());
        if (mediaSlot == null) {
            // The helper's RuntimeException return type lets this be written as a throw, so the
            // compiler treats the method as ending here.
            throw sneakyThrow(new Exception("media slot not found"));
        }

        return mediaSlot;

    }

    @Override
    public BannerAd getBannerAd(Activity activity) {
        BannerAdStub bannerAdStub=new BannerAdStub(activity);
        bannerAdStub.setMediaSlot(findMediaSlot(activity));
        bannerAdStub.setNewUserProtect(newUserProtect);

        return bannerAdStub;
    }

    @Override
    public FullScreenVideoAd getFullScreenVideoAd(Activity activity) {
        FullScreenVideoAdStub fullScreenVideoAdStub=new FullScreenVideoAdStub(activity);
        fullScreenVideoAdStub.setMediaSlot(findMediaSlot(activity));
        fullScreenVideoAdStub.setNewUserProtect(newUserProtect);

        return fullScreenVideoAdStub;
    }

    @Override
    public InterstitialAd getInterstitialAd(Activity activity) {
        InterstitialAdStub interstitialAdStub=new InterstitialAdStub(activity);
        interstitialAdStub.setMediaSlot(findMediaSlot(activity));
        interstitialAdStub.setNewUserProtect(newUserProtect);

        return interstitialAdStub;
    }

    @Override
    public NativeExpressAd getNativeExpressAd(Activity activity) {
        NativeExpressAdStub nativeExpressAdStub=new NativeExpressAdStub(activity);
        nativeExpressAdStub.setMediaSlot(findMediaSlot(activity));
        nativeExpressAdStub.setNewUserProtect(newUserProtect);

        return nativeExpressAdStub;
    }

    @Override
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Activity activity) {
        NativeUnifiedAdStub nativeUnifiedAdStub=new NativeUnifiedAdStub(activity);
        nativeUnifiedAdStub.setMediaSlot(findMediaSlot(activity));
        nativeUnifiedAdStub.setNewUserProtect(newUserProtect);

        return nativeUnifiedAdStub;
    }

    /**
     * Same as the Activity overload but accepts any Context, for callers that have no Activity.
     */
    @Override
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Context context) {
        NativeUnifiedAdStub nativeUnifiedAdStub=new NativeUnifiedAdStub(context);
        nativeUnifiedAdStub.setMediaSlot(findMediaSlot(context));
        nativeUnifiedAdStub.setNewUserProtect(newUserProtect);

        return nativeUnifiedAdStub;
    }

    @Override
    public RewardVideoAd getRewardVideoAd(Activity activity) {
        RewardVideoAdStub rewardVideoAdStub=new RewardVideoAdStub(activity);

        rewardVideoAdStub.setMediaSlot(findMediaSlot(activity));
        rewardVideoAdStub.setNewUserProtect(newUserProtect);

        return rewardVideoAdStub;
    }

    @Override
    public SplashAd getSplashAd(Activity activity) {
        SplashAdStub splashAdStub=new SplashAdStub(activity);
        splashAdStub.setMediaSlot(findMediaSlot(activity));
        splashAdStub.setNewUserProtect(newUserProtect);

        return splashAdStub;
    }

    /**
     * Passes null assets and false for both flags, so it also resets newUserProtect and turns
     * logging off, overriding earlier setter calls.
     */
    @Override
    public void init(Context context, String mediaKey, String channel) {
        init(context, mediaKey, channel, null, false,false);
    }
    /**
     * init sets logging again, so a value set here before init is overwritten by it.
     */
    public void setLogEnable(boolean logEnable){
        LOG.setEnabled(logEnable);

    }
    public void setNewUserProtect(boolean newUserProtect){
        this.newUserProtect=newUserProtect;
    }
    @Override
    public void init(Context context, String mediaKey, String channel, String assets,boolean newUserProtect,boolean logEnabled) {
        this.newUserProtect=newUserProtect;

        String logTag="adx.plugin";

        LOG.setEnabled(logEnabled);
        LOG.setTag(logTag);

        Logger.setTag(logTag);
        Logger.setName("debug.adx.logger");

        LOG.i("AdxApiImpl", "init: mediaKey=" + mediaKey + ", channel=" + channel + ", assets=" + assets
            +", NUP = "+ newUserProtect );

        // ResourceManager keys by class, so calling init again closes and replaces both managers.
        ResourceManager.getInstance().add(new MediaManager(mediaKey, channel));
        ResourceManager.getInstance().add(new SlotManager());

        SlotManager slotManager = ResourceManager.getInstance().get(SlotManager.class);
        // Local slot data is loaded only when an assets name is given; otherwise the lookup below
        // depends on the SlotManager alone.
        if (!ObjUtils.empty(assets)) {
            slotManager.loadLocal(context, mediaKey, channel, assets);
        }

        // Unlike findMediaSlot, a missing slot here only logs a warning, so init still returns
        // normally but starts no ad source.
        final MediaSlot mediaSlot = slotManager.getMediaSlot(context, mediaKey, channel);
        if (mediaSlot != null) {
            if (!ObjUtils.empty(mediaSlot.sources)) {
                for (MediaSlot.Source source : mediaSlot.sources) {

                    // Each source is matched by its code: GDT and CSJ each have their SDK started
                    // with the source's app id, and any other code is skipped; two entries with
                    // the same code start that SDK twice.
                    if (SourceEnum.GDT.codeEquals(source.source)) {

                        GdtInit.init(context, source.appid);

                    } else if (SourceEnum.CSJ.codeEquals(source.source)) {
                        CsjInit.init(context, source.appid);
                    }

                }
            }
        } else {
            LOG.w("AdxApiImpl", "media slot not prepared ...");
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does no check at runtime and the original throwable leaves
        // unchanged; the method never actually returns.
        throw (T) thrown;
    }
}
