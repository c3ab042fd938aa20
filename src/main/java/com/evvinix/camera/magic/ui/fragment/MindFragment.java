/*
 * Builds the mind-test tab as one RecyclerView whose rows are MindTabBean entries, each with a
 * type number. initViews sets up the outer MindAdapter, its nested popular, more and category
 * adapters, and their click handling. loadData creates CommonViewModel once and asks for the home
 * data only while the list is empty. showMindHome then turns the reply into six rows in a fixed
 * order.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.fragment.bean.MindTabBean;
import com.evvinix.camera.magic.ui.mindtest.MindTestListActivity;
import com.evvinix.camera.magic.ui.mindtest.MindTestWebViewActivity;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.bean.Mind.Categories;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;
import com.evvinix.common.lib.bean.Mind.MindHomeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Mind-test tab: banner, category icons, popular tests and recommended tests from the mind home.
 * A test opens in MindTestWebViewActivity, a category in MindTestListActivity.
 */
public class MindFragment extends BaseFragment {
  public RecyclerView recyclerView;
  public MindAdapter mindAdapter;
  public CommonViewModel viewModel;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_mind;
  }

  @Override
  public void initViews(View view) {
    recyclerView = view.findViewById(R.id.mind_recycler_view);
    // All adapters start without data; rows arrive later through setNewData.
    mindAdapter = new MindAdapter(null, getActivity());
    mindAdapter.popularAdapter = new MindPopularItemAdapter(null);
    mindAdapter.moreAdapter = new MindMoreItemAdapter(null);
    mindAdapter.categoryAdapter = new MindCategoryItemAdapter(null);
    mindAdapter.popularAdapter.setOnItemClickListener((adapter, v, position) ->
        MindTestWebViewActivity.open(getActivity(), (MindListBean) adapter.getItem(position)));
    // The more list reuses the popular handler, so both lists open the tapped test the same way.
    mindAdapter.moreAdapter.setOnItemClickListener(mindAdapter.popularAdapter.getOnItemClickListener());
    mindAdapter.categoryAdapter.setOnItemClickListener((adapter, v, position) -> {
      Categories category = (Categories) adapter.getItem(position);
      Intent intent = new Intent(getActivity(), MindTestListActivity.class);
      // The list screen receives content type 1, plus the category's id and its name as the title.
      intent.putExtra("mind_content_type", 1);
      intent.putExtra("category", category.getId());
      intent.putExtra("title", category.getName());
      startActivity(intent);
    });
    recyclerView.setAdapter(mindAdapter);
  }

  @Override
  public void loadData() {
    // The view model and its observer are created only on the first loadData, so repeated calls
    // add no extra observers.
    if (viewModel == null) {
      viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
      viewModel.mindHome.observe(this, this::showMindHome);
    }
    // An empty adapter means no home data has arrived yet. After it loads, later calls skip the
    // request.
    if (mindAdapter.getItemCount() == 0) {
      viewModel.loadMindHome();
    }
  }

  public void showMindHome(MindHomeBean.DataBean data) {
    List<MindTabBean> rows = new ArrayList<>();
    // Row types in display order: 0 banner, 1 category icons, 2 popular title, 3 popular list, 6
    // quality title, 7 quality list.
    MindTabBean banner = new MindTabBean(0);
    banner.banners = data.recommends;
    rows.add(banner);
    MindTabBean icons = new MindTabBean(1);
    icons.iconCategories = data.categories;
    rows.add(icons);
    MindTabBean popularTitle = new MindTabBean(2);
    popularTitle.title = getString(R.string.mind_popular_title);
    rows.add(popularTitle);
    MindTabBean populars = new MindTabBean(3);
    populars.populars = data.populars;
    rows.add(populars);
    MindTabBean qualityTitle = new MindTabBean(6);
    qualityTitle.title = getString(R.string.mind_quality_title);
    rows.add(qualityTitle);
    MindTabBean qualities = new MindTabBean(7);
    // Qualities are copied into a new list, so the adapter does not hold the bean's own list. A
    // null list stays null.
    qualities.qualities = data.qualities == null ? null : new ArrayList<>(data.qualities);
    rows.add(qualities);
    // All rows are replaced at once, so a second reply rebuilds the tab instead of adding to it.
    mindAdapter.setNewData(rows);
  }
}
