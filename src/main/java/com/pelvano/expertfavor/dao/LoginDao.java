package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * 登录
 * */
public interface LoginDao {

	/**
	 * type and deviceToken travel with the credentials; captcha fields belong to the same request.
	 */
	void login(String loginName, String password, String captchaId,
			String captchaText, String vCode, String deviceId, int type,
			String deviceToken, CallBackHandler callBackHandler);
	
	/**
	 * action selects how the third-party login proceeds; it is passed as a plain int.
	 */
	void loginByUnion(String unionId, String deviceId, String nickName, String avatar, 
			int sex, int type, String captchaId, String captchaText, String verificationCode,
			String vCode, int action,
			String deviceToken, CallBackHandler callBackHandler);

	void loginOut(CallBackHandler callBackHandler);

	void registCaptcha(String loginName,  CallBackHandler callBackHandler);

	void banderCaptcha(String loginName,  CallBackHandler callBackHandler);
	
	void findPassCaptcha(String loginName, CallBackHandler callBackHandler);

	/**
	 * Registration expects the captchaId issued by registCaptcha together with the user's text.
	 */
	void register(String loginName, String captchaId, String captchaText, String password,
			CallBackHandler callBackHandler);

	/**
	 * Binding uses the captcha sent by banderCaptcha.
	 */
	void bindingPhone(String loginName, String captchaText, CallBackHandler callBackHandler);

	void findPassWord(String loginName, String captchaText, String password,
			CallBackHandler callBackHandler);
}
