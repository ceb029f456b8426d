// Stand-in for Umeng social (com.umeng.socialize): UMWXHandler, the WeChat (or, set to circle, WeChat
// Moments) handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /**
     * Ignored here; in the real SDK this points the handler at WeChat Moments.
     */
    public void setToCircle(boolean toCircle) {
    }
}
