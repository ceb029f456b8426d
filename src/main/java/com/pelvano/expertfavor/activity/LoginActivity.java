/*
 * Runs the login screen: a phone number and password login, plus a quick login through the QQ or
 * WEIXIN social platforms. Both paths send device details to the login DAO, save the returned id
 * and session to preferences and to the userId and sessionId fields, then call memberMyInfo. That
 * call stores the member profile, sends refresh broadcasts, starts a background XMPP login and
 * closes the screen. A single progress dialog is shown when a request starts and closed when it
 * ends or fails. onActivityResult reuses the same login path when the password-recovery screen
 * returns credentials.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.pelvano.activity.BaseActivity;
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
import com.pelvano.expertfavor.views.CustomProgressDialog;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;

import java.util.Map;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * 登录
 */
@ContentView(R.layout.ac_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.login_name)
    EditText loginName;// 号码

    @ViewInject(R.id.login_password)
    EditText loginPassword;// 密码

    private InputMethodManager imm;// 软键盘操作类

    /**
     * Only one dialog is held at a time; showProgress cancels the old one before it replaces it.
     */
    private CustomProgressDialog progressDialog;

    private TelephonyManager tm;

    /**
     * Shared by quickLogin, for authorisation, and getUserInfo, for the profile lookup, so both
     * calls act on the same platform session.
     */
    private UMSocialService mLoginService = UMServiceFactory.getUMSocialService("com.umeng.login");

    /**
     * Stays 0 until a quick-login button is pressed; quickLogin then sets 2 for QQ or 1 for
     * WEIXIN, and unionLogin sends it to loginByUnion.
     */
    private int unionType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();

        // Fills the fields with the values the last successful login stored; both are empty on a
        // first run.
        loginName.setText(PreferenceUtil.readStringValue(context, "username"));
        loginPassword.setText(PreferenceUtil.readStringValue(context, "password"));
        tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Each new login screen marks the user as logged out; only a successful login or
        // unionLogin sets this back to 1.
        PreferenceUtil.saveIntValue(context, "isLogin", 0);

        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // The QQ and WEIXIN handlers must be added to the social SDK before quickLogin calls
        // doOauthVerify for those platforms.
        qqSsoHandler.addToSocialSDK();

        // 微信登录
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * 验证输入
     */
    private boolean validateInput() {
        boolean flag = true;
        // Only the first failed check shows a toast. The pattern needs exactly 11 digits starting
        // with 1: "13800000000" passes, while "1380000000" (10 digits) and "23800000000" both
        // fail.
        if (loginName.getText().toString().length() == 0) {
            flag = false;
            SCToastUtil.showToast(this, "请输入手机号");
        } else if (!loginName.getText().toString().matches("^1\\d{10}$")) {
            flag = false;
            SCToastUtil.showToast(this, "手机号错误");
        } else if (loginPassword.getText().toString().length() == 0) {
            flag = false;
            SCToastUtil.showToast(this, "请输入密码");
        }
        return flag;
    }

    @OnClick({R.id.login,R.id.forget,R.id.regist})
    void btnClick(View view){
        switch (view.getId()) {
            case R.id.login:
                // The keyboard is hidden before validation, so toasts and the progress dialog are
                // not covered by it.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(loginName.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
                }
                if (validateInput()) {
                    login(loginName.getText().toString(), loginPassword.getText().toString());
                }
                break;
            case R.id.forget:
                Intent intent = new Intent(context,FindPasswordActivity.class);
                // onActivityResult checks the result code, not this request code; a result of 1
                // with userName and password extras logs in straight away.
                startActivityForResult(intent, 1);
                break;
            case R.id.regist:
                Intent registIntent = new Intent(context, RegisterActivity.class);
                startActivity(registIntent);
                // Registering closes the login screen instead of keeping it on the back stack.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登录模块
     */
    private void login(final String userName, final String password) {
        // The same device fields (OS release, device id, version name that may be "", stored
        // channel id) are sent by unionLogin, so both server calls get matching device data.
        String deviceSysVersion = Build.VERSION.RELEASE;
        String deviceCode = tm.getDeviceId();
        String appVersion = getAppVersionName();
        String channelId = PreferenceUtil.readStringValue(context, "channelId");
        // The dialog stays up through this request and the memberMyInfo call that follows. It
        // closes in the default branch below or in memberMyInfo's callback.
        showProgress();
        CollectionHelper.getInstance().getLoginDao()
                .login(userName, password, "android", deviceSysVersion, deviceCode, channelId, 2, appVersion, new CallBackHandler(this) {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            // A what of 1 means success; any other value closes the dialog and
                            // leaves the screen open with no toast here.
                            case 1:
                                LoginResponse res = (LoginResponse) msg.obj;
                                LoginInfo loginInfo = res.result;
                                // 保存登录信息
                                PreferenceUtil.saveStringValue(context, "username", userName);
                                // The stored password is set to "", so after a restart onCreate
                                // fills only the phone number and leaves the password empty.
                                PreferenceUtil.saveStringValue(context, "password", "");
                                PreferenceUtil.saveLongValue(context, "userId", loginInfo.id);
                                PreferenceUtil.saveStringValue(context, "sessionId", loginInfo.sessionId);
                                PreferenceUtil.saveIntValue(context, "isLogin", 1);
                                // The JID joins the numeric id and the server host, for example id
                                // 42 gives "42@" followed by PGlobalConfig.SERVER_HOST.
                                PreferenceUtil.saveStringValue(context, "userJid", loginInfo.id + "@" + PGlobalConfig.SERVER_HOST);
                                // loginType holds the phone number for this path; quickLogin
                                // stores a text label here instead.
                                PreferenceUtil.saveStringValue(context, "loginType", userName);
                                // These fields must be set before memberMyInfo starts
                                // UpdateTextTask, because initInterceptorAndListener uses them for
                                // the XMPP login.
                                userId = loginInfo.id;
                                sessionId = loginInfo.sessionId;
                                // The coordinate upload is not waited on; only memberMyInfo's
                                // result decides whether the screen closes.
                                upLocation();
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
     * Sends the longitude and latitude strings stored in preferences; the callback adds nothing to
     * the base handling, so the result is ignored.
     */
    private void upLocation() {
        CollectionHelper.getInstance().getManagerDao()
                .upCoordinate(PreferenceUtil.readStringValue(context, "longitude"), PreferenceUtil.readStringValue(context, "latitude"), new CallBackHandler(context) {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }

                });
    }

    /**
     * 获取用户信息
     */
    private void memberMyInfo() {
        // Its callback closes the progress dialog whatever the result. On success it saves the
        // profile to both databases, sends the three list-refresh broadcasts, starts the XMPP
        // setup task and finishes with a flip animation; on any other result the screen stays
        // open.
        CollectionHelper.getInstance().getMemberDao().myInfo(new CallBackHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        MemberInfoResponse response = (MemberInfoResponse) msg.obj;
                        MineInfoDb.getInstance(context).saveMemberInfo(response.result);
                        UserMemberDb.getInstance(context).saveMemberInfo(response.result);
                        sendBroadcast(new Intent("updateFriendList"));
                        sendBroadcast(new Intent("updateNearbyList"));
                        sendBroadcast(new Intent("systemMsg"));
                        UpdateTextTask task = new UpdateTextTask(context);
                        task.execute();
                        LoginActivity.this.finish();
                        LoginActivity.this.overridePendingTransition(R.anim.flip_horizontal_in, R.anim.flip_horizontal_out);
                        break;
                }
            }
        });
    }

    /**
     * Runs initInterceptorAndListener in doInBackground, so the XMPP connection and login happen
     * off the main thread.
     */
    class UpdateTextTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        UpdateTextTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // 初始化拦截器,监听器
            initInterceptorAndListener();
            return null;
        }

    }

    /**
     * 初始化拦截器和监听器
     */
    private void initInterceptorAndListener() {
        // Setup happens only while the singleton's connection field is null and getConnection()
        // returns non-null. The PacketTypeFilter on Packet.class matches every packet, so the
        // interceptor and both listeners see all traffic. They are added before login so packets
        // that arrive just after login are already handled.
        if (XmppConnection.getInstance().connection == null) {
            if (XmppConnection.getInstance().getConnection() != null) {
                // 设置拦截器和监听器
                XmppConnection.getInstance().getConnection().addPacketInterceptor(new MessageInterceptor(), new PacketTypeFilter(Packet.class));
                XmppConnection.getInstance().getConnection().addPacketListener(new MessageListener(), new PacketTypeFilter(Packet.class));
                XmppConnection.getInstance().getConnection().addPacketListener(new PresenceListener(), new PacketTypeFilter(Packet.class));

                // 登录
                XmppConnection.getInstance().login(userId + "", sessionId, context);
            }
        }
    }

    /**
     * Reads versionName for the app package. It returns "" if the name is empty or null, or if the
     * lookup throws, because versionName starts as "".
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.pelvano.expertfavor", 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @OnClick({R.id.login_name_clean,R.id.login_password_clean})
    void cleanClick(View view){
        // Each clear button empties its field, moves focus there and forces the soft keyboard open
        // so the user can type again.
        switch (view.getId()) {
            case R.id.login_name_clean:
                loginName.setText("");
                loginName.requestFocus();
                imm.showSoftInput(loginName, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.login_password_clean:
                loginPassword.setText("");
                loginPassword.requestFocus();
                imm.showSoftInput(loginPassword, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    @OnClick({R.id.qq_login,R.id.wx_login})
    void quickLogin(View view){
        SHARE_MEDIA platform = null;
        switch (view.getId()) {
            case R.id.qq_login:
                platform = SHARE_MEDIA.QQ;
                // The label is stored before authorisation starts, so it stays saved even if
                // authorisation fails or is cancelled.
                PreferenceUtil.saveStringValue(context, "loginType", "QQ登录，无法修改密码");
                unionType = 2;
                break;
            case R.id.wx_login:
                platform = SHARE_MEDIA.WEIXIN;
                PreferenceUtil.saveStringValue(context, "loginType", "微信登录，无法修改密码");
                unionType = 1;
                break;
        }
        // A completed authorisation counts only if its Bundle has a non-empty "uid", which is then
        // passed to getUserInfo; the other callbacks only show a toast.
        mLoginService.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                SCToastUtil.showToast(context, "授权开始");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                SCToastUtil.showToast(context, "授权错误");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    getUserInfo(platform, uid);
                } else {
                    SCToastUtil.showToast(context, "授权失败...");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                SCToastUtil.showToast(context, "授权取消");
            }

        });
    }

    /**
     * Any status other than 200 closes the dialog that onStart opened and shows a toast. With 200,
     * the profile map is turned into the fields that unionLogin sends.
     */
    private void getUserInfo(final SHARE_MEDIA platform, final String uid) {
        mLoginService.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {
                showProgress();
                SCToastUtil.showToast(context, "授权成功，正在登录...");
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (status == 200) {
                    String nickName = "";
                    String unionImage = "";
                    int unionSex = 0;
                    String openId = "";
                    String unionId = "";
                    if ("QQ".equals(platform.name())) {
                        nickName = (String) info.get("screen_name");
                        unionImage = (String) info.get("profile_image_url");
                        String sex = (String) info.get("gender");
                        // The gender string "女" maps to 0 and any other value maps to 1.
                        if (sex.equals("女")) {
                            unionSex = 0;
                        } else {
                            unionSex = 1;
                        }

                        // QQ gives no separate union id here, so the uid fills both openId and
                        // unionId.
                        openId = uid;
                        unionId = uid;
                    } else if ("WEIXIN".equals(platform.name())) {
                        nickName = (String) info.get("nickname");
                        unionImage = (String) info.get("headimgurl");
                        // WEIXIN sex 2 maps to 0 and any other value maps to 1, for example 1
                        // gives 1, so 0 has the same meaning as in the QQ branch.
                        unionSex = (Integer) info.get("sex") == 2 ? 0 : 1;
                        openId = uid;
                        unionId = (String) info.get("unionid");
                    }

                    unionLogin(openId, unionId, nickName, unionImage, unionSex);
                } else {
                    closeProgress();
                    SCToastUtil.showToast(context, "获取用户信息失败");
                }
            }
        });
    }

    /**
     * Works like login but sends the social profile and unionType. On success it saves empty
     * username and password, does not upload a location, and goes straight to memberMyInfo.
     */
    private void unionLogin(final String openId, final String unionId, final String unionNick, final String unionImage, final int unionSex) {
        String deviceSysVersion = Build.VERSION.RELEASE;
        String deviceCode = tm.getDeviceId();
        String appVersion = getAppVersionName();
        String channelId = PreferenceUtil.readStringValue(context, "channelId");

        CollectionHelper.getInstance().getLoginDao()
                .loginByUnion(openId, unionId, unionNick, unionImage, unionSex, unionType, "android", deviceSysVersion, deviceCode, channelId, 2, appVersion, new CallBackHandler(this) {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The dialog is cancelled before any result is checked; the default branch
                        // also calls closeProgress.
                        cancleProgress();
                        switch (msg.what) {
                            case 1:
                                LoginResponse res = (LoginResponse) msg.obj;
                                LoginInfo loginInfo = res.result;
                                userId = loginInfo.id;
                                sessionId = loginInfo.sessionId;
                                // 保存登录信息
                                PreferenceUtil.saveStringValue(context, "username", "");
                                PreferenceUtil.saveStringValue(context, "password", "");
                                PreferenceUtil.saveLongValue(context, "userId", loginInfo.id);
                                PreferenceUtil.saveStringValue(context, "sessionId", loginInfo.sessionId);
                                PreferenceUtil.saveIntValue(context, "isLogin", 1);
                                PreferenceUtil.saveStringValue(context, "userJid", loginInfo.id + "@" + PGlobalConfig.SERVER_HOST);

                                memberMyInfo();
                                break;

                            default:
                                closeProgress();
                                break;
                        }
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                String userName = data.getStringExtra("userName");
                String password = data.getStringExtra("password");
                login(userName, password);
                break;

            default:
                break;
        }
    }

    /**
     * Any exception from making or showing the dialog is swallowed, so a failing dialog does not
     * stop the login request that follows.
     */
    public void showProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = new CustomProgressDialog(context, "");
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public void closeProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }
}
