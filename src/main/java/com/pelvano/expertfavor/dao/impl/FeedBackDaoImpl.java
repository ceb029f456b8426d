/*
 * Sends, lists and fetches user feedback through the inherited post helper. Each method builds a
 * fresh map and pairs its endpoint with a response class for the handler.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.dao.FeedBackDao;
import com.pelvano.expertfavor.response.FeedBackListResponse;
import com.pelvano.expertfavor.response.FeedBackResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户反馈
 *
 */
public class FeedBackDaoImpl extends BaseDaoImpl implements FeedBackDao {

    /**
     * 添加反馈
     */
    private static String API_FEEDBACK_ADDFEEDBACK = "api/FeedBack_addFeedBack";
    /**
     * 获取个人反馈
     */
    private static String API_FEEDBACK_SELFFEEDBACK = "api/FeedBack_selfFeedBack";
    /**
     * 获取反馈
     */
    private static String API_FEEDBACK_FINDFEEDBACK = "api/FeedBack_findFeedBack";


    /**
     * title, content and images are optional here, and any null one is left out of the body.
     */
    @Override
    public void addFeedBack(String title, String content, String images, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("title", title);
        map.put("content", content);
        map.put("images", images);
        post("https://www.api-host.example/" + API_FEEDBACK_ADDFEEDBACK, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void selfFeedBack(int pageNumber, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        // This endpoint's page key is pageNumber, where the other DAOs use pageNo.
        map.put("pageNumber", pageNumber);
        post("https://www.api-host.example/" + API_FEEDBACK_SELFFEEDBACK, map, new CustomRequestCallBack<>(handler, FeedBackListResponse.class));
    }

    /**
     * Looks up one feedback entry by its numeric id, which is sent as text, and pairs it with
     * FeedBackResponse.
     */
    @Override
    public void findFeedBack(long id, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("id", id);
        post("https://www.api-host.example/" + API_FEEDBACK_FINDFEEDBACK, map, new CustomRequestCallBack<>(handler, FeedBackResponse.class));
    }
}
