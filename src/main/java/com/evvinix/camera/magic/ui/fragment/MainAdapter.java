/*
 * Builds the home screen list from MainBean rows. Each row is drawn with one of four layouts
 * picked by the bean's item type: 0 a banner carousel, 1 a row of up to four icons, 2 a section
 * title, 3 a nested grid of feature cards. The grid reuses the ItemMainAdapter passed to the
 * constructor, and the last FaceBean list bound to it is kept in faceBeans for the fragment to
 * read. Banner and icon taps go to static handlers that post a message to the shared
 * HandlerManager handler, start the web view activity, or do nothing; each tap is then logged as
 * an analytics event.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.adapter.BannerImageAdapter;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.camera.magic.utils.TrackHelp;
import com.evvinix.common.lib.bean.BannerAdBean;
import com.evvinix.common.lib.bean.BannerBean;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.bean.IconsBean;
import com.evvinix.common.lib.bean.MainBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.SPUtil;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面适配器
 */
public class MainAdapter extends BaseQuickAdapter<MainBean, BaseViewHolder> {
    /**
     * Created on the first banner bind and afterwards only refreshed; later binds do not hand it
     * the banner list of the new bean.
     */
    public BannerImageAdapter bannerAdapter;
    public ItemMainAdapter itemAdapter;
    /**
     * The face list last bound into the grid row; MainFragment passes it to the beauty screen. It
     * stays an empty list until a matching grid row is bound.
     */
    public ArrayList<FaceBean> faceBeans = new ArrayList<>();

