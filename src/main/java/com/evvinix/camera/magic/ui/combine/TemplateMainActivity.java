/*
 * Screen that lists background templates, paged by category. initViews makes the title row and the
 * ViewPager follow each other. initData asks SwapFaceViewModel for the categories of the intent's
 * faceId. onCategoriesLoaded builds the pages and installs the pager. Every page takes its
 * arguments from the launching intent, so the title, faceId, url and type extras reach each
 * fragment unchanged.
 */
package com.evvinix.camera.magic.ui.combine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.adapter.MainFragmentPagerAdapter;
import com.evvinix.camera.magic.ui.combine.viewmodel.SwapFaceViewModel;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.scamera.magicui.adapter.TitleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Background template gallery: one TemplateFragment page per category, with a title row as tabs.
 * Without categories one page lists all templates.
 */
public class TemplateMainActivity extends BaseActivity {

    public TextView tvTitle;
    public RecyclerView titleView;
    public ViewPager viewPager;
    public TitleAdapter titleAdapter;
    public List<Fragment> fragments = new ArrayList<>();
    public SwapFaceViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_template_main;
    }

    @Override
    public void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        titleView = findViewById(R.id.category_title);
        viewPager = findViewById(R.id.view_pager);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        tvTitle.setText(getIntent().getStringExtra("title"));
        titleAdapter = new TitleAdapter();
        // A tap on a title moves the pager to that category's index. The page-change callback
        // below then marks the title as selected.
        titleAdapter.onItemClickListener = (itemView, category) -> viewPager.setCurrentItem(titleAdapter.categories.indexOf(category));
        titleView.setAdapter(titleAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The row is redrawn and scrolled to keep the selected title visible only when
                // select returns true.
                if (titleAdapter.select(position)) {
                    titleAdapter.notifyDataSetChanged();
                    titleView.scrollToPosition(position);
                }
            }
        });
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(SwapFaceViewModel.class);
        viewModel.titles.observe(this, this::onCategoriesLoaded);
        // Categories arrive through the titles LiveData, so the observer must be attached first.
        // On a network error the view model posts an empty list, which leads to the single
        // all-templates page.
        viewModel.loadCategories(getIntent().getStringExtra("faceId"));
    }

    public void onCategoriesLoaded(List<TempCategoryBean> categories) {
        // Clearing first lets a repeated post rebuild the pages instead of adding to them.
        fragments.clear();
        if (categories.isEmpty()) {
            // A null category stands for all templates. The title row is hidden because there are
            // no tabs to pick.
            fragments.add(newPage(null));
            titleView.setVisibility(View.GONE);
        }
        for (TempCategoryBean category : categories) {
            fragments.add(newPage(category.getCategory()));
        }
        // Page i and title i come from the same list order, which keeps the tap and swipe index
        // mapping in step.
        titleAdapter.categories = categories;
        titleAdapter.notifyDataSetChanged();
        // A fresh pager adapter is set each time because the fragment list was rebuilt.
        viewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }

    public TemplateFragment newPage(String category) {
        Bundle args = new Bundle();
        args.putString("title", getIntent().getStringExtra("title"));
        args.putString("faceId", getIntent().getStringExtra("faceId"));
        args.putString("category", category);
        args.putString("path", getIntent().getStringExtra("url"));
        // type defaults to 6 when the intent carries none.
        args.putInt("type", getIntent().getIntExtra("type", 6));
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
