/*
 * Lets the user withdraw wallet money to a chosen bank or payment account. onCreate shows the
 * account passed in the intent, then fires two independent requests: one fills bankItems for the
 * account picker, the other loads walletAndPop and shows the balance. selectBank replaces bankItem
 * and redraws it through showBank. submit checks the typed amount against the loaded wallet, then
 * sends it with the current bankItem's id. The picker and submit both return early until their
 * request has answered, on an empty list or a null wallet.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.application.YiMiApplication;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.BankItem;
import com.pelvano.expertfavor.model.WalletAndPop;
import com.pelvano.expertfavor.response.BankListResponse;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.expertfavor.windows.MyBankListPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_withdraw)
public class WithdrawActivity extends BasicActivity {

    @ViewInject(R.id.total_price)
    TextView totalPrice;
    @ViewInject(R.id.total_withdraw_price)
    TextView totalWithdrawPrice;
    @ViewInject(R.id.bank_logo)
    ImageView bankLogo;
    @ViewInject(R.id.bank_name)
    TextView bankName;
    @ViewInject(R.id.bank_acount)
    TextView bankAccount;
    @ViewInject(R.id.withdraw_price)
    EditText withdrawPrice;

    /**
     * Account the withdrawal goes to; set from the intent in onCreate and replaced by the picker,
     * so it must be non-null before showBank or submit run.
     */
    private BankItem bankItem;
    /**
     * Filled by getBankList with addAll, which appends, so it only matches the server list because
     * getBankList runs once.
     */
    private List<BankItem> bankItems = new ArrayList<>();
    /**
     * Holds the loaded balance; submit compares the typed amount with its wallet field.
     */
    private WalletAndPop walletAndPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("WithdrawActivity");
        setTitleText("提现");
        // The launching intent must carry a serializable BankItem under "bankItem", because
        // showBank a few lines down reads its fields without a null check.
        bankItem = (BankItem) getIntent().getSerializableExtra("bankItem");
        ViewGroup.LayoutParams para = bankLogo.getLayoutParams();
        // Width and height take the same fraction of W, which keeps the logo square.
        para.height = (int) (W * 0.12962963f);
        para.width = (int) (W * 0.12962963f);
        bankLogo.setLayoutParams(para);
        showBank();
        // The keyboard allows digits and a decimal point; the two-decimal limit is enforced later
        // by submit's pattern.
        withdrawPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        getBankList();
        walletAndPop();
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

    /**
     * 可提现金额
     */
    private void walletAndPop(){
        CollectionHelper.getInstance().getMemberDao().walletAndOther(new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        WalletAndPopResponse response = (WalletAndPopResponse) msg.obj;
                        walletAndPop = response.result;
                        // The balance is always shown to two places. The withdrawable figure shows
                        // the full balance only when it is above 10: 25 gives "25.00", while 8.5
                        // gives "0".
                        totalPrice.setText(String.format("%.2f", walletAndPop.wallet));
                        if (walletAndPop.wallet > 10) {
                            totalWithdrawPrice.setText(String.format("%.2f", walletAndPop.wallet));
                        } else {
                            totalWithdrawPrice.setText("0");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 获取我的银行卡列表
     */
    private void getBankList(){
        CollectionHelper.getInstance().getTranDao().myBankCards(new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        BankListResponse response = (BankListResponse) msg.obj;
                        // Only what 1 is handled, so any other reply leaves the list empty and
                        // selectBank keeps returning early.
                        bankItems.addAll(response.result);
                        break;
                }
            }
        });
    }
    /**
     * Redraws logo, name and account line from whatever bankItem holds now; runs at start and
     * after each pick from the list.
     */
    private void showBank() {
        YiMiApplication.bitmapUtils.display(bankLogo, bankItem.bankLogo);
        bankName.setText(bankItem.bankName);
        // Type 1 is labelled as a bank card number, and every other type as the alternative
        // payment account.
        if (bankItem.bankType == 1) {
            bankAccount.setText("银行卡号：" + bankItem.accountNo);
        } else {
            bankAccount.setText("支付宝账号：" + bankItem.accountNo);
        }
    }

    /**
     * 选择银行卡
     * @param v
     */
    @OnClick(R.id.select_bank)
    void selectBank(View v) {
        // The picker is not opened until getBankList has answered with at least one account.
        if (bankItems.size() == 0) {
            return;
        }
        new MyBankListPW(context, v, bankItems, new MyBankListPW.CallBack() {
            @Override
            public void back(BankItem item) {
                bankItem = item;
                showBank();
            }
        });
    }

    @OnClick(R.id.submit_withdraw)
    void submit(View v) {
        // Does nothing until the wallet has loaded.
        if (walletAndPop == null) {
            return;
        }
        if (withdrawPrice.getText().toString().length() == 0) {
            SCToastUtil.showToast(context, "请输入提现金额");
        } else if (!withdrawPrice.getText().toString().matches("^[0-9]+([.]{1}[0-9]{1,2})?$")){
            SCToastUtil.showToast(context, "提现金额精确到小数点后2位");
        } else if (Double.valueOf(withdrawPrice.getText().toString()) < 10) {
            SCToastUtil.showToast(context, "提现金额不能小于10元");
        } else if (Double.valueOf(withdrawPrice.getText().toString()) > walletAndPop.wallet) {
            SCToastUtil.showToast(context, "您可提现的金额不足");
        }
        else {
            // The progress dialog shown here is dismissed in the callback before the switch,
            // whatever msg.what is.
            startProgress(this);
            CollectionHelper.getInstance().getTranDao()
                    .changeCash(withdrawPrice.getText().toString(), bankItem.id, new CallBackHandler(this){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            cancleProgress();
                            switch (msg.what) {
                                case 1:
                                    SCToastUtil.showToast(context, "申请成功，正在处理，请耐心等待 !");
                                    // Only case 1 closes the screen after the toast; any other
                                    // reply leaves the form open for another try.
                                    finish();
                                    break;
                            }
                        }
                    });
        }
    }

}
