/*
 * Settings screen backed by the server. It loads the push setting when created and sends each
 * toggle change straight back. It also offers a password change and logout. With mode 0 from the
 * launching Intent it is the full settings centre; any other mode shows push settings only, by
 * hiding the password row and the logout button. Logout clears the stored user id and session,
 * closes the chat connection and returns to LoginActivity, but only after the server reports
 * success.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.SettingInfo;
import com.pelvano.expertfavor.response.SettingInfoResponse;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BasicActivity {

	@ViewInject(R.id.layout_modify_pass)
	RelativeLayout layout_modify_pass;

	@ViewInject(R.id.btn_anonymity)
	ToggleButton btnNotify;

	@ViewInject(R.id.btn_login_out)
	TextView btnLoginOut;

	private SettingInfo settingInfo;
	/**
	 * The server flag is inverse to the toggle: checked maps to 0 and unchecked to 1.
	 */
	private Integer isReceivePushMsg = 1;

	private int mode = 0;// 0 设置中心 1推送设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mode = getIntent().getIntExtra("mode", 0);
		if (mode == 0) {
			setTitleText("设置中心");
		} else {
			setTitleText("推送设置");
			layout_modify_pass.setVisibility(View.GONE);
			btnLoginOut.setVisibility(View.GONE);
		}

		MobclickAgent.onPageStart("SettingActivity");
		// The listener is registered before getSettingInfo. So when the loaded value changes the
		// checked state, setChecked fires this listener, and modifySetting sends back the value
		// just loaded.
		btnNotify
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isReceivePushMsg = 0;
						} else {
							isReceivePushMsg = 1;
						}
						modifySetting();

					}
				});
		getSettingInfo();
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

	private void getSettingInfo() {
		CollectionHelper.getInstance().getMemberDao()
				.userSettingInfo(new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							SettingInfoResponse response = (SettingInfoResponse) msg.obj;
							settingInfo = response.result;
							// A server value of 0 checks the toggle; 1 leaves it unchecked.
							isReceivePushMsg = settingInfo.isReceivePushMsg;
							btnNotify.setChecked(isReceivePushMsg == 0);
							break;
						}
					}
				});
	}

	private void modifySetting() {
		CollectionHelper.getInstance().getMemberDao()
				.modifyUserSetting(isReceivePushMsg, new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							// The local copy is written only after the server accepts the change;
							// a failed request leaves the previously stored value.
							PreferenceUtil.saveIntValue(context,
									"isReceivePushMsg",
									isReceivePushMsg);
							break;
						}
					}
				});
	}

	@OnClick({ R.id.layout_modify_pass, R.id.btn_login_out })
	void click(View view) {
		switch (view.getId()) {
		case R.id.layout_modify_pass:
			startActivity(new Intent(context, ModifyPassWordActivity.class));
			break;
		case R.id.btn_login_out:
			loginOut();
			break;
		}
	}

	private void loginOut() {
		showProgress();
		CollectionHelper.getInstance().getLoginDao()
				.loginOut(new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The progress closes whatever the result; on failure the user stays on
						// this screen, still signed in.
						closeProgress();
						switch (msg.what) {
						case 1:
							// The user id and session are cleared before the chat connection
							// closes and the login screen opens.
							PreferenceUtil.saveLongValue(context, "userId",
									0L);
							PreferenceUtil.saveStringValue(context, "sessionId",
									"");
							XmppConnection.getInstance().closeConnection();
							startActivity(new Intent(context,
									LoginActivity.class));
							// Finishing takes this screen off the back stack, so Back does not
							// return to settings after logout.
							finish();
							break;
						}
					}
				});
	}
}
