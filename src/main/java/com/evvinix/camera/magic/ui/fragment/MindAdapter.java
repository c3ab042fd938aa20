/*
 * Builds the mind-test home feed as one RecyclerView adapter whose rows are typed by
 * MindTabBean.itemType: 0 is a banner, 1 an icon grid, 2, 4 and 6 section headers, 3 and 5
 * horizontal lists, and 7 a vertical list. convert switches on the bound view type. It either
 * fills views directly or hands the row's sub-list to one of three shared child adapters
 * (categoryAdapter, popularAdapter, moreAdapter), which must be assigned before rows of type 1, 3
 * or 7 are bound. Banner and header taps start activities with title and URL or content-type
 * extras, and banner taps also report a click event.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.adapter.MindBannerAdapter;
import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean;
import com.evvinix.camera.magic.ui.mindtest.MindTestListActivity;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.camera.magic.widget.SpacesItemDecoration;
import com.evvinix.common.lib.MindConstant;
import com.evvinix.common.lib.base.GridItemDividerDecoration;
import com.evvinix.common.lib.bean.Mind.Recommends;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MindAdapter extends BaseQuickAdapter<MindTabBean, BaseViewHolder> implements
                                                                                       MindConstant {

  public MindPopularItemAdapter popularAdapter;
  public MindMoreItemAdapter moreAdapter;
  public MindCategoryItemAdapter categoryAdapter;
  public Context context;
  public MindAdapter(@Nullable List<MindTabBean> data, Context context) {
    // Layout id 0 is passed because each row's layout comes from the multi-type delegate
    // registered below.
    super(0, data);
    this.context = context;
    MultiTypeDelegate<MindTabBean> delegate = new MultiTypeDelegate<MindTabBean>() {
      @Override
      public int getItemType(MindTabBean item) {
        return item.itemType;
      }
    };
    setMultiTypeDelegate(delegate);
    // Types 2, 4 and 6 share the title layout, and types 3 and 5 share the horizontal list layout.
    delegate.registerItemType(0, R.layout.item_mind_banner);
    delegate.registerItemType(1, R.layout.item_mind_icon_list);
    delegate.registerItemType(2, R.layout.mind_item_title);
    delegate.registerItemType(3, R.layout.item_mind_horizon_list);
    delegate.registerItemType(4, R.layout.mind_item_title);
    delegate.registerItemType(5, R.layout.item_mind_horizon_list);
    delegate.registerItemType(6, R.layout.mind_item_title);
    delegate.registerItemType(7, R.layout.item_mind_vertical_list);
  }

  @Override
  public void convert(@NonNull BaseViewHolder helper, MindTabBean item) {
    int itemType = helper.getItemViewType();
    switch (itemType) {
      case 0:
        Banner banner = helper.getView(R.id.banner);
        // A new banner adapter is built from item.banners on each bind, so rebinding this row
        // replaces its pages.
        MindBannerAdapter bannerAdapter = new MindBannerAdapter(item.banners);
        banner.setAdapter(bannerAdapter);
        banner.setIndicator(new CircleIndicator(MyApp.sInstance));
        banner.setBannerRound(20f);
        banner.addPageTransformer(new AlphaPageTransformer(0.3f));
        //添加轮播事件
        banner.setOnBannerListener(new OnBannerListener() {
          @Override
          public void OnBannerClick(Object data, int position) {
            // The cast relies on the banner pages in item.banners being Recommends objects.
            Recommends recommends = (Recommends) data;
            Intent intent =
                new Intent(context, MindTestWebViewActivity.class);
            intent.putExtra("title", recommends.getTitle());
            intent.putExtra("home_url", recommends.getHome_url());
            context.startActivity(intent);
            // The event carries the common tracking params plus the position the banner reports
            // for the tapped page and that page's test id.
            Map<String, String> params = new HashMap<>();
            EventTrackUtils.addCommonParams(params);
            params.put("posId", String.valueOf(position));
            params.put("testId", String.valueOf(recommends.getTestid()));
            MobclickAgent.onEvent(CommonUtils.getContext(), "eID_mind_banner_click", params);
          }
        });
        break;
      case 1:
        if (item.iconCategories != null) {
          RecyclerView iconListView = helper.getView(R.id.icon_list);
          // The grid is set up only while categoryAdapter is empty, so a rebind of this row
          // neither adds a second divider decoration nor replaces the data; icon categories that
          // arrive after the first set is shown are not applied.
          if (categoryAdapter.getData().size() == 0) {
            categoryAdapter.setNewData(item.iconCategories);
            // Four columns with 5 dp gaps converted to pixels, white dividers and no outer
            // boundary.
            iconListView.setLayoutManager(new GridLayoutManager(MyApp.sInstance, 4));
            GridItemDividerDecoration.Builder builder = new GridItemDividerDecoration.Builder(MyApp.sInstance);
            builder.horizontalSpan = UIUtils.dip2px(MyApp.sInstance, 5);
            builder.verticalSpan = UIUtils.dip2px(MyApp.sInstance, 5);
            builder.color(android.R.color.white);
            builder.withOutBoundary = true;
            iconListView.addItemDecoration(builder.build());
            iconListView.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
          }
        }
        break;
      case 3:
        if (item.populars != null) {
          RecyclerView recyclerView = helper.getView(R.id.list);
          // the view may be bound again, so the spacing is added only once
          if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView
                .addItemDecoration(new SpacesItemDecoration(context, 0, 10));
          }
          // popularAdapter is shared across binds; setNewData swaps in this row's populars before
          // it is attached to the list.
          popularAdapter.setNewData(item.populars);
          recyclerView.setAdapter(popularAdapter);
          popularAdapter.notifyDataSetChanged();
        }
        break;
      case 2:
      case 4:
      case 6:
        helper.setText(R.id.mind_iv_title, item.title);
        TextView moreImageView = helper.getView(R.id.tv_right_more);
        moreImageView.setVisibility(View.VISIBLE);
        moreImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent =
                new Intent(context, MindTestListActivity.class);
            // Type 2 opens the list with content type 2 and type 6 with content type 3, each with
            // a fixed title; a type 4 header opens the same activity with no extras.
            if (itemType == 2) {
              intent.putExtra("mind_content_type", 2);
              intent.putExtra("title", "大家都爱玩");
            }
            else if (itemType == 6) {
              intent.putExtra("mind_content_type", 3);
              intent.putExtra("title", "推荐");
            }
            context.startActivity(intent);
          }
        });
        break;
      case 7:
        if (item.qualities != null) {
          RecyclerView moreRecyclerView = helper.getView(R.id.mind_more_list);
          // moreAdapter is shared like popularAdapter: each bind replaces its list with this row's
          // qualities and reattaches it.
          moreAdapter.setNewData(item.qualities);
          moreRecyclerView.setAdapter(moreAdapter);
          moreAdapter.notifyDataSetChanged();
        }
        break;
      // Type 5 rows only show their registered horizontal list layout; nothing is bound into it.
      case 5:
        break;
    }
  }
}
