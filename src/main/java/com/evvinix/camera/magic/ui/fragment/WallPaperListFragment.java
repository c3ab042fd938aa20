/*
 * Shows one category of wallpapers as a grid. CommonViewModel's wallpaperList LiveData feeds the
 * adapter. A tap keeps the bean in selectBean and downloads its URL to a cache file. The download
 * callbacks post to HandlerManager's handler. On success the file URI is stored under "path" and
 * the live-wallpaper picker opens; on failure a toast shows. loadData reads the adapter built in
 * initViews, so initViews must have run first.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.service.VideoLiveWallpaper;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.SPUtil;

import java.io.File;

/**
 * One wallpaper category (args "column-count", "type", "category") as a grid. A picked wallpaper
 * is downloaded, its file stored under SPUtil "path", and the live-wallpaper picker is asked to
 * set VideoLiveWallpaper, which draws that file.
 */
public class WallPaperListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener,
    DownloadManager.OnDownloadListener {

  public RecyclerView recyclerView;
  public WallPaperItemAdapter adapter;
  public CommonViewModel viewModel;
  public WallPaperBean selectBean;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_wallpaper_list;
  }

  @Override
  public void initViews(View view) {
    recyclerView = view.findViewById(R.id.wallpaper_list);
    // The column count comes from the "column-count" argument, or 3 when it is absent. The
    // arguments bundle itself must be present.
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getArguments().getInt("column-count", 3)));
    adapter = new WallPaperItemAdapter(null);
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void loadData() {
    // The ViewModel and its observer are created only once. Later calls skip this block, so the
    // LiveData never gets a second observer.
    if (viewModel == null) {
      viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
      viewModel.wallpaperList.observe(this, list -> adapter.setNewData(list));
    }
    // The fetch runs only while the grid is empty. A loaded page is not requested again, and a
    // failed request leaves the grid empty so the next call retries.
    if (adapter.getItemCount() == 0) {
      Bundle args = getArguments();
      viewModel.loadWallpapers(args.getString("category"), args.getInt("type"));
    }
  }

  @Override
  public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
    // selectBean holds the tapped item until onDownloadComplete reads it. A second tap before the
    // first download finishes replaces it.
    selectBean = adapter.getItem(position);
    // The cache file is named by bean id; for example, id 42 gives wallpaper_42.png in the cache
    // directory.
    File file = new File(getContext().getCacheDir(), "wallpaper_" + selectBean.getId() + ".png");
    DownloadManager.getInstance().startDownload(selectBean.getUrl(), file.getPath(), this, true);
  }

  @Override
  public void onDownloadComplete(String path, String url) {
    // By the time the posted work runs, the fragment may have been detached. A null activity ends
    // the work before anything is saved.
    HandlerManager.getInstance().handler.post(() -> {
      if (getActivity() == null) {
        return;
      }
      selectBean.setLocalPath(path);
      // The service URL-decodes the value and strips "file://".
      SPUtil.getInstance().putString("path", Uri.fromFile(new File(path)).toString());
      // The picker opens only after the new path is saved, so the wallpaper it sets reads the
      // newly downloaded file.
      VideoLiveWallpaper.launchLivePicker(getActivity());
    });
  }

  @Override
  public void onDownloadError(String errorMsg) {
    // The toast is shown only while the fragment still has a context.
    HandlerManager.getInstance().handler.post(() -> {
      if (getContext() != null) {
        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Progress is ignored; the grid shows no download progress.
   */
  @Override
  public void onProgress(int progress, String url) {
  }
}
