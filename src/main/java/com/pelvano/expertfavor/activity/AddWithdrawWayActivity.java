/*
 * Lets the user add a withdrawal destination: a bank card when the "withdrawWay" extra is "bank",
 * or an Alipay account for any other value. onCreate shows the matching form with the stored real
 * name. It then starts loading the system bank list into systemBanks. That list feeds the bank
 * picker and, in the Alipay case, the lookup of the entry named "支付宝". Tapping the right title
 * text validates the visible form, resolves a bank id from the list and sends the binding request.
 * The screen closes when the request succeeds.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.SystemBank;
import com.pelvano.expertfavor.response.SystemBankResponse;
import com.pelvano.expertfavor.windows.BankListPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_add_withdraw_way)
public class AddWithdrawWayActivity extends BasicActivity {

	@ViewInject(R.id.add_bank_linear)
	LinearLayout addBank;

	@ViewInject(R.id.add_alipay_linear)
	LinearLayout addAlipay;

	@ViewInject(R.id.add_real_name)
	TextView realName;

	@ViewInject(R.id.add_alipay_name)
	TextView alipayName;

	@ViewInject(R.id.add_bank_name)
	TextView bankName;

	@ViewInject(R.id.add_bank_addr)
	EditText bankAddr;

	@ViewInject(R.id.add_bank_number)
	EditText bankNumber;

	@ViewInject(R.id.add_alipay_account)
	EditText alipayAccount;

	private List<SystemBank> systemBanks = new ArrayList<SystemBank>();

	private SystemBank systemBank;

	private String withdrawWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("AddWithdrawWayActivity");
		setRightText("提交");

		withdrawWay = getIntent().getStringExtra("withdrawWay");

		// The extra must be present, because withdrawWay is dereferenced here and in every later
		// branch. The same equals test picks the path in the list callback, in validation and in
		// submission.
		if (withdrawWay.equals("bank")) {
			setTitleText("添加银行卡");
			addBank.setVisibility(View.VISIBLE);
			realName.setText(PreferenceUtil.readStringValue(context, "realName"));
		} else {
			setTitleText("添加支付宝");
			addAlipay.setVisibility(View.VISIBLE);
			alipayName.setText(PreferenceUtil.readStringValue(context, "realName"));
		}
		systemBank();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void systemBank() {
		// The list arrives later, in this handler, so the picker and Alipay submission do nothing
		// until a result with msg.what 1 has been handled. Other result codes add nothing to the
		// list.
		CollectionHelper.getInstance().getTranDao().systemBankList(new CallBackHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					SystemBankResponse systemBankResponse = (SystemBankResponse) msg.obj;
					// The result is appended to the same list that the picker and submission read.
					systemBanks.addAll(systemBankResponse.result);
					if (!withdrawWay.equals("bank")) {
						// The loop has no break, so if several entries carry the Alipay name, the
						// last one is kept and its name is shown.
						for (SystemBank bank : systemBanks) {
							if (bank.bankName.equals("支付宝")) {
								systemBank = bank;
								bankName.setText(systemBank.bankName);
							}
						}
					}
					break;

				}
			}
		});

	}

	@OnClick(R.id.add_bank_name)
	void addBankName(View v) {
		// The picker opens only after the list has loaded. It receives bankName to display the
		// choice, and onRightClick later matches that displayed text against the list.
		if (systemBanks.size() > 0) {
			new BankListPW(this, bankName, systemBanks);
		}

	}

	@Override
	protected void onRightClick(View view) {
		if (validateInput()) {
			// bankId stays 0 when no list entry's name equals the shown bank name. bankAddrStr
			// stays empty for Alipay, and the Alipay account is sent in the card-number slot.
			long bankId = 0;
			String bankNumberStr = "";
			String bankAddrStr = "";
			if (withdrawWay.equals("bank")) {
				bankAddrStr = bankAddr.getText().toString();
				bankNumberStr = bankNumber.getText().toString();
				// Matches by the displayed text rather than a stored selection; with duplicate
				// names the last match wins.
				for (SystemBank sb : systemBanks) {
					if (sb.bankName.equals(bankName.getText().toString())) {
						bankId = sb.id;
					}
				}
			} else {
				bankNumberStr = alipayAccount.getText().toString();
				// systemBank is set only after the bank list loads and contains "支付宝"; until then
				// taps do nothing.
				if (systemBank == null) {
					return;
				}
				bankId = systemBank.id;
			}
			// The progress indicator is closed in the callback before the switch, so it closes for
			// every result code; only code 1 shows the toast and finishes the screen.
			showProgress();
			CollectionHelper.getInstance().getTranDao().bindBankCard(bankId, bankNumberStr, bankAddrStr,
					new CallBackHandler(this) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							closeProgress();
							switch (msg.what) {
							case 1:
								SCToastUtil.showToast(BaseActivity.context, "添加成功 ");
								finish();
								break;
							}
						}
					});
		}
	}

	/**
	 * Checks fields in screen order and stops at the first failure, so at most one toast shows.
	 * The empty checks test length only, so text made only of spaces passes.
	 */
	private boolean validateInput() {
		if (withdrawWay.equals("bank")) { // 银行卡
			if (bankName.getText().toString().length() == 0) { // 银行名称
				SCToastUtil.showToast(this, "请选择开户银行");
				return false;
			}

			// Accepts exactly 16 or 19 digits and nothing else: "1234567890123456" passes, while
			// 17 digits, or 16 digits with a space, fail.
			if (!bankNumber.getText().toString().matches("^(\\d{16}|\\d{19})$")) { // 银行卡号
				SCToastUtil.showToast(this, "请输入19位银行借记卡卡号或者16位信用卡卡号");
				return false;
			}

			if (bankAddr.getText().toString().length() == 0) { // 银行地址
				SCToastUtil.showToast(this, "请输入开户网点");
				return false;
			}

		} else { // 支付宝
			if (alipayAccount.getText().toString().length() == 0) { // 支付宝账户
				SCToastUtil.showToast(this, "请输入支付宝账号");
				return false;
			}
		}
		return true;
	}

}
