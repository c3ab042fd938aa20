/*
 * Base for fragments that inflate a subclass layout, bind views with ButterKnife, and load data
 * once the main thread's queue goes idle after the view is created. The fragment stays registered
 * with the shared HandlerManager from onCreate to onDestroy. It reloads on message 600 only while
 * it is visible and its activity is alive.
 */
package com.evvinix.common.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinix.common.lib.manager.HandlerManager;

public abstract class BaseFragment extends Fragment implements HandlerManager.HandlerCallBack {
    public Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void loadData();

    @Override
    public void handleMessage(Message msg) {
        Activity activity = getActivity();
        // Messages that arrive after detachment or while the activity is finishing are dropped, so
        // loadData does not run without a live activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // Activity无效
            return;
        }
        switch (msg.what) {
            case 600:
                // 执行加载数据的内容
                if (!isHidden()) {
                    loadData();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册Handler
        HandlerManager.getInstance().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initViews(view);
        // 数据延时加载
        Looper.myQueue().addIdleHandler(() -> {
            loadData();
            return false;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清除handler消息: only those posted with this fragment as token, as the handler is shared
        HandlerManager.getInstance().handler.removeCallbacksAndMessages(this);
        // 注销Handler
        HandlerManager.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null when onViewCreated never ran.
        if (null != this.unbinder) {
            this.unbinder.unbind();
        }
    }
}
