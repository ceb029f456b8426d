/*
 * A password-recovery screen. The user first enters a phone number and requests an SMS code
 * through the countdown button. They then submit the phone number, the code and a new password. On
 * success the screen returns the phone number and new password to its caller and closes. Both
 * steps run the same phone checks, and only the final step checks the code and password.
 */
package com.pelvano.expertfavor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.views.TimeButton;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.ac_find_password)
public class FindPasswordActivity extends BasicActivity {

	@ViewInject(R.id.register_name)
	EditText registerName;

	@ViewInject(R.id.register_code)
	EditText registerCode;

	@ViewInject(R.id.register_password)
	EditText registerPassword;

	@ViewInject(R.id.phone_code)
	TimeButton phoneCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("FindPasswordActivity");
		setTitleText("密码找回");
		phoneCode.onCreate(savedInstanceState);
		// The countdown runs for 60 * 1000 = 60000 ms. The button shows the before-text until a
		// code has been sent.
		phoneCode.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLength(60 * 1000);
		phoneCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These are the same two phone checks as in validateInput. The pattern ^1\d{10}$
				// accepts exactly 11 digits starting with 1, so "13800000000" passes, while a
				// 10-digit number or one starting with 2 gets the format toast and no request.
				if (registerName.getText().toString().length() == 0)
					SCToastUtil.showToast(context, "请填写手机号");
				else if (!registerName.getText().toString().matches("^1\\d{10}$"))
					SCToastUtil.showToast(context, "手机号格式错误");
				else
					getCode();
			}
		});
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

	private void getCode() {
		// The progress shown here is dismissed in every outcome, because the handler calls
		// cancleProgress before it looks at msg.what.
		startProgress(this);
		CollectionHelper.getInstance().getLoginDao().findPassCaptcha(registerName.getText().toString(),
				new CallBackHandler(this) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						cancleProgress();
						switch (msg.what) {
						case 1:
							SCToastUtil.showToast(context, "短信发送成功，请注意查看信息！");
							// The timer must be initialized before its task is scheduled. The
							// label is set at once to the remaining seconds, e.g. 60000 / 1000 =
							// 60 followed by the after-text. The task then starts immediately and
							// repeats every 1000 ms. Disabling the button stops repeated requests
							// during the countdown.
							phoneCode.initTimer();
							phoneCode.setText(phoneCode.time / 1000 + phoneCode.textafter);
							phoneCode.setEnabled(false);
							phoneCode.timer.schedule(phoneCode.timerTask, 0, 1000);
							break;

						default:
							break;
						}
					}

				});
	}

	@OnClick({ R.id.register_name_clean, R.id.register_password_clean })
	void cleanClick(View view) {
		switch (view.getId()) {
		case R.id.register_name_clean:
			registerName.setText("");
			registerName.requestFocus();
			// The manager is kept in the field so that register can hide the keyboard later. The
			// field stays null until one of the clear buttons is tapped.
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(registerName, InputMethodManager.SHOW_FORCED);
			break;

		case R.id.register_password_clean:
			registerPassword.setText("");
			registerPassword.requestFocus();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(registerPassword, InputMethodManager.SHOW_FORCED);
			break;
		default:
			break;

		}
	}

	private InputMethodManager imm;

	/**
	 * The checks run in order, and only the first failure shows a toast. The code and the password
	 * each need at least 6 characters. The code's characters are not checked to be digits.
	 */
	private boolean validateInput() {
		if (registerName.getText().toString().length() == 0)
			SCToastUtil.showToast(context, "请填写手机号");
		else if (!registerName.getText().toString().matches("^1\\d{10}$"))
			SCToastUtil.showToast(context, "手机号格式错误");
		else if (registerCode.getText().toString().length() == 0)
			SCToastUtil.showToast(this, "请填写验证码");
		else if (registerCode.getText().toString().length() < 6)
			SCToastUtil.showToast(this, "验证码为6位数字，请填写完整");
		else if (registerPassword.getText().toString().length() == 0)
			SCToastUtil.showToast(this, "请填写密码");
		else if (registerPassword.getText().toString().length() < 6)
			SCToastUtil.showToast(this, "密码不能少于6位");
		else
			return true;
		return false;
	}

	@OnClick(R.id.register_button)
	void register(View view) {
		if (imm != null) {
			imm.hideSoftInputFromWindow(registerName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(registerPassword.getWindowToken(), 0);
		}
		if (validateInput()) {
			CollectionHelper.getInstance().getLoginDao().findPassWord(registerName.getText().toString(),
					registerPassword.getText().toString(), registerCode.getText().toString(),
					new CallBackHandler(this) {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							cancleProgress();
							switch (msg.what) {
							case 1:
								// Result code 1, with userName and password extras, hands the new
								// credentials back to the caller that started this screen.
								Intent intent=new Intent();
								intent.putExtra("userName", registerName.getText().toString());
								intent.putExtra("password", registerPassword.getText().toString());
							setResult(1, intent);
								finish();
								break;

							default:
								break;
							}
						}

					}

			);

		}

	}

}
