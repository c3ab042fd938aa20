/*
 * Base screen for a second recording flow. It loads the template list through CommonViewModel into
 * the adapter and shows a Camera2 GL preview with a camera switch button. After a recording it
 * runs a loading progress bar, then plays videoPath in a looping video player. progressHandler
 * drives that sequence: message 1 advances the bar by 10 every 300 ms, and at 100 message 2 swaps
 * the capture controls for the player and the save layout. onCreate asks for storage and camera
 * permissions with request code 1.
 */
package com.evvinix.scamera.magicui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.scamera.R;
import com.evvinix.scamera.camera.Camera2Proxy;
import com.evvinix.scamera.glsurfaceview.Camera2GLSurfaceView;
import com.evvinix.scamera.magicui.adapter.TempImageAdapter;
import com.evvinix.scamera.magicui.animal.AniFaceActivity;
import com.evvinix.scamera.view.CaptureLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordBaseActivity2 extends BaseActivity {

    public static String TAG = AniFaceActivity.class.getSimpleName();

    /**
     * Shared by all instances and kept across activity recreation. The switch button flips it
     * between 1 and 0 with XOR.
     */
    public static int cameraFacingId = 1;

    public RecyclerView recyclerView;
    public TempImageAdapter adapter;
    public JzvdStd videoPlayer;
    public ImageView switchButton;
    public CaptureLayout captureLayout;
    public Camera2GLSurfaceView surfaceView;
    public String title;
    public String faceId;
    public View spacerView;
    public TextView tipText;
    public Camera2Proxy cameraProxy;
    /**
     * Plain Handler created in initViews on the calling thread. The capture listener posts
     * onRecordStop to it.
     */
    public Handler handler;
    public CommonViewModel viewModel;
    public LinearLayout saveLayout;
    public String videoPath;
    /**
     * Example from 0: each message 1 adds 10 and re-posts itself 300 ms later, so after ten
     * messages (about 2.7 s) the bar reads 100 and message 2 follows. Only an exact 100 stops the
     * loop.
     */
    public Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (isFinishing() || isDestroyed()) {
                return false;
            }
            switch (msg.what) {
                case 1: {
                    progressBar.setProgress(progressBar.getProgress() + 10);
                    if (progressBar.getProgress() == 100) {
                        progressHandler.sendEmptyMessage(2);
                    } else {
                        progressHandler.sendEmptyMessageDelayed(1, 300);
                    }
                }
                break;
                case 2: {
                    progressLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.VISIBLE);
                    JZDataSource dataSource = new JZDataSource(videoPath, title);
                    dataSource.looping = true;
                    // Plays videoPath in normal screen mode with the system media player, looping
                    // until released.
                    videoPlayer.setUp(dataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                    videoPlayer.startVideo();
                    // While the recording plays, the switch button, capture control and template
                    // list are hidden and the save layout is shown. The type listener restores the
                    // switch button.
                    switchButton.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.VISIBLE);
                    captureLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            }
            return false;
        }
    });

    public LinearLayout progressLayout;
    public ProgressBar progressBar;
    public View loadingView;

    public abstract void onRecordStop();

    @Override
    public int getLayoutId() {
        return R.layout.activity_base2;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("title");
        faceId = getIntent().getStringExtra("faceId");

        viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        // Starts the template load for this faceId and title. The results reach updateTemplates
        // through the LiveData observed on the next line.
        viewModel.loadTemplates(faceId, null, title);
        viewModel.templatesLiveData.observe(this, this::updateTemplates);
    }

    public void updateTemplates(List<TemplateBean> data) {
        adapter.templates = data;
        adapter.setTemplates(data);
        adapter.notifyDataSetChanged();
    }


    public void dismissLoading(View view) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new TempImageAdapter(null, null);
        recyclerView.setAdapter(adapter);

        videoPlayer = findViewById(R.id.local_path);

        saveLayout = findViewById(R.id.save_layout);
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Saving only shows the current videoPath in a toast and closes the screen.
            Toast.makeText(getApplicationContext(), new StringBuilder("保存成功：").append(videoPath).toString(), Toast.LENGTH_LONG).show();
            finish();
        });

        handler = new Handler();
        surfaceView = findViewById(R.id.surfaceView);
        cameraProxy = surfaceView.getCameraProxy();
        switchButton = findViewById(R.id.btn_camera_switch);
        switchButton.setOnClickListener(v -> {
            // After cameraFacingId flips, the current surface size is passed to setPreviewSize on
            // the camera proxy.
            cameraFacingId ^= 1;
            cameraProxy.setPreviewSize(surfaceView.getWidth(), surfaceView.getHeight());
        });
    }


    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加权限
        List<String> permissions = new ArrayList<>(2);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (permissions.size() > 0) {

            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
        }
    }


}
