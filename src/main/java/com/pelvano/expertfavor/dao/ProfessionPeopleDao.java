/*
 * Declares the professional's own profile calls, one to modify it and one to read it. Each returns
 * through the CallBackHandler.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface ProfessionPeopleDao {

    /**
     * price is a double; professionTypeId is a primitive long.
     */
    void modifyProfessionPeopleInfo(String beGood, String introduction,
                                           long professionTypeId, double price,
                                           String unitName, CallBackHandler callBackHandler);

    /**
     * Takes no id, only the handler.
     */
    void myProfessionPeopleInfo(CallBackHandler callBackHandler);
}
