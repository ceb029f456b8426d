/*
 * Sends the expert's profile to the server, or asks the server for it. Each method posts to
 * PGlobalConfig.SERVER_API joined with its relative path. The caller's handler is wrapped in a
 * CustomRequestCallBack, together with the response class that endpoint's reply is read into.
 * Nothing is held between calls, so the two methods can be called in any order.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.ProfessionPeopleDao;
import com.pelvano.expertfavor.response.ProfessionInfoResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 专家资料模块
 */
public class ProfessionPeopleDaoImpl extends BaseDaoImpl implements ProfessionPeopleDao {
    private final String MODIFY_PROFESSION_PEOPLE_INFO = "api/ProfessionPeople_modifyProfessionPeopleInfo"; //修改专家资料
    private final String MY_PROFESSION_PEOPLE_INFO = "api/ProfessionPeople_myProfessionPeopleInfo"; //我的专家资料

    /**
     * 调用方传入：擅长、个人介绍、专业类型id、价格、价格单位
     */
    @Override
    public void modifyProfessionPeopleInfo(String beGood, String introduction, long professionTypeId, double price,
                                           String unitName, CallBackHandler handler) {
        // The map keys are the request parameter names the endpoint reads. Renaming a key changes
        // what the server receives. The id and price go in as boxed long and double values, not
        // strings.
        Map<Object, Object> map = new HashMap<>();
        map.put("beGood", beGood);
        map.put("introduction", introduction);
        map.put("professionTypeId", professionTypeId);
        map.put("price", price);
        map.put("unitName", unitName);
        post(PGlobalConfig.SERVER_API + MODIFY_PROFESSION_PEOPLE_INFO, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void myProfessionPeopleInfo(CallBackHandler handler) {
        // This query takes no parameters, so an empty map is posted. The reply is read as
        // ProfessionInfoResponse rather than the plain CommonResponse used for the update.
        post(PGlobalConfig.SERVER_API + MY_PROFESSION_PEOPLE_INFO, new HashMap<>(), new CustomRequestCallBack<>(handler, ProfessionInfoResponse.class));
    }
}
