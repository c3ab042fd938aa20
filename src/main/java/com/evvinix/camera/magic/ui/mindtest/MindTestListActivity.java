/*
 * Lists mind tests chosen by intent extras. initViews sets the title, wires both buttons and
 * builds an empty adapter. initData then binds CommonViewModel's mindList to that adapter and
 * starts the load, so initViews must have run first. Tapping a row opens its test in
 * MindTestWebViewActivity.
 */
package com.evvinix.camera.magic.ui.mindtest;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.fragment.MindMoreItemAdapter;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.common.lib.base.BaseActivity;

/**
 * Full list of mind tests: extras "mind_content_type" (2 popular, 3 recommended, otherwise by
 * "category"), "title". A test opens in MindTestWebViewActivity.
 */
public class MindTestListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public MindMoreItemAdapter adapter;
    public CommonViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mind_test_list;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.mind_actionbar_title)).setText(getIntent().getStringExtra("title"));
        // Back and close both finish the activity, since this screen has no page history to step
        // through.
        findViewById(R.id.mind_back_img_view).setOnClickListener(v -> finish());
        findViewById(R.id.mind_close_img_view).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.mind_list_view);
        // The adapter starts empty; rows arrive through the mindList observer.
        adapter = new MindMoreItemAdapter(null);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> MindTestWebViewActivity.open(this, adapter.getItem(position)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        viewModel.mindList.observe(this, adapter::setNewData);
        // A missing content type defaults to 0, which takes the category branch. A missing or
        // empty category is left out of the request body, because body() skips empty values.
        viewModel.loadMindList(getIntent().getIntExtra("mind_content_type", 0), getIntent().getStringExtra("category"));
    }
}
