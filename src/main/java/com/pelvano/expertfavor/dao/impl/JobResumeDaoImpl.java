/*
 * Sends the job resume and job case requests. Each method builds a parameter map and appends its
 * relative path to SERVER_API as read at call time. It hands both to the inherited post, along
 * with a CustomRequestCallBack that pairs the caller's handler with the expected response class.
 * The two list calls send no parameters and expect JobResumeListResponse; modify, remove and
 * publish expect CommonResponse. Resume and case methods mirror each other, with the same keys and
 * a different path.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.JobResumeDao;
import com.pelvano.expertfavor.response.JobResumeListResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 简历与案例模块；调用方传入的两个字符串是文字和图片（逗号分隔）
 */
public class JobResumeDaoImpl extends BaseDaoImpl implements JobResumeDao {
    /**
     * Relative paths; each request joins one to SERVER_API, giving for example
     * "<SERVER_API>api/JobResume_jobResumeList".
     */
    private final String JOB_RESUME_LIST = "api/JobResume_jobResumeList"; //我的简历
    private final String JOB_CASE_LIST = "api/JobResume_jobCaseList"; //我的案例
    private final String MODIFY_JOB_RESUME = "api/JobResume_modifyJobResume"; //修改简历
    private final String MODIFY_JOB_CASE = "api/JobResume_modifyJobCase"; //修改案例
    private final String REMOVE_JOB_RESUME = "api/JobResume_removeJobResume"; //删除简历
    private final String REMOVE_JOB_CASE = "api/JobResume_removeJobCase"; //删除案例
    private final String PUBLISH_JOB_RESUME = "api/JobResume_publishJobResume"; //发布简历
    private final String PUBLISH_JOB_CASE = "api/JobResume_publishJobCase"; //发布案例

    @Override
    public void jobResumeList(CallBackHandler handler) {
        // An empty map is sent, so nothing passed here chooses whose resumes come back.
        post(PGlobalConfig.SERVER_API + JOB_RESUME_LIST, new HashMap<>(), new CustomRequestCallBack<>(handler, JobResumeListResponse.class));
    }

    @Override
    public void jobCaseList(CallBackHandler handler) {
        post(PGlobalConfig.SERVER_API + JOB_CASE_LIST, new HashMap<>(), new CustomRequestCallBack<>(handler, JobResumeListResponse.class));
    }

    @Override
    public void modifyJobResume(Long jobResumeId, String text, String images, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("jobResumeId", jobResumeId);
        map.put("text", text);
        map.put("images", images);
        post(PGlobalConfig.SERVER_API + MODIFY_JOB_RESUME, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void modifyJobCase(Long jobResumeId, String text, String images, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("jobResumeId", jobResumeId);
        map.put("text", text);
        map.put("images", images);
        post(PGlobalConfig.SERVER_API + MODIFY_JOB_CASE, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void removeJobResume(Long jobResumeId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("jobResumeId", jobResumeId);
        post(PGlobalConfig.SERVER_API + REMOVE_JOB_RESUME, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void removeJobCase(Long jobResumeId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("jobResumeId", jobResumeId);
        post(PGlobalConfig.SERVER_API + REMOVE_JOB_CASE, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void publishJobResume(String text, String images, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("images", images);
        post(PGlobalConfig.SERVER_API + PUBLISH_JOB_RESUME, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void publishJobCase(String text, String images, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("images", images);
        post(PGlobalConfig.SERVER_API + PUBLISH_JOB_CASE, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }
}
