/*
 * Opens a page in an in-app WebView. The address comes from the first of three extras that is
 * present and the title from webTitle or else title, and placeholder site addresses are rewritten
 * onto the configured server before loading.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.config.PGlobalConfig;

/**
 * 网页
 * 入口传入的键名不同：webUrl/webTitle（消息、广告）、shopUrl/title（聊天中的链接）、EXTRA_URL/title（注册协议）
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BasicActivity {

    @ViewInject(R.id.web_view)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        Intent intent = getIntent();
        // The order is webUrl, then shopUrl, then EXTRA_URL; the first non-null one is used, even
        // if it is empty.
        String url = intent.getStringExtra("webUrl");
        if (url == null) url = intent.getStringExtra("shopUrl");
        // If none of the three extras is present, url stays null and the replaceFirst call below
        // throws.
        if (url == null) url = intent.getStringExtra("EXTRA_URL");
        // webTitle wins over title when both are set.
        String title = intent.getStringExtra("webTitle");
        setTitleText(title != null ? title : intent.getStringExtra("title"));
        // 页内链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        // 站点页面的占位地址（www.*.example）指向配置的服务器，页面在其 files/ 下
        webView.loadUrl(url.replaceFirst("^https?://www\\.[\\w-]+\\.example/", PGlobalConfig.SERVER_API + "files/"));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
