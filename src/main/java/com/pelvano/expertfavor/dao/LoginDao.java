package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * 登录
 * */
public interface LoginDao {

	/**
	 * clientType and appVersion travel with the credentials; the device fields belong to the same request.
	 */
	void login(String phone, String password, String deviceType,
			String deviceSysVersion, String deviceCode, String channelId, int clientType,
			String appVersion, CallBackHandler callBackHandler);
	
	/**
	 * unionType selects the third-party account kind; it is passed as a plain int.
	 */
	void loginByUnion(String openId, String unionId, String nick, String image, 
			int sex, int unionType, String deviceType, String deviceSysVersion, String deviceCode,
			String channelId, int clientType,
			String appVersion, CallBackHandler callBackHandler);

	void loginOut(CallBackHandler callBackHandler);

	void registCaptcha(String phone,  CallBackHandler callBackHandler);

	void banderCaptcha(String phone,  CallBackHandler callBackHandler);
	
	void findPassCaptcha(String phone, CallBackHandler callBackHandler);

	/**
	 * Registration expects the captcha sent by registCaptcha.
	 */
	void register(String phone, String password, String captcha, String invitationCode,
			CallBackHandler callBackHandler);

	/**
	 * Binding uses the captcha sent by banderCaptcha.
	 */
	void bindingPhone(String phone, String captcha, CallBackHandler callBackHandler);

	void findPassWord(String phone, String password, String captcha,
			CallBackHandler callBackHandler);
}
