package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface VerifyDao {

    /**
     * Same method name as in MemberDao.
     */
    void realNameVerifyStatus(CallBackHandler callBackHandler);

    /**
     * Takes three image references: personal, front and back.
     */
    void upRealNameInfo(String realName, String idCard, String personalImage,
                        String idFrontImage, String idBackImage, CallBackHandler callBackHandler);
}
