// Stand-in for WeChat pay (com.tencent.mm.sdk): IWXAPI, billing that answers unpaid. sendReq(PayReq) does
// not reach WeChat: like WeChat, it opens the app's <package>.wxapi.WXPayEntryActivity with the answer, errCode -2
// (cancelled) unless a test called WXAPIFactory.setTestPaid(true) (then 0); that screen reads it with handleIntent.
// A paid answer first posts WeChat's payment notice (prepay_id, result_code=SUCCESS) to the notify_url that the
// merchant's backend gave with the order (here in the request's package field, "Sign=WXPay&notify_url=..."),
// as WeChat's server would.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class IWXAPI {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) return false;
        if (WXAPIFactory.paid) {
            notice((PayReq) req);
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, req.getType())
                .putExtra(EXTRA_ERR_CODE, WXAPIFactory.paid ? 0 : -2)
                .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only payment answers are recognised here; WeChat's handleIntent also reads other
        // response types.
        if (intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        handler.onResp(resp);
        return true;
    }

    private static void notice(final PayReq req) {
        final String url = req.packageValue.substring(req.packageValue.indexOf("notify_url=") + "notify_url=".length());
        Thread post = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    try (OutputStream out = http.getOutputStream()) {
                        out.write(("prepay_id=" + URLEncoder.encode(req.prepayId, "UTF-8") + "&result_code=SUCCESS")
                                .getBytes("UTF-8"));
                    }
                    http.getResponseCode();
                    http.disconnect();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        post.start();
        try {
            post.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
