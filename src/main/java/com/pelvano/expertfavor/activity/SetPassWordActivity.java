/*
 * Final step of phone registration. The screen opens with a phone number in EXTRA_TEL, starts the
 * resend countdown at once, shows the masked number and lets the user ask for a new SMS code.
 * Saving checks the code and password and calls register. Each later step starts from the previous
 * callback: a successful register leads to login, and login leads to the member-info fetch. The
 * login callback writes the user id and session id to preferences, which the background task later
 * reads to sign in to the XMPP chat server, before the screen hands off to FirstSetInfoActivity.
 */
package com.pelvano.expertfavor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.listener.MessageInterceptor;
import com.pelvano.expertfavor.listener.MessageListener;
import com.pelvano.expertfavor.listener.PresenceListener;
import com.pelvano.expertfavor.model.LoginInfo;
import com.pelvano.expertfavor.response.LoginResponse;
import com.pelvano.expertfavor.response.MemberInfoResponse;
import com.pelvano.expertfavor.views.TimeButton;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

@ContentView(R.layout.activity_set_pass_word)
public class SetPassWordActivity extends BasicActivity {

	/**
	 * Intent extra key for the phone number; onCreate needs it present, because it is used for the
	 * mask and the format checks.
	 */
	public static final String EXTRA_TEL = "EXTRA_TEL";

	@ViewInject(R.id.phone_code)
	TimeButton phoneCode;

	@ViewInject(R.id.et_code)
	EditText registerCode;

	@ViewInject(R.id.et_pass)
	EditText registerPassword;

	@ViewInject(R.id.tv_tip)
	TextView tip;

	@ViewInject(R.id.et_invitation_code)
	EditText invitationCode;

	@ViewInject(R.id.btn_save)
	TextView btnSave;

	private String telNum = "";
	private TelephonyManager tm;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("SetPassWordActivity");
		tm = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setTitleText("设置登录密码");
		telNum = getIntent().getStringExtra(EXTRA_TEL);

