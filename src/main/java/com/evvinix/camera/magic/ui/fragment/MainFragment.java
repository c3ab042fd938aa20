/*
 * Hosts the home screen list and turns taps on its feature cards into screen launches. initViews
 * wires the outer MainAdapter with a shared ItemMainAdapter for the card grid. loadData subscribes
 * once to the view model's main data and asks for that data only while the list is empty. Card
 * taps and message code 12 in handleMessage both go through openFaceActivity, which picks the
 * target activity from the FaceBean type and passes title, id and type as extras. Card taps are
 * also logged, with first-use counters stored in SPUtil.
 */
package com.evvinix.camera.magic.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.camerabase.PictureActivity;
import com.evvinix.camera.magic.ui.camerabase.beauty.SoftenBeautyActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.camera.magic.utils.TrackHelp;
import com.evvinix.common.lib.base.BaseFragment;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.SPUtil;
import com.evvinix.scamera.magicui.CameraActivity;
import com.evvinix.scamera.magicui.animal.AniFaceActivity;
import com.evvinix.scamera.magicui.sticker.StickerActivity;

import java.util.HashMap;

/**
 * 首页界面
 */
public class MainFragment extends BaseFragment {
    public MainAdapter mainAdapter;
    /**
     * The same instance is handed to mainAdapter, which attaches it to the grid row; its click
     * listener is set here.
     */
    public ItemMainAdapter itemAdapter;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    public CommonViewModel viewModel;
    /**
     * Time of the latest load request, used to log how long the first page took to arrive.
     */
    public long startTime;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment;
    }

    @Override
    public void initViews(View view) {
        itemAdapter = new ItemMainAdapter(null);
        mainAdapter = new MainAdapter(null, itemAdapter);
        recyclerView.setAdapter(mainAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        itemAdapter.setOnItemClickListener(this::onFaceItemClick);
    }

    @Override
    public void loadData() {
        // The view model and its observer are created only on the first call, so repeated loadData
        // calls never add a second observer.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
            viewModel.mainData.observe(this, mainBeans -> {
                mainAdapter.setNewData(mainBeans);
                mainAdapter.notifyDataSetChanged();
                // The scroll to the top and the timing event run 300 ms after the data lands, so
                // the logged time includes that delay. A load started at t that answers 1200 ms
                // later is logged as about 1500 ms.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                        HashMap map = new HashMap();
                        long time = System.currentTimeMillis() - startTime;
                        map.put("firstPageTime", EventTrackUtils.formatDuration(time));
                        MobclickAgent.onEvent(getContext(), "eID_first_page_data_time", map);
                    }
                }, 300);
            });
        }

        // Data is requested only while the list is empty, so returning to a filled screen does not
        // reload it; the clock starts just before the request.
        if (mainAdapter.getItemCount() == 0) {
            startTime = System.currentTimeMillis();
            viewModel.loadMainData();
        }
    }

    public void onFaceItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The position indexes the grid adapter's data; a null item ends the tap with nothing
        // opened or logged.
        FaceBean item = (FaceBean) baseQuickAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // The screen opens before any logging, so an unknown type throws from openFaceActivity and
        // nothing is logged.
        openFaceActivity(item);
        HashMap<String, String> map = new HashMap<>();
        EventTrackUtils.addCommonParams(map);
        map.put("faceID", item.getFaceId());
        map.put("sortID", String.valueOf(position));
        map.put("title", item.getTitle());
        map.put("type", String.valueOf(item.getType()));
        MobclickAgent.onEvent(CommonUtils.getContext(), "eID_hot_feature_click", map);

        // 仅上报前三次
        int videoSwapCount = SPUtil.getInstance().getInt("video_swap", 0);
        // Type 1 cards bump the stored video_swap counter and report it only while it is below 3;
        // type 4 does the same with change_costumes. Once a counter is at 3 or more, nothing is
        // sent.
        if (item.getType() == 1) {
            if (videoSwapCount < 3) {
                videoSwapCount++;
                SPUtil.getInstance().putInt("video_swap", videoSwapCount);
                TrackHelp.trackEvent("video_swap");
            }
        }

        int costumeCount = SPUtil.getInstance().getInt("change_costumes", 0);
        if (item.getType() == 4 && costumeCount < 3) {
            costumeCount++;
            SPUtil.getInstance().putInt("change_costumes", costumeCount);
            TrackHelp.trackEvent("change_costumes");
        }
    }

    /**
     * Maps the FaceBean type to a screen: 1 the camera in video mode; 2 to 5 the picture screen,
     * with the whole bean as a parcelable; 6 templates; 7 the animal face screen; 8 stickers; 9
     * the beauty screen, with the face list kept by mainAdapter. Any other type throws
     * IllegalStateException naming the face id.
     */
    public void openFaceActivity(FaceBean faceBean) {
        Intent intent;
        switch (faceBean.getType()) {
            case 1:
                intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra("is_video", true);
                intent.putExtra("title", faceBean.getTitle());
                intent.putExtra("faceId", faceBean.getFaceId());
                intent.putExtra("type", faceBean.getType());
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                intent = new Intent(getActivity(), PictureActivity.class);
                intent.putExtra("is_video", false);
                intent.putExtra("title", faceBean.getTitle());
                intent.putExtra("faceId", faceBean.getFaceId());
                intent.putExtra("type", faceBean.getType());
                Bundle bundle = new Bundle();
                bundle.putParcelable("selectFaceBean", faceBean);
                intent.putExtras(bundle);
                break;
            case 6:
                intent = new Intent(getActivity(), TemplateMainActivity.class);
                intent.putExtra("title", faceBean.getTitle());
                intent.putExtra("faceId", faceBean.getFaceId());
                intent.putExtra("type", faceBean.getType());
                break;
            case 7:
                intent = new Intent(getActivity(), AniFaceActivity.class);
                intent.putExtra("title", faceBean.getTitle());
                intent.putExtra("faceId", faceBean.getFaceId());
                intent.putExtra("type", faceBean.getType());
                break;
            case 8:
                intent = new Intent(getActivity(), StickerActivity.class);
                intent.putExtra("title", faceBean.getTitle());
                intent.putExtra("faceId", faceBean.getFaceId());
                intent.putExtra("type", faceBean.getType());
                break;
            case 9:
                intent = new Intent(getActivity(), SoftenBeautyActivity.class);
                intent.putExtra("title", faceBean.getTitle());
                intent.putExtra("faceId", faceBean.getFaceId());
                intent.putExtra("type", faceBean.getType());
                // This is the list from the last bound grid row, or an empty list if no grid row
                // has been bound.
                intent.putParcelableArrayListExtra("faceBeanList", mainAdapter.faceBeans);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + faceBean.getFaceId());
        }
        startActivity(intent);
    }

    @Override
    public void handleMessage(Message message) {
        // A message that arrives while the host activity is gone or closing is dropped before any
        // handling, because openFaceActivity builds and starts its intents through that activity.
        if(getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()){
            return;
        }

        super.handleMessage(message);
        // 12: 打开对应功能页
        if (message.what == 12) {
            // The message object must be a FaceBean, as both adapters post it with code 12.
            FaceBean faceBean = (FaceBean) message.obj;
            openFaceActivity(faceBean);
        }
    }
}
