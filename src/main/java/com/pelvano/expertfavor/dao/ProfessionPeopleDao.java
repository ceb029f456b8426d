package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface ProfessionPeopleDao {

    /**
     * advPrice is a double; fieldType is a primitive long.
     */
    void modifyProfessionPeopleInfo(String switchAuth, String title,
                                           long fieldType, double advPrice,
                                           String serverInfo, CallBackHandler callBackHandler);

    void myProfessionPeopleInfo(CallBackHandler callBackHandler);
}
