/*
 * Shows a mind test's page in a WebView with JavaScript enabled. open() copies the title and URL
 * of a MindListBean into the intent. initViews sets up the title, buttons and WebView, and
 * initData loads the URL. Back consults the WebView history before leaving.
 */
package com.evvinix.camera.magic.ui.mindtest;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvinix.camera.magic.R;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.Mind.Content.MindListBean;

/**
 * A mind test (or other H5 page) in a WebView: extras "title" and "home_url", either may be
 * missing. Back steps back in the page history first; close leaves at once.
 */
public class MindTestWebViewActivity extends BaseActivity {
    public WebView webView;
    public TextView titleView;

    /**
     * Only the title and home_url strings travel in the intent; the bean itself is not passed.
     */
    public static void open(Context context, MindListBean bean) {
        Intent intent = new Intent(context, MindTestWebViewActivity.class);
        intent.putExtra("title", bean.getTitle());
        intent.putExtra("home_url", bean.getHome_url());
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mind_web_view;
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.mind_actionbar_title);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.mind_back_img_view).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.mind_close_img_view).setOnClickListener(v -> finish());
        webView = findViewById(R.id.mind_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("home_url");
        // An empty or missing URL leaves the page blank rather than calling loadUrl.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // After following two links, back steps back twice before the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
