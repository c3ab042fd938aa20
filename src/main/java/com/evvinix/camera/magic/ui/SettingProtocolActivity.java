/*
 * Shows a web document under a custom action bar, using the "url" and "title" extras from the
 * launching intent, as FirstActivity's open methods set them. initData loads the URL into the
 * bound WebView. onCreate replaces the action bar content with an inflated title view and pushes
 * the content below the status bar.
 */
package com.evvinix.camera.magic.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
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

public class SettingProtocolActivity extends BaseActivity {
    public ActionBar actionBar;
    public String title;

    @BindView(R.id.web_view)
    public WebView webView;
    @BindView(R.id.protocol_view)
    public LinearLayout protocolView;

    @Override public int getLayoutId() {
        return R.layout.activity_protocol_detail;
    }

    @Override public void initViews() {

    }

    @Override public void initData() {
        String url = getIntent().getStringExtra("url");
        // getStringExtra returns null when the intent carries no "url" extra, so every caller must
        // supply one.
        webView.loadUrl(url);
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        title = getIntent().getStringExtra("title");

        // MATCH_PARENT for width and height, so the custom title fills the bar and is
        // centred.
        ActionBar.LayoutParams titleParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with a null parent; its size comes from titleParams when it is passed to
        // setCustomView, which makes it fill the bar.
        View titleView = LayoutInflater.from(this).inflate(R.layout.mind_actionbar_layout, null);
        TextView barTitle = titleView.findViewById(R.id.mind_actionbar_title);
        ImageView back = titleView.findViewById(R.id.mind_back_img_view);
        ImageView close = titleView.findViewById(R.id.mind_close_img_view);
        // Only the back icon is active: the close icon is hidden and back simply finishes this
        // screen.
        close.setVisibility(View.GONE);

        back.setOnClickListener(view -> finish());

        this.actionBar = this.getSupportActionBar();
        this.actionBar.setCustomView(titleView, titleParams);
        // setDisplayOptions(DISPLAY_SHOW_CUSTOM) replaces every display flag with just the custom
        // one. The next three calls then switch the custom, home and title flags back on one by
        // one.
        this.actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setDisplayShowHomeEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(true);
        this.actionBar.setBackgroundDrawable(getDrawable(R.color.white));
        barTitle.setText(title);
        this.actionBar.setElevation(0);
        // The cast needs protocolView's parent to be a FrameLayout, and the view must already be
        // bound here. The top margin is status bar height plus 100 px, e.g. 72 + 100 = 172.
        FrameLayout.LayoutParams log = (FrameLayout.LayoutParams) protocolView.getLayoutParams();
        log.setMargins(0, (int) UIUtils.getStatusBarHeight(SettingProtocolActivity.this) + 100, 0, 0);
        PushAgent.getInstance(this).onAppStart();
    }


}
