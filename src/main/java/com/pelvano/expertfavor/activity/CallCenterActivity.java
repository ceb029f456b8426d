/*
 * Shows the support hotline and, when the number is tapped, opens the dialer with it. The number
 * is read from the text view at click time, so whatever text the layout puts there is exactly what
 * gets dialed.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;

/**
 * 呼叫中心：客服热线，点击拨号
 */
@ContentView(R.layout.activity_call_center)
public class CallCenterActivity extends BasicActivity {

    @ViewInject(R.id.tv_phone)
    TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("CallCenterActivity");
        setTitleText("呼叫中心");
    }

    /**
     * Bound by xUtils injection to the same text view that shows the number, so that view is both
     * the display and the trigger.
     */
    @OnClick(R.id.tv_phone)
    void call(View view) {
        // 只打开拨号盘，由用户确认拨出
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneText.getText())));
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
