/*
 * Declares member calls for profile, password, wallet, settings and real-name checks. Each method
 * returns void and passes its result through the CallBackHandler given last.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface MemberDao {

    void myInfo(CallBackHandler callBackHandler);

    /**
     * Age and sex are ints, region ids are longs, and the interested profession type ids arrive as
     * one String.
     */
    void modifyInfo(String nick, String image, int age, int sex, long provinceId, long cityId, String interestedProfessionTypeIds, CallBackHandler callBackHandler);

    void modifyPass(String oldPass, String newPass, CallBackHandler callBackHandler);

    void activeRecord(CallBackHandler callBackHandler);

    void walletAndOther(CallBackHandler callBackHandler);

    void userSettingInfo(CallBackHandler callBackHandler);

    /**
     * The flag is a boxed Integer, so null can be passed.
     */
    void modifyUserSetting(Integer isReceivePushMsg, CallBackHandler callBackHandler);

    void simpleRealNameVerifyStatus(CallBackHandler callBackHandler);

    void simpleUpRealNameInfo(String realName, CallBackHandler callBackHandler);

    void checkInfoIsFull(CallBackHandler callBackHandler);

    void realNameVerifyStatus(CallBackHandler callBackHandler);

    /**
     * Images are passed as id Strings, not as files.
     */
    void realNameAuth(String turnId, String realName, String idCard, String frontImageId, String backImageId, CallBackHandler callBackHandler);
}
