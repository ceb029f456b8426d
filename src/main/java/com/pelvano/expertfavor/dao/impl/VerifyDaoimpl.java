/*
 * Sends identity-verification requests. upRealNameInfo posts the real name, ID number and three
 * image strings in one map, and realNameVerifyStatus posts an empty map to read back the current
 * user's status. Both build the address from a fixed base plus a path field. Both report through a
 * CustomRequestCallBack bound to the caller's handler.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.dao.VerifyDao;
import com.pelvano.expertfavor.response.RealNameVerifyStatusResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/** 身份验证相关的实现
 */
public class VerifyDaoimpl extends BaseDaoImpl implements VerifyDao {
    private final String UP_REAL_NAME_INFO = "api/Verify_upRealNameInfo"; //实名信息上传
    private final String REAL_NAME_VERIFY_STATUS = "api/Verify_realNameVerifyStatus"; //获取当前用户的实名认证状态
    @Override
    public void upRealNameInfo(String realName, String identityNum, String personalImage, String idFrontImage, String idBackImage, CallBackHandler callBackHandler) {
        // All five values are plain strings put in unchecked. The images travel as text fields,
        // not file parts, so they must already be in whatever string form the server accepts.
        Map<Object, Object> params = new HashMap<>();
        params.put("realName", realName);
        params.put("identityNum", identityNum);
        params.put("personalImage", personalImage);
        params.put("idFrontImage", idFrontImage);
        params.put("idBackImage", idBackImage);

        post("https://www.server.example/" + UP_REAL_NAME_INFO , params ,
                new CustomRequestCallBack(callBackHandler, CommonResponse.class));
    }

    @Override
    public void realNameVerifyStatus(CallBackHandler callBackHandler) {
        Map<Object, Object> params = new HashMap<>();

        post("https://www.server.example/" + REAL_NAME_VERIFY_STATUS, params ,
                new CustomRequestCallBack(callBackHandler, RealNameVerifyStatusResponse.class));
    }
}
