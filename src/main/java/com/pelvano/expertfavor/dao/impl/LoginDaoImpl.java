/*
 * Sends login, logout, captcha, registration, phone binding and password recovery requests. Each
 * public method copies its arguments into a map under keys named after them and posts it to
 * SERVER_API plus its path. Both login calls expect LoginResponse and all the others expect
 * CommonResponse. The three captcha requests share one private helper and send only the phone.
 * register, bindingPhone and findPassWord each send a captcha field with the phone.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.LoginDao;
import com.pelvano.expertfavor.response.LoginResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录注册模块（参数按调用方实际传入的含义命名）
 */
public class LoginDaoImpl extends BaseDaoImpl implements LoginDao {
    /**
     * Relative paths, joined to SERVER_API when each request is made.
     */
    private final String LOGIN = "api/Login_login"; //手机号登录
    private final String LOGIN_BY_UNION = "api/Login_loginByUnion"; //QQ、微信登录
    private final String LOGIN_OUT = "api/Login_loginOut"; //退出登录
    private final String REGIST_CAPTCHA = "api/Login_registCaptcha"; //注册验证码
    private final String BANDER_CAPTCHA = "api/Login_banderCaptcha"; //绑定手机验证码
    private final String FIND_PASS_CAPTCHA = "api/Login_findPassCaptcha"; //找回密码验证码
    private final String REGISTER = "api/Login_register"; //注册
    private final String BINDING_PHONE = "api/Login_bindingPhone"; //绑定手机
    private final String FIND_PASS_WORD = "api/Login_findPassWord"; //找回密码

    @Override
    public void login(String phone, String password, String deviceType,
                      String deviceSysVersion, String deviceCode, String channelId, int clientType,
                      String appVersion, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("deviceType", deviceType);
        map.put("deviceSysVersion", deviceSysVersion);
        map.put("deviceCode", deviceCode);
        map.put("channelId", channelId);
        map.put("clientType", clientType);
        map.put("appVersion", appVersion);
        post(PGlobalConfig.SERVER_API + LOGIN, map, new CustomRequestCallBack<>(handler, LoginResponse.class));
    }

    @Override
    public void loginByUnion(String openId, String unionId, String nick, String image,
                             int sex, int unionType, String deviceType, String deviceSysVersion, String deviceCode,
                             String channelId, int clientType,
                             String appVersion, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("unionId", unionId);
        map.put("nick", nick);
        map.put("image", image);
        map.put("sex", sex);
        map.put("unionType", unionType);
        map.put("deviceType", deviceType);
        map.put("deviceSysVersion", deviceSysVersion);
        map.put("deviceCode", deviceCode);
        map.put("channelId", channelId);
        map.put("clientType", clientType);
        map.put("appVersion", appVersion);
        post(PGlobalConfig.SERVER_API + LOGIN_BY_UNION, map, new CustomRequestCallBack<>(handler, LoginResponse.class));
    }

    @Override
    public void loginOut(CallBackHandler handler) {
        // An empty map is sent.
        post(PGlobalConfig.SERVER_API + LOGIN_OUT, new HashMap<>(), new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void registCaptcha(String phone, CallBackHandler handler) {
        // Same helper as the other two captcha calls; only the path differs.
        captcha(REGIST_CAPTCHA, phone, handler);
    }

    @Override
    public void banderCaptcha(String phone, CallBackHandler handler) {
        captcha(BANDER_CAPTCHA, phone, handler);
    }

    @Override
    public void findPassCaptcha(String phone, CallBackHandler handler) {
        captcha(FIND_PASS_CAPTCHA, phone, handler);
    }

    /**
     * api must be one of the relative captcha paths because SERVER_API is prefixed here; a full
     * URL would end up behind the base address.
     */
    private void captcha(String api, String phone, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("phone", phone);
        post(PGlobalConfig.SERVER_API + api, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void register(String phone, String password, String captcha, String invitationCode,
                         CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("captcha", captcha);
        map.put("invitationCode", invitationCode);
        post(PGlobalConfig.SERVER_API + REGISTER, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void bindingPhone(String phone, String captcha, CallBackHandler handler) {
        // Sends phone and captcha only, with no password.
        Map<Object, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("captcha", captcha);
        post(PGlobalConfig.SERVER_API + BINDING_PHONE, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void findPassWord(String phone, String password, String captcha,
                             CallBackHandler handler) {
        // The password here is the one the account is to get, sent together with the phone and
        // captcha.
        Map<Object, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("captcha", captcha);
        post(PGlobalConfig.SERVER_API + FIND_PASS_WORD, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }
}
