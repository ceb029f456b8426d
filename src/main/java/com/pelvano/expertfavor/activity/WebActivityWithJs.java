package com.pelvano.expertfavor.activity;

import android.os.Bundle;

/**
 * 允许运行 JavaScript 的网页（广告、礼包、关于我们），extras 为 webUrl 与 webTitle
 */
public class WebActivityWithJs extends WebActivity {

    /**
     * Uses the same extras and URL rewriting as WebActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面在 onCreate 返回后才开始加载，此时打开仍然生效
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
