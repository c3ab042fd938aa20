/*
 * Shows a fixed feedback text under a custom action bar titled from a string resource. The bar is
 * built the same way as in SettingProtocolActivity, but with a smaller top offset for the content.
 * Nothing is loaded, so initData does nothing.
 */
package com.evvinix.camera.magic.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import com.umeng.message.PushAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.utils.UIUtils;

public class UserFeedbackActivity extends BaseActivity {
    @BindView(R.id.feedback_info_tv)
    public TextView feedbackInfoTv;
    @BindView(R.id.protocol_view)
    public LinearLayout protocolView;

    public ActionBar actionBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    public void initViews() {
        // The text is fixed from a resource and needs feedbackInfoTv to be bound first.
        feedbackInfoTv.setText(R.string.feedback);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // MATCH_PARENT for both dimensions, so the custom title fills the action bar.
        ActionBar.LayoutParams titleParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with a null parent; setCustomView applies titleParams so the view fills the
        // bar.
        View titleView = LayoutInflater.from(this).inflate(R.layout.mind_actionbar_layout, null);
        TextView barTitle = titleView.findViewById(R.id.mind_actionbar_title);
        ImageView back = titleView.findViewById(R.id.mind_back_img_view);
        ImageView close = titleView.findViewById(R.id.mind_close_img_view);
        close.setVisibility(View.GONE);

        back.setOnClickListener(view -> finish());

        this.actionBar = this.getSupportActionBar();
        this.actionBar.setCustomView(titleView, titleParams);
        // This call leaves DISPLAY_SHOW_CUSTOM as the only display flag; the following calls
        // switch custom, home and title back on.
        this.actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setDisplayShowHomeEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(true);
        this.actionBar.setBackgroundDrawable(getDrawable(R.color.white));

        barTitle.setText(R.string.settings_feedback);

        this.actionBar.setElevation(0);
        // Requires protocolView's parent to be a FrameLayout. The top margin is status bar height
        // plus 50 px, e.g. 72 + 50 = 122.
        FrameLayout.LayoutParams log = (FrameLayout.LayoutParams) protocolView.getLayoutParams();
        log.setMargins(0, (int) UIUtils.getStatusBarHeight(UserFeedbackActivity.this) + 50, 0, 0);

        // Starts Umeng push tracking for this screen, as SettingProtocolActivity also does.
        PushAgent.getInstance(this).onAppStart();
    }


}
