/*
 * Sends the general requests: start page image, coordinate upload, home ads, profile
 * configuration, invitation code, nearby people and reporting. Each method builds a map, or an
 * empty one for calls without arguments, and appends its path to SERVER_API. It posts the map with
 * a CustomRequestCallBack tied to the handler and the response class that call expects. comType
 * supplies the report types from which comsub's typeId is taken.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.ManagerDao;
import com.pelvano.expertfavor.response.AppAdResponse;
import com.pelvano.expertfavor.response.FriendListResponse;
import com.pelvano.expertfavor.response.ImageOfBestNewResponse;
import com.pelvano.expertfavor.response.InvitationCodeResponse;
import com.pelvano.expertfavor.response.ReportResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用模块
 */
public class ManagerDaoImpl extends BaseDaoImpl implements ManagerDao {
    /**
     * Relative paths, joined to SERVER_API when each request is made.
     */
    private final String START_IMAGE_OF_BEST_NEW = "api/Manager_startImageOfBestNew"; //启动页图片
    private final String UP_COORDINATE = "api/Manager_upCoordinate"; //上传坐标
    private final String APP_INDEX = "api/Manager_appIndex"; //首页广告
    private final String MEMBER_INFO_CONF = "api/Manager_memberInfoConf"; //资料配置
    private final String USER_REGISTERED_INVITATION_CODE = "api/Manager_userRegisteredInvitationCode"; //邀请码
    private final String FIND_NEARBY = "api/Manager_findNearby"; //附近的人
    private final String COM_TYPE = "api/Manager_comType"; //举报类型
    private final String COM_SUB = "api/Manager_comsub"; //提交举报

    @Override
    public void startImageOfBestNew(CallBackHandler handler) {
        post(PGlobalConfig.SERVER_API + START_IMAGE_OF_BEST_NEW, new HashMap<>(), new CustomRequestCallBack<>(handler, ImageOfBestNewResponse.class));
    }

    @Override
    public void upCoordinate(String longitude, String latitude, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        post(PGlobalConfig.SERVER_API + UP_COORDINATE, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void appIndex(CallBackHandler handler) {
        post(PGlobalConfig.SERVER_API + APP_INDEX, new HashMap<>(), new CustomRequestCallBack<>(handler, AppAdResponse.class));
    }

    @Override
    public void memberInfoConf(CallBackHandler handler) {
        // Profile configuration comes back as a plain CommonResponse rather than a dedicated type.
        post(PGlobalConfig.SERVER_API + MEMBER_INFO_CONF, new HashMap<>(), new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void userRegisteredInvitationCode(CallBackHandler handler) {
        post(PGlobalConfig.SERVER_API + USER_REGISTERED_INVITATION_CODE, new HashMap<>(), new CustomRequestCallBack<>(handler, InvitationCodeResponse.class));
    }

    @Override
    public void findNearby(String longitude, String latitude, int pageNo, int pageSize, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        post(PGlobalConfig.SERVER_API + FIND_NEARBY, map, new CustomRequestCallBack<>(handler, FriendListResponse.class));
    }

    @Override
    public void comType(CallBackHandler handler) {
        // Sends no parameters and expects ReportResponse.
        post(PGlobalConfig.SERVER_API + COM_TYPE, new HashMap<>(), new CustomRequestCallBack<>(handler, ReportResponse.class));
    }

    /**
     * 调用方传入：举报类型id、被举报用户id、举报内容
     */
    @Override
    public void comsub(long typeId, long comUserId, String content, CallBackHandler handler) {
        // typeId and comUserId are primitives, so both are always present; content may be null.
        Map<Object, Object> map = new HashMap<>();
        map.put("typeId", typeId);
        map.put("comUserId", comUserId);
        map.put("content", content);
        post(PGlobalConfig.SERVER_API + COM_SUB, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }
}