		phoneCode.onCreate(savedInstanceState);
		// 3 * 60 * 1000 = 180000 ms, so there is a three-minute countdown before the button offers
		// a new code.
		phoneCode.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
				.setLength(3 * 60 * 1000);
		phoneCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (telNum.length() == 0) {
					SCToastUtil.showToast(context, "请填写手机号");
				} else {
					// Accepts exactly 11 digits starting with 1: 13812345678 passes, while
					// 23812345678 and 1381234567 fail.
					if (!telNum.matches("^1\\d{10}$")) {
						SCToastUtil.showToast(context, "手机号格式错误");
					} else {
						getCode();// 请求服务器发个短信
					}
				}
			}
		});

		// Starts the countdown without a click, because the tip below states that a code was
		// already sent. The button stays disabled, and the task is scheduled with no delay and a
		// 1000 ms period, so it ticks once per second from now.
		phoneCode.initTimer();
		phoneCode.setText(phoneCode.time / 1000 + phoneCode.textafter);
		phoneCode.setEnabled(false);
		phoneCode.timer.schedule(phoneCode.timerTask, 0, 1000);

		// Masks characters 3 to 6, so 13812345678 becomes 138****5678. telNum must be non-null and
		// at least three characters long: StringBuilder.replace throws when start passes the
		// length, while an end past the length is clamped.
		StringBuilder sb = new StringBuilder(telNum);
		tip.setText("验证短信已发送到" + sb.replace(3, 7, "****"));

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
		startProgress(this);
		// Only what == 1 gets a message; any other result just dismisses the progress indicator.
		CollectionHelper.getInstance().getLoginDao()
				.registCaptcha(telNum, new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						cancleProgress();
						switch (msg.what) {
						case 1:
							SCToastUtil.showToast(context, "短信发送成功，请注意查看信息！");
							break;
						}
					}
				});
	}

	/**
	 * 验证
	 * 
	 * @return
	 */
	private boolean validateInput() {
		// Empty checks come before length checks so that each case gets its own message. Both
		// fields enforce only a six-character minimum, so longer codes and passwords pass.
		if (registerCode.getText().toString().length() == 0) {
			SCToastUtil.showToast(this, "请填写验证码");
			return false;
		}
		if (registerCode.getText().toString().length() < 6) {
			SCToastUtil.showToast(this, "验证码为6位数字，请填写完整");
			return false;
		}
		if (registerPassword.getText().toString().length() == 0) {
			SCToastUtil.showToast(this, "请填写密码");
			return false;
		}

		if (registerPassword.getText().toString().length() < 6) {
			SCToastUtil.showToast(this, "密码不能少于6位");
			return false;
		}
		return true;
	}

	@OnClick(R.id.btn_save)
	void register(View v) {
		// 让键盘隐藏
		if (imm != null) {
			imm.hideSoftInputFromWindow(registerCode.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(registerPassword.getWindowToken(), 0);
		}
		if (validateInput()) {
			CollectionHelper
					.getInstance()
					.getLoginDao()
					.register(
							telNum,
							registerPassword.getText().toString(),
							registerCode.getText().toString(),
							invitationCode.getText().toString(),
							new CallBackHandler(this) {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									cancleProgress();
									switch (msg.what) {
									// A successful registration signs in at once with the same
									// phone number and the password still in the field.
									case 1:
										login(telNum, registerPassword
												.getText().toString());
										break;
									}
								}
							});
		}

	}

	/**
	 * 登录
	 * 
	 * @param userName
	 * @param password
	 */
	private void login(final String userName, final String password) {

		// Device and app details are gathered before the progress indicator shows, and are sent
		// along with the credentials.
		String deviceSysVersion = Build.VERSION.RELEASE;
		String deviceCode = tm.getDeviceId();
		String appVersion = getAppVersionName();
		String channelId = PreferenceUtil.readStringValue(context, "channelId");
		// On success the progress stays open and memberMyInfo's callback closes it; here only the
		// default branch closes it.
		showProgress();
		CollectionHelper
				.getInstance()
				.getLoginDao()
				.login(userName, password, "android", deviceSysVersion,
						deviceCode, channelId, 2, appVersion,
						new CallBackHandler(this) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:

									LoginResponse res = ((LoginResponse) msg.obj);
									LoginInfo loginInfo = res.result;
									PreferenceUtil.saveStringValue(context,
											"username", userName);
									// The password preference is overwritten with an empty string
									// rather than the entered password.
									PreferenceUtil.saveStringValue(context,
											"password", "");
									PreferenceUtil.saveLongValue(context,
											"userId", loginInfo.id);

									PreferenceUtil.saveStringValue(context,
											"sessionId", loginInfo.sessionId);
									PreferenceUtil.saveIntValue(context,
											"isLogin", 1);
									// The chat address joins the numeric user id to the configured
									// host: id 42 gives "42@" followed by SERVER_HOST.
									PreferenceUtil.saveStringValue(
											context,
											"userJid",
											(loginInfo.id + "@" + PGlobalConfig.SERVER_HOST));
									PreferenceUtil.saveStringValue(context,
											"loginType", userName);
									// Also copied into the inherited userId and sessionId fields.
									// The preferences must be written before memberMyInfo runs,
									// because UpdateTextTask later reads the id and session back
									// from them.
									userId = loginInfo.id;
									sessionId = loginInfo.sessionId;
									memberMyInfo();
									break;
								default:
									closeProgress();
									break;
								}

							}
						});

	}

	/**
	 * 版本号
	 */
	private String getAppVersionName() {
		// Returns an empty string when the package lookup throws or the version name is null or
		// empty, so the caller never gets null.
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.pelvano.expertfavor", 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	
	/**
	 * 用户信息
	 */
	private void memberMyInfo() {
		CollectionHelper.getInstance().getMemberDao()
				.myInfo(new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Closes the progress opened in login, whatever the result.
						closeProgress();
						switch (msg.what) {
						case 1:
							MemberInfoResponse response = (MemberInfoResponse) msg.obj;
							MineInfoDb.getInstance(context).saveMemberInfo(
									response.result);
							UserMemberDb.getInstance(context).saveMemberInfo(
									response.result);
							// Three broadcasts tell receivers registered for these action names to
							// refresh once the new account's data is stored.
							sendBroadcast(new Intent("updateFriendList")); // 更新好友列表
							sendBroadcast(new Intent(
									"updateNearbyList")); // 更新附近列表
							sendBroadcast(new Intent("systemMsg"));
							// The chat setup runs in the background and is not awaited; the
							// activity moves on to FirstSetInfoActivity and finishes at once.
							UpdateTextTask updateTextTask = new UpdateTextTask(
									context);
							updateTextTask.execute();
							startActivity(new Intent(context,
									FirstSetInfoActivity.class));
							finish();
							break;
						}
					}
				});
	}

	/**
	 * 后台初始化消息监听器并登录聊天服务器
	 */
	class UpdateTextTask extends AsyncTask<Void, Void, Void> {
		private Context context;

		UpdateTextTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Calls the outer activity's method, so its preference reads use the activity's own
			// context, not this task's field.
			initInterceptorAndListener();
			return null;
		}

	}

	/**
	 * 初始化 消息监听器
	 */
	private void initInterceptorAndListener() {
		// Listeners are added and login attempted only when the singleton's connection field is
		// null on entry and getConnection() returns non-null; otherwise nothing happens.
		if (XmppConnection.getInstance().connection == null) {
			if (XmppConnection.getInstance().getConnection() != null) {
				// One interceptor and two listeners each filter on Packet.class, so each one sees
				// every packet type.
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketInterceptor(new MessageInterceptor(),
								new PacketTypeFilter(Packet.class));
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketListener(new MessageListener(),
								new PacketTypeFilter(Packet.class));
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketListener(new PresenceListener(),
								new PacketTypeFilter(Packet.class));
				// Signs in with the numeric user id as the user name and the session id as the
				// password, both read back from what login stored.
				XmppConnection
						.getInstance()
						.login("" + PreferenceUtil.readLongValue(context, "userId"),
								PreferenceUtil.readStringValue(context, "sessionId"),
								context);
			}
		}
	}

}
