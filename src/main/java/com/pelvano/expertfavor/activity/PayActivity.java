/*
 * Pays the TranOrder passed as the "tranOrder" extra by the way chosen in selectType: Alipay
 * (payWay 0, the default), WeChat (1) or wallet balance (2). payClick shows a progress dialog and
 * dispatches. The wallet path pays through the server, Alipay runs its SDK on a worker thread and
 * reports back through mHandler, and WeChat hands a server-signed request to the WeChat app, whose
 * outcome comes back as a "PAY_SUCCESS" broadcast to WXPayReceiver. Each success sets result code
 * 2 and finishes; getWallet loads the balance shown and used for the wallet check.
 */
package com.pelvano.expertfavor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.PayResult;
import com.pelvano.expertfavor.model.TranOrder;
import com.pelvano.expertfavor.model.WXPay;
import com.pelvano.expertfavor.model.WalletAndPop;
import com.pelvano.expertfavor.response.AlipayInfoResponse;
import com.pelvano.expertfavor.response.WXPayResponse;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BasicActivity {

    @ViewInject(R.id.btn_alipay)
    LinearLayout btnAliPay;
    @ViewInject(R.id.btn_wx_pay)
    LinearLayout btnWXPay;
    @ViewInject(R.id.btn_yu_pay)
    LinearLayout btnYuEPay;

    @ViewInject(R.id.tv_mine_money)
    TextView mineMoney;
    @ViewInject(R.id.tv_money)
    TextView money;

    /**
     * Created once in onCreate and used only by sendPayReq.
     */
    private IWXAPI api;//微信API

    /**
     * Registered in onCreate and unregistered in onDestroy, so the WeChat outcome is heard only
     * while this screen exists.
     */
    private WXPayReceiver payReceiver;//微信支付接收器

    private TranOrder tranOrder;
    private WalletAndPop walletAndPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        MobclickAgent.onPageStart("PayActivity");

        setTitleText("支付金额");
        // Matches the default payWay of 0.
        btnAliPay.setSelected(true);

        tranOrder = (TranOrder) getIntent().getSerializableExtra("tranOrder");

        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        payReceiver = new WXPayReceiver();
        registerReceiver(payReceiver, new IntentFilter(WXPayReceiver.Action));

        // The caller must pass the "tranOrder" extra; it is used here and by every payment path
        // without a null check.
        money.setText(tranOrder.totalMoney + "元");

        getWallet();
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

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    private void getWallet() {
        CollectionHelper.getInstance().getMemberDao().walletAndOther(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        WalletAndPopResponse response = (WalletAndPopResponse) msg.obj;
                        walletAndPop = response.result;
                        // The balance is also kept in walletAndPop for the wallet check in
                        // payClick.
                        mineMoney.setText(getString(R.string.mine_money, walletAndPop.wallet));
                        break;
                }
            }
        });
    }

    @OnClick(R.id.btn_pay)
    void payClick(View view) {
        showProgress();

        // payWay is set by selectType: 0 Alipay, 1 WeChat, 2 wallet.
        switch (payWay) {
            case 0:
                alipayFastPayTran();
                break;
            case 1:
                wxpayAppPayTran();
                break;
            case 2:
                // The balance check is local: an order of 50 against a wallet of 30 shows the
                // shortage toast and sends nothing.
                if (tranOrder.totalMoney > walletAndPop.wallet)
                    SCToastUtil.showToast(context, "余额不足，无法支付");
                else
                    walletPayTran();
                break;
        }
    }

    @OnClick({R.id.btn_alipay, R.id.btn_wx_pay, R.id.btn_yu_pay})
    void selectType(View view) {
        // Clears all three first so only the tapped one is selected after the switch.
        btnAliPay.setSelected(false);
        btnWXPay.setSelected(false);
        btnYuEPay.setSelected(false);

        switch (view.getId()) {
            case R.id.btn_alipay:
                btnAliPay.setSelected(true);
                payWay = 0;
                break;
            case R.id.btn_wx_pay:
                btnWXPay.setSelected(true);
                payWay = 1;
                break;
            case R.id.btn_yu_pay:
                btnYuEPay.setSelected(true);
                payWay = 2;
                break;
        }
    }

    private void walletPayTran() {
        CollectionHelper.getInstance().getTranDao().walletPayTran(tranOrder.tranOrderId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closes the dialog on any reply; only what == 1 sets result 2 and finishes.
                closeProgress();
                switch (msg.what) {
                    case 1:
                        SCToastUtil.showToast(context, "支付成功");
                        setResult(2);
                        finish();
                        break;
                }
            }
        });
    }

    private void wxpayAppPayTran() {
        CollectionHelper.getInstance().getTranDao().wxpayAppPayTran(tranOrder.tranOrderId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        WXPayResponse response = (WXPayResponse) msg.obj;
                        // Completion of the WeChat payment is not handled here but by
                        // WXPayReceiver.
                        payWay = 1;
                        sendPayReq(response.result);
                        break;
                    // A what == 9 reply shows a toast asking the user to pick another payment way.
                    case 9:
                        SCToastUtil.showToast(context, "余额不足，请选择其他支付方式");
                        break;
                }
            }
        });
    }

    private void sendPayReq(WXPay pay) {
        // Copies the server's prepay fields one to one into the SDK request; the server-made sign
        // is passed through, so none of the signed fields may be changed here.
        PayReq req = new PayReq();
        req.appId = pay.appid;
        req.partnerId = pay.partnerid;
        req.prepayId = pay.prepayid;
        req.nonceStr = pay.noncestr;
        req.timeStamp = pay.timestamp;
        req.packageValue = pay._package;
        req.sign = pay.sign;
        api.sendReq(req);
    }

    private void alipayFastPayTran() {
        CollectionHelper.getInstance().getTranDao().alipayFastPayTran(tranOrder.tranOrderId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        AlipayInfoResponse response = (AlipayInfoResponse) msg.obj;
                        aliPay(response.result);
                        break;
                }
            }
        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts the raw
     * result string back as what == 1.
     */
    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the activity on the main thread, so the posted result is handled where UI calls
     * are allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // "9000" closes the dialog, sets result 2 and finishes; "8000" and any other
                    // status only show a toast and keep the screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        closeProgress();
                        SCToastUtil.showToast(context, "支付成功");
                        setResult(2);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000"))
                        SCToastUtil.showToast(context, "支付结果确认中");
                    else
                        SCToastUtil.showToast(context, "支付失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Default 0 matches the Alipay button selected in onCreate.
     */
    private int payWay = 0;

    public class WXPayReceiver extends BroadcastReceiver {

        /**
         * Action the filter registered in onCreate listens for.
         */
        public static final String Action = "PAY_SUCCESS";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action counts as success; the intent's contents are not
            // read.
            PayActivity.this.setResult(2);
            finish();
        }
    }

}
