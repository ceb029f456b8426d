package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface VerifyDao {

    /**
     * Same method name as in MemberDao.
     */
    void realNameVerifyStatus(CallBackHandler callBackHandler);

    /**
     * Takes three image references: positive, back and man.
     */
    void upRealNameInfo(String turnName, String idCard, String positive,
                        String back, String man, CallBackHandler callBackHandler);
}
