/*
 * Shows one category's templates in a two-column staggered grid and opens CombineActivity for the
 * tapped template. Its arguments (title, face id, category, path, type) are read in onCreate and
 * forwarded in the launch intent. initViews builds the adapter over the shared items list.
 * loadData then attaches a single observer to CombineViewModel.templates, which appends each
 * delivered list to items and refreshes the grid. Data is requested only while items is empty.
 * Handler message 200 triggers a refresh.
 */
package com.evvinix.camera.magic.ui.combine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.combine.viewmodel.CombineViewModel;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.HandlerManager;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BaseFragment
        implements BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    public String title;
    public List<TemplateBean> items = new ArrayList<>();
    public TemplateListItemAdapter adapter;
    public RecyclerView recyclerView;
    public TextView loadingView;

    public int type;
    public String path;
    public String category;
    public String faceId;
    public CombineViewModel viewModel;

    @Override
    public void handleMessage(Message msg) {
        // Drops messages once the host activity is gone or finishing, so the adapter is not
        // touched after teardown.
        if (getActivity() == null || getActivity().isFinishing() || getActivity()
                .isDestroyed()) {
            return;
        }
        super.handleMessage(msg);
        switch (msg.what) {
            case 200:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            faceId = getArguments().getString("faceId");
            category = getArguments().getString("category");
            path = getArguments().getString("path");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void loadData() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CombineViewModel.class);
        }
        // Attaches the observer only once. Calling loadData again would otherwise add a second
        // observer, and each delivered list would be appended twice.
        if (!viewModel.templates.hasObservers()) {
            viewModel.templates.observe(this, list -> {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // Delivered lists are appended, not replaced, so repeated deliveries accumulate in
                // items.
                items.addAll(items.size(), list);
                adapter.notifyDataSetChanged();
            });
        }
        // Fetches only on the first load. Later calls just refresh the grid after one second,
        // using the items already held.
        if (items.size() == 0) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            viewModel.setupData(faceId, category);
        } else {
            HandlerManager.getInstance().handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    @Override
    public void initViews(View view) {
        // The adapter is given the same items list that the observer appends to, so
        // notifyDataSetChanged is enough after a delivery.
        adapter = new TemplateListItemAdapter(items);
        recyclerView = view.findViewById(R.id.list);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the staggered layout from moving items between columns to close
        // gaps.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, itemView, position) -> {
            // Looks up the template in items at the clicked position and forwards its fields plus
            // this fragment's arguments. The Parcelable cast requires TemplateBean to implement
            // Parcelable.
            TemplateBean item = items.get(position);
            Intent intent = new Intent(getActivity(), CombineActivity.class);
            intent.putExtra("templateBean", (Parcelable) item);
            intent.putExtra("category", item.getCategory());
            intent.putExtra("effect_url", item.getEffectUrl());
            intent.putExtra("url", item.getUrl());
            intent.putExtra("temp_id", item.getTitle());
            intent.putExtra("costType", item.getCostType());
            intent.putExtra("type", type);
            intent.putExtra("path", path);
            intent.putExtra("title", title);
            intent.putExtra("faceId", faceId);
            startActivity(intent);
        });
        // loadingView is found after the adapter is set, so loadData checks it for null before
        // use.
        loadingView = view.findViewById(R.id.tv_data_loading);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_list;
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

}
