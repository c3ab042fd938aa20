/*
 * Shows a two-column grid of video face-swap templates, downloads a tapped template's archive,
 * unpacks it and hands its first .mp4 on to the next screen. Templates arrive through
 * CommonViewModel's LiveData and are appended to templateList, the same list the adapter displays.
 * Download callbacks become messages on the handler, which finds the row again through
 * downloadIndexMap, keyed by the MD5 of the template URL and filled by onItemClick. A row's
 * downloadFlag is 1 while downloading, 0 when idle and 2 once its unpacked folder exists. The
 * processing flag stops a second open from starting until onResume, a missing video or a failed
 * open clears it.
 */
package com.evvinix.scamera.magicui.videoswap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevel.android.p1.common.utils.DigestUtils;
import com.lcw.library.imagepicker.activity.ImagePickerFragment;
import com.lcw.library.imagepicker.manager.ConfigManager;
import com.lcw.library.imagepicker.manager.SelectionManager;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.base.GridItemDividerDecoration;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.magicui.CommonViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTemplateFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, DownloadManager.OnDownloadListener {
    public static final String TAG = VideoTemplateFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public CommonViewModel viewModel;
    public VideoTemplateItemAdapter adapter;
    /**
     * Passed by reference to the adapter in initViews, so changes here appear after a notify call;
     * loadData empties it first.
     */
    public List<TemplateBean> templateList = new ArrayList<>();
    /**
     * Read from the arguments, then used as the unpack folder name and sent on to the swap screen.
     */
    public String faceId;
    public String category;
    /**
     * 模板地址的 MD5 对应列表中的位置
     */
    public Map<String, Integer> downloadIndexMap = new HashMap<>();
    /**
     * Replaced by each downloadAndOpen call and cancelled from its worker thread on each path out
     * of it.
     */
    public ProgressDialog progressDialog;

    /**
     * Built with no Looper, so it runs on the looper of the thread that creates the fragment; the
     * download callbacks below only post to it and leave the adapter work to this callback.
     */
    public android.os.Handler handler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Activity activity = getActivity();
            // Messages that arrive after the host activity is finishing or destroyed are dropped
            // without touching the adapter or showing a toast.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            // what 3 is a progress update; onProgress has already stored the percentage on the
            // bean, so only that row is rebound.
            if (msg.what == 3) {
                TemplateBean bean = (TemplateBean) msg.obj;
                String md5 = DigestUtils.md5AsString(bean.getUrl());
                Integer index = downloadIndexMap.get(md5);
                if (index != null) {
                    adapter.notifyItemChanged(index);
                }
            } else if (msg.what == 4) {
                //下载完成
                String info = (String) msg.obj;
                // The text was packed as "path;url" in onDownloadComplete, so it splits correctly
                // only when neither part contains ';'.
                String[] infos = info.split(";");
                String path = infos[0];
                String url = infos[1];
                String name = DigestUtils.md5AsString(url);
                Integer index = downloadIndexMap.get(name);
                // A URL that was never clicked here has no index, so no bean is changed, but the
                // file is still opened.
                TemplateBean bean = index == null ? null : (TemplateBean) adapter.getItem(index);
                if (bean != null) {
                    // The download has ended; opening it, or the next bind of its files, marks the
                    // row cached.
                    bean.setDownloadFlag(0);
                }
                // The fresh download is a zip to unpack rather than a cached folder, hence isCache
                // false; name is the same MD5 key used in downloadIndexMap.
                downloadAndOpen(path, name, false);
            } else if (msg.what == 5) {
                //下载报错
                String errorMsg = (String) msg.obj;
                // The error names no template, so every row still downloading can be tapped again.
                for (TemplateBean bean : templateList) {
                    if (bean.getDownloadFlag() == 1) {
                        bean.setDownloadFlag(0);
                    }
                }
                Toast.makeText(CommonUtils.getContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
            return false;
        }
    });
    /**
     * Read and written both by the synchronized downloadAndOpen and by its worker thread.
     */
    public boolean processing  = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getString("title");
            faceId = getArguments().getString("faceId");
            category = getArguments().getString("category");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadIndexMap.clear();
    }


    @Override
    public void onResume() {
        super.onResume();
        processing = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_list;
    }

    @Override
    public void loadData() {
        // With the list emptied first, the else branch runs only if the observer has already added
        // templates during this call.
        templateList.clear();
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
            viewModel.templatesLiveData.observe(this, photoList -> {
                // Each emission is appended after what is already there rather than replacing it.
                templateList.addAll(templateList.size(), photoList);
                adapter.notifyDataSetChanged();
            });
        }

        if (templateList.size() == 0) {
            viewModel.fetchVideoTemplates(faceId,category);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews(View view) {
        adapter = new VideoTemplateItemAdapter(templateList);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        // Two columns, matching the adapter's half-width square cells.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        GridItemDividerDecoration.Builder dividerBuilder = new GridItemDividerDecoration.Builder(CommonUtils.getContext());
        dividerBuilder.horizontalSpan = UIUtils.dip2px(CommonUtils.getContext(), 15.0);
        dividerBuilder.verticalSpan = UIUtils.dip2px(CommonUtils.getContext(), 5.0);
        dividerBuilder.color(R.color.white);
        dividerBuilder.withOutBoundary = false;
        GridItemDividerDecoration dividerDecoration = dividerBuilder.build();
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        long cur = System.currentTimeMillis();
        TemplateBean bean = (TemplateBean) this.adapter.getItem(position);
        // Taps on a row that is still downloading (flag 1) are ignored, so this screen never
        // starts the same row twice at once.
        if(bean == null || bean.getDownloadFlag() == 1){
            return;
        }
        String md5 = DigestUtils.md5AsString(bean.getUrl());
        String id = bean.getId();
        // Flag 2 means the unpacked folder exists; its path is built exactly as the adapter checks
        // it, cacheDir/faceId/md5, with "ai_change_face" when the bean has no faceId.
        if (bean.getDownloadFlag() == 2) {
            downloadAndOpen(new File(DownloadManager.cacheDir + "/" + (TextUtils.isEmpty(bean.getFaceId()) ? "ai_change_face" : bean.getFaceId()),md5).getPath(),md5,true);
        } else {
            bean.setDownloadFlag(1);
            DownloadManager.getInstance().startDownload(bean.getUrl(), id, this, false);
        }
        // Download callbacks carry only the URL, so this hash lets them find the row; if two rows
        // share a URL, the one clicked last owns the entry.
        downloadIndexMap.put(md5, position);
        //埋点
        HashMap<String, String> params = new HashMap<String, String>();
        EventTrackUtils.addCommonParams(params);
        params.put("categoryID",bean.getCategory());
        params.put("templateId",bean.getTitle());
        MobclickAgent.onEvent(CommonUtils.getContext(),"eID_video_face_select_o_t",params);
    }

    @Override
    public void onDownloadComplete(String path, String url) {
        // Path and URL are packed into one string and posted, so unpacking is started from the
        // handler's thread rather than the caller's.
        Message message = this.handler.obtainMessage();
        message.what = 4;
        message.obj = path + ";" + url;
        this.handler.sendMessage(message);
    }

    @Override
    public void onProgress(int progress, String url) {
        Integer index;
        // The URL is hashed like the template URL in onItemClick, so only one equal to it finds a
        // row.
        String md5 = DigestUtils.md5AsString(url);
        if ((index = downloadIndexMap.get(md5)) != null) {
            // The percentage is stored on the bean before posting, so message 3 only has to rebind
            // the row.
            TemplateBean bean = (TemplateBean) adapter.getItem(index);
            if (bean != null) {
                bean.setDwlProgress(progress);
                Message message = this.handler.obtainMessage();
                message.what = 3;
                message.obj = bean;
                this.handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDownloadError(String errorMsg) {
        // The message carries no URL, which is why the handler resets every downloading row.
        Message message = this.handler.obtainMessage();
        message.what = 5;
        message.obj = errorMsg;
        this.handler.sendMessage(message);
    }

    /**
     * The synchronized flag lets only one template open at a time. Later calls return at once
     * until onResume clears it, or until an open fails.
     */
    public synchronized void downloadAndOpen(String fPath, String md5, boolean isCache) {
        if(processing){
            return;
        }
        processing = true;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        progressDialog = ProgressDialog.show(activity, null, "正在加载中...");
        // Unpacking and listing run on a new thread; adapter refreshes and toasts go back through
        // handler.
        new Thread(() -> {
            try {
                File targetFile = new File(fPath);
                List<String> files = new ArrayList<>();
                // Unless this is a cache open whose folder still exists, fPath is the downloaded
                // zip: it is unpacked, deleted, and a full rebind lets the adapter find the new
                // folder and set flag 2.
                if (!isCache || !targetFile.exists()) {
                    files = FileUtil.unzip(fPath, faceId + "/" + md5);
                    FileUtil.deleteFile(fPath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    collectFiles(files, targetFile);
                }
                String path = null;
                // Takes the first .mp4 in list order; for a folder listing [a/cover.png, a/sub,
                // a/sub/clip.mp4] the path is a/sub/clip.mp4.
                for (String fullPath : files) {
                    if (fullPath.endsWith(".mp4")) {
                        path = fullPath;
                        break;
                    }
                }

                Activity currentActivity = getActivity();
                if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                    progressDialog.cancel();
                    return;
                }
                // A package with no video clears processing so another template can be tried.
                if( path == null) {
                    progressDialog.cancel();
                    processing = false;
                    handler.post(() -> Toast.makeText(CommonUtils.getContext(), "模板加载失败", Toast.LENGTH_LONG).show());
                    return;
                }
                Log.d(TAG,"path====" +path);
                // The selection is emptied, filled with just this video and copied, then emptied
                // again below so the shared manager keeps nothing after this open.
                SelectionManager.getInstance().removeAll();
                SelectionManager.getInstance().addImageToSelectList(path);
                ArrayList<String> selectPhotoList = new ArrayList<>(SelectionManager.getInstance().getSelectPaths());
                Intent videoIntent = new Intent();
                // In video-swap mode the swap screen is started for a result; otherwise the video
                // path is returned to the calling activity, which then finishes.
                if (ConfigManager.getInstance().isVideoSwap() && selectPhotoList.size() > 0) {
                    int costType = 0;
                    Integer index;
                    if ((index = downloadIndexMap.get(md5)) != null) {
                        TemplateBean tb = (TemplateBean) adapter.getItem(index);
                        if(tb != null) {
                            // Marking the row 2 sends the next tap down the cache branch; costType
                            // stays 0 when the row is not found.
                            tb.setDownloadFlag(2);
                            costType = tb.getCostType();
                        }
                    }
                    videoIntent.setAction("camera.intent.swap.VIDEO_SWAP");
                    videoIntent.setPackage(CommonUtils.getContext().getPackageName());
                    videoIntent.putExtra("url", selectPhotoList.get(0));
                    videoIntent.putExtra("faceId", faceId);
                    videoIntent.putExtra("costType", costType);
                    getActivity().startActivityForResult(videoIntent, ImagePickerFragment.REQUEST_VIDEO_SWAP_CODE);
                } else {
                    videoIntent.putStringArrayListExtra("selectItems", selectPhotoList);
                    getActivity().setResult(Activity.RESULT_OK, videoIntent);
                    getActivity().finish();
                }
                SelectionManager.getInstance().removeAll();
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing processing here lets another template be opened after a failure.
                processing = false;
                handler.post(() -> Toast.makeText(CommonUtils.getContext(), "模板加载失败", Toast.LENGTH_LONG).show());
            }
            progressDialog.cancel();
        }).start();

    }

    /**
     * Adds every entry under f, folders included, and recurses into each non-empty folder, so a
     * child's contents follow it directly; order within a folder is whatever listFiles returns.
     */
    public void collectFiles(List<String> files, File f) {
        if (f.listFiles() != null) {
            for (File tmpF : f.listFiles()) {
                files.add(tmpF.getPath());
                if (tmpF.exists() && tmpF.listFiles() != null && tmpF.listFiles().length > 0) {
                    collectFiles(files, tmpF);

                }
            }
        }
    }
}
