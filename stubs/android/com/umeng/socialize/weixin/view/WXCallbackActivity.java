// Stand-in for Umeng social (com.umeng.socialize): WXCallbackActivity, the screen WeChat calls back into
// after a share or sign-in; nothing calls back here, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
