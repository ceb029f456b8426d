package com.pelvano.expertfavor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvano.expertfavor.activity.PayActivity;
import com.pelvano.utils.SCToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后启动它，成功(errCode 0)时广播 PAY_SUCCESS 交给 PayActivity，否则提示支付失败
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            sendBroadcast(new Intent(PayActivity.WXPayReceiver.Action));
        } else {
            SCToastUtil.showToast(this, "支付失败");
        }
        finish();
    }
}