    public MainAdapter(@Nullable List<MainBean> data, ItemMainAdapter adapter) {
        // The layout id is 0 because every layout comes from the type delegate registered below.
        super(0, data);
        this.itemAdapter = adapter;

        setMultiTypeDelegate(new MultiTypeDelegate<MainBean>() {
            @Override
            public int getItemType(MainBean entity) {
                return entity.getItemType();
            }
        });
        // MainBean item types must be 0 to 3; each maps to the layout registered here and to the
        // matching case in convert.
        getMultiTypeDelegate().registerItemType(0, R.layout.item_main_banner);
        getMultiTypeDelegate().registerItemType(1, R.layout.item_main_line);
        getMultiTypeDelegate().registerItemType(2, R.layout.item_main_title);
        getMultiTypeDelegate().registerItemType(3, R.layout.item_main_list);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MainBean bean) {
        switch (helper.getItemViewType()) {
            case 0:
                Banner banner = helper.getView(R.id.banner);
                // The banner adapter and its click handler are set up only once; later binds only
                // call notifyDataSetChanged. The indicator, gallery effect and page transformer
                // below are applied again on every bind of this row.
                if (bannerAdapter == null) {
                    bannerAdapter = new BannerImageAdapter(bean.getBannerBeans());
                    bannerAdapter.setOnBannerListener(MainAdapter::onBannerClick);
                    banner.setAdapter(bannerAdapter);
                } else {
                    bannerAdapter.notifyDataSetChanged();
                }
                banner.setIndicator(new CircleIndicator(MyApp.sInstance));
                banner.setBannerGalleryEffect(18, 10);
                banner.addPageTransformer(new AlphaPageTransformer(0.3f));
                break;
            case 1:
                // An icon row with a null or empty list is left unbound. Entries 0 to 3 go to the
                // camera, wallpaper, guess and aiface slots, in that order; a slot with no entry is
                // hidden.
                if (bean.getIconsBeans() == null || bean.getIconsBeans().size() <= 0) {
                    break;
                }
                TextView tv = helper.getView(R.id.tv_camera);
                ImageView iv = helper.getView(R.id.iv_camera);
                bindIconItem(tv, iv, bean.getIconsBeans().get(0), false);
                tv = helper.getView(R.id.tv_wallpaper);
                iv = helper.getView(R.id.iv_wallpaper);
                bindIconItem(tv, iv, bean.getIconsBeans().size() > 1 ? bean.getIconsBeans().get(1) : null, false);
                tv = helper.getView(R.id.tv_guess);
                iv = helper.getView(R.id.iv_guess);
                bindIconItem(tv, iv, bean.getIconsBeans().size() > 2 ? bean.getIconsBeans().get(2) : null, false);
                tv = helper.getView(R.id.tv_aiface);
                iv = helper.getView(R.id.iv_aiface);
                bindIconItem(tv, iv, bean.getIconsBeans().size() > 3 ? bean.getIconsBeans().get(3) : null, false);
                break;
            case 2:
                // Only the section titled 壁纸 shows the more link, and a tap on it only logs an
                // analytics event. Every other title hides the link and drops its listener, so a
                // recycled title view does not keep a stale link.
                if ("壁纸".equals(bean.getTitle())) {
                    helper.getView(R.id.tv_right_more).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tv_right_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            EventTrackUtils.addCommonParams(map);
                            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_home_more_click", map);
                        }
                    });
                } else {
                    helper.getView(R.id.tv_right_more).setVisibility(View.GONE);
                    helper.getView(R.id.tv_right_more).setOnClickListener(null);
                }
                helper.setText(R.id.iv_title, bean.getTitle());
                break;
            case 3:
                // Only the row titled cameras with a non-null face list fills the grid; any other
                // list row binds nothing. The list must be an ArrayList, or the cast throws
                // ClassCastException.
                if (!bean.getTitle().equals("cameras") || bean.getFaceBeans() == null) {
                    break;
                }
                faceBeans = (ArrayList<FaceBean>) bean.getFaceBeans();
                RecyclerView recyclerView = helper.getView(R.id.list);
                // On each bind, the one shared grid adapter gets the new data and is attached
                // again under a two-column vertical staggered layout manager.
                itemAdapter.setNewData(bean.getFaceBeans());
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                recyclerView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Handles a banner tap. Type 1 posts code 12 with the banner's FaceBean, the code
     * MainFragment.handleMessage reads as open-feature. Type 2 only logs. Type 3 opens the web
     * view on the banner's content URL, and type 4 opens it on the ad's link. Any other type only
     * logs. The position is logged as KEY_INDEX.
     */
    public static void onBannerClick(Object data, int position) {
        BannerBean bean = (BannerBean) data;
        HashMap map = new HashMap();
        map.put("bannerId", bean.getId());
        map.put("type", String.valueOf(bean.getType()));
        map.put("KEY_INDEX", String.valueOf(position));
        switch (bean.getType()) {
            case 1:
                FaceBean faceBean = bean.getFace();
                map.put("faceID", faceBean.getFaceId());
                map.put("title", faceBean.getTitle());
                Message msg = HandlerManager.getInstance().handler.obtainMessage();
                // 12: 由首页打开对应功能页
                msg.what = 12;
                msg.obj = faceBean;
                HandlerManager.getInstance().handler.sendMessage(msg);
                break;
            case 2:
                break;
            case 3:
                Intent intent = new Intent(MyApp.sInstance, MindTestWebViewActivity.class);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("home_url", bean.getContentUrl());
                // The activity is started from the application object, which is not an activity,
                // so Android requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.sInstance.startActivity(intent);
                break;
            case 4:
                BannerAdBean ad = bean.getAd();
                Intent intent1 = new Intent(MyApp.sInstance, MindTestWebViewActivity.class);
                intent1.putExtra("title", ad.getTitle());
                intent1.putExtra("home_url", ad.getDplnk());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.sInstance.startActivity(intent1);
        }
        // Logged after the switch, so every banner type is counted, including types with no
        // action.
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_top_banner_click", map);
    }

    /**
     * The item is stored as the view's tag, and onIconClick reads it back. A null item hides the
     * slot.
     */
    public final void bindIconItem(TextView tv, ImageView iv, IconsBean item, boolean setGif) {
        ((View) tv.getParent()).setVisibility(item == null ? View.GONE : View.VISIBLE);
        // Hidden slots skip all binding and keep whatever their views held before.
        if (item == null) {
            return;
        }
        tv.setText(item.getTitle());
        iv.setTag(item);
        // Every call in this adapter passes false, so icons load through the default decoder; true
        // forces GIF decoding. Both paths show icon_default until the load finishes.
        if (setGif) {
            Glide.with(MyApp.sInstance)
                    .as(GifDrawable.class)
                    .apply(RequestOptions.decodeTypeOf(GifDrawable.class))
                    .load(item.getImgUrl())
                    .placeholder(R.mipmap.icon_default)
                    .into(iv);
        } else {
            Glide.with(MyApp.sInstance)
                    .load(item.getImgUrl())
                    .placeholder(R.mipmap.icon_default)
                    .into(iv);
        }
        // The lambda captures the same item that was just set as the tag, so onIconClick gets it
        // twice: the tag picks the action, and the argument fills the log.
        iv.setOnClickListener(v -> onIconClick(item, v));
    }

    /**
     * Handles an icon tap. Type 1 posts code 12 with the icon's FaceBean, as banners do. Type 2
     * sends empty message 10 when the tab index is 1 and 11 otherwise, and type 3 always sends 11.
     * Type 4 opens the web view on the ad link, or with no extras when the ad is null. Any other
     * type only logs.
     */
    public static void onIconClick(IconsBean bean, View v) {
        IconsBean tag = (IconsBean) v.getTag();
        HashMap map = new HashMap();
        map.put("iconId", bean.getId());
        map.put("type", bean.getType());
        map.put("title", bean.getTitle());
        switch (tag.getType()) {
            case 1:
                FaceBean faceBean = tag.getFace();
                map.put("faceID", faceBean.getFaceId());
                Message msg = HandlerManager.getInstance().handler.obtainMessage();
                msg.what = 12;
                msg.obj = faceBean;
                HandlerManager.getInstance().handler.sendMessage(msg);
                // A FaceBean of type 9 also counts toward the stored camera_open counter, which is
                // reported to TrackHelp only while below 3. A stored 2 becomes 3 and is reported;
                // from then on nothing more is sent.
                int cameraOpenCount = SPUtil.getInstance().getInt("camera_open", 0);
                // 仅上报前三次
                if (faceBean.getType() == 9) {
                    if (cameraOpenCount < 3) {
                        cameraOpenCount++;
                        SPUtil.getInstance().putInt("camera_open", cameraOpenCount);
                        TrackHelp.trackEvent("camera_open");
                    }
                }
                break;
            case 2:
                HandlerManager.getInstance().handler.sendEmptyMessage(
                        tag.getTabIndex() == 1 ? 10 : 11);
                break;
            case 3:
                HandlerManager.getInstance().handler.sendEmptyMessage(11);
                break;
            case 4:
                BannerAdBean ad = tag.getAd();
                Intent intent1 = new Intent(MyApp.sInstance, MindTestWebViewActivity.class);
                if (ad != null) {
                    intent1.putExtra("title", ad.getTitle());
                    intent1.putExtra("home_url", ad.getDplnk());
                }
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.sInstance.startActivity(intent1);
        }
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_icon_click", map);
    }
}
