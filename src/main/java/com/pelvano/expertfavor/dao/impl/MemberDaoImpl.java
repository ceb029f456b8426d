/*
 * Sends member requests: own profile, profile and password edits, activity record, wallet summary,
 * user settings, a profile completeness check and two kinds of real-name verification. Each method
 * copies its arguments into a map, or sends an empty one, and appends its path to SERVER_API. It
 * posts the map with a CustomRequestCallBack tied to the handler and the expected response class.
 * The simple and full verification flows each have their own status request, and both expect
 * RealNameVerifyStatusResponse.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.MemberDao;
import com.pelvano.expertfavor.response.MemberInfoResponse;
import com.pelvano.expertfavor.response.RealNameVerifyStatusResponse;
import com.pelvano.expertfavor.response.SettingInfoResponse;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员模块
 */
public class MemberDaoImpl extends BaseDaoImpl implements MemberDao {
    /**
     * Relative paths, joined to SERVER_API when each request is made.
     */
    private final String MY_INFO = "api/Member_myInfo"; //我的资料
    private final String MODIFY_INFO = "api/Member_modifyInfo"; //修改资料
    private final String MODIFY_PASS = "api/Member_modifyPass"; //修改密码
    private final String ACTIVE_RECORD = "api/Member_activeRecord"; //活跃记录
    private final String WALLET_AND_OTHER = "api/Member_walletAndOther"; //钱包、信用、关注数
    private final String USER_SETTING_INFO = "api/Member_userSettingInfo"; //用户设置
    private final String MODIFY_USER_SETTING = "api/Member_modifyUserSetting"; //修改用户设置
    private final String SIMPLE_REAL_NAME_VERIFY_STATUS = "api/Member_simpleRealNameVerifyStatus"; //实名认证状态
    private final String SIMPLE_UP_REAL_NAME_INFO = "api/Member_simpleUpRealNameInfo"; //提交实名
    private final String CHECK_INFO_IS_FULL = "api/Member_checkInfoIsFull"; //资料是否完整
    private final String REAL_NAME_VERIFY_STATUS = "api/Member_realNameVerifyStatus"; //实名认证状态
    private final String REAL_NAME_AUTH = "api/Member_realNameAuth"; //实名认证

    @Override
    public void myInfo(CallBackHandler handler) {
        // Sends an empty map and expects MemberInfoResponse.
        post(PGlobalConfig.SERVER_API + MY_INFO, new HashMap<>(), new CustomRequestCallBack<>(handler, MemberInfoResponse.class));
    }

    /**
     * 调用方传入：昵称、头像地址、年龄、性别、省id、市id、兴趣类型id（"#1#2#"）
     */
    @Override
    public void modifyInfo(String nick, String image, int age, int sex, long provinceId, long cityId, String interestedProfessionTypeIds, CallBackHandler handler) {
        // All seven fields go out on every call, even unchanged ones. Age, sex and the two ids are
        // primitives and always numbers, while the strings may be null. Interests for types 3 and
        // 7 would be "#3#7#".
        Map<Object, Object> map = new HashMap<>();
        map.put("nick", nick);
        map.put("image", image);
        map.put("age", age);
        map.put("sex", sex);
        map.put("provinceId", provinceId);
        map.put("cityId", cityId);
        map.put("interestedProfessionTypeIds", interestedProfessionTypeIds);
        post(PGlobalConfig.SERVER_API + MODIFY_INFO, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void modifyPass(String oldPass, String newPass, CallBackHandler handler) {
        // Both passwords are sent as received, under oldPass and newPass.
        Map<Object, Object> map = new HashMap<>();
        map.put("oldPass", oldPass);
        map.put("newPass", newPass);
        post(PGlobalConfig.SERVER_API + MODIFY_PASS, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void activeRecord(CallBackHandler handler) {
        // Sends nothing and expects only CommonResponse.
        post(PGlobalConfig.SERVER_API + ACTIVE_RECORD, new HashMap<>(), new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void walletAndOther(CallBackHandler handler) {
        // One request returns wallet, credit and follow counts, parsed as WalletAndPopResponse.
        post(PGlobalConfig.SERVER_API + WALLET_AND_OTHER, new HashMap<>(), new CustomRequestCallBack<>(handler, WalletAndPopResponse.class));
    }

    @Override
    public void userSettingInfo(CallBackHandler handler) {
        post(PGlobalConfig.SERVER_API + USER_SETTING_INFO, new HashMap<>(), new CustomRequestCallBack<>(handler, SettingInfoResponse.class));
    }

    @Override
    public void modifyUserSetting(Integer isReceivePushMsg, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("isReceivePushMsg", isReceivePushMsg);
        post(PGlobalConfig.SERVER_API + MODIFY_USER_SETTING, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void simpleRealNameVerifyStatus(CallBackHandler handler) {
        // Status of the simple flow; the full flow uses realNameVerifyStatus.
        post(PGlobalConfig.SERVER_API + SIMPLE_REAL_NAME_VERIFY_STATUS, new HashMap<>(), new CustomRequestCallBack<>(handler, RealNameVerifyStatusResponse.class));
    }

    @Override
    public void simpleUpRealNameInfo(String realName, CallBackHandler handler) {
        // The simple flow submits only a real name.
        Map<Object, Object> map = new HashMap<>();
        map.put("realName", realName);
        post(PGlobalConfig.SERVER_API + SIMPLE_UP_REAL_NAME_INFO, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void checkInfoIsFull(CallBackHandler handler) {
        // The answer arrives as a plain CommonResponse.
        post(PGlobalConfig.SERVER_API + CHECK_INFO_IS_FULL, new HashMap<>(), new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void realNameVerifyStatus(CallBackHandler handler) {
        // Same response type as the simple status request, on a different path.
        post(PGlobalConfig.SERVER_API + REAL_NAME_VERIFY_STATUS, new HashMap<>(), new CustomRequestCallBack<>(handler, RealNameVerifyStatusResponse.class));
    }

    @Override
    public void realNameAuth(String turnId, String realName, String identityNum, String idFrontImage, String idBackImage, CallBackHandler handler) {
        // The full flow sends turnId, real name, ID number and the front and back ID image strings
        // in one request.
        Map<Object, Object> map = new HashMap<>();
        map.put("turnId", turnId);
        map.put("realName", realName);
        map.put("identityNum", identityNum);
        map.put("idFrontImage", idFrontImage);
        map.put("idBackImage", idBackImage);
        post(PGlobalConfig.SERVER_API + REAL_NAME_AUTH, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }
}
