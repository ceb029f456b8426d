/*
 * Sends the requests for profession types, experts, questions, answers and expert details. Every
 * method builds a map from its arguments and appends its path to SERVER_API. It posts the map with
 * a CustomRequestCallBack tied to the handler and the response class that call expects. Several
 * keys differ from the Java parameter names: a question id goes out as professionQuestionId and an
 * answer id as professionQuestionAnswerId. Boxed parameters may be null and are still put in the
 * map, while primitives such as most pageNo values are always numbers.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.ProfessionDao;
import com.pelvano.expertfavor.response.AnswerListResponse;
import com.pelvano.expertfavor.response.AnswerQuantityResponse;
import com.pelvano.expertfavor.response.AnswerResponse;
import com.pelvano.expertfavor.response.EvaluateListResponse;
import com.pelvano.expertfavor.response.JobResumeListResponse;
import com.pelvano.expertfavor.response.MineAnswerListResponse;
import com.pelvano.expertfavor.response.ProfessionInfoListResponse;
import com.pelvano.expertfavor.response.ProfessionInfoResponse;
import com.pelvano.expertfavor.response.ProfessionPeopleQuantityResponse;
import com.pelvano.expertfavor.response.ProfessionTypeListResponse;
import com.pelvano.expertfavor.response.QuestionListResponse;
import com.pelvano.expertfavor.response.QuestionResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 专业（需求、解答、专家）模块；参数按调用方实际传入的含义命名
 */
public class ProfessionDaoImpl extends BaseDaoImpl implements ProfessionDao {
    /**
     * Relative paths, joined to SERVER_API when each request is made. The ByIndex variants are
     * separate endpoints from the full lists.
     */
    private final String PROFESSION_TYPE_HOME = "api/Profession_professionTypeHome"; //专业类型
    private final String PROFESSION_PEOPLE_LIST = "api/Profession_professionPeopleList"; //专家列表
    private final String ATTENTION_PROFESSION_PEOPLE_LIST = "api/Profession_attentionProfessionPeopleList"; //关注的专家
    private final String ATTENTION_PROFESSION_PEOPLE = "api/Profession_attentionProfessionPeople"; //关注专家
    private final String CANCEL_ATTENTION_PROFESSION_PEOPLE = "api/Profession_cancelAttentionProfessionPeople"; //取消关注
    private final String PAY_QUESTION_FOR_TRAN = "api/Profession_payQuestionForTran"; //支付需求悬赏
    private final String QUESTION_LIST_BY_INDEX = "api/Profession_questionListByIndex"; //首页最新需求
    private final String QUESTION_LIST = "api/Profession_questionList"; //需求大厅
    private final String MY_QUESTION_LIST_BY_INDEX = "api/Profession_myQuestionListByIndex"; //首页我的需求
    private final String MY_QUESTION_LIST = "api/Profession_myQuestionList"; //我的需求
    private final String MY_ANSWER_QUANTITY = "api/Profession_myAnswerQuantity"; //我的解答数量
    private final String MY_ANSWER_LIST = "api/Profession_myAnswerList"; //我的解答
    private final String SINGLE_QUESTION = "api/Profession_singleQuestion"; //需求详情
    private final String PUBLISH_QUESTION = "api/Profession_publishQuestion"; //发布需求
    private final String USE_PROFESSION_QUESTION_ANSWER = "api/Profession_useProfessionQuestionAnswer"; //采纳解答
    private final String REMOVE_QUESTION = "api/Profession_removeQuestion"; //删除需求
    private final String MODIFY_QUESTION = "api/Profession_modifyQuestion"; //修改需求
    private final String RECONSIDERATION_QUESTION_LIST = "api/Profession_reconsiderationQuestionList"; //复议区
    private final String PUBLISH_ANSWER = "api/Profession_publishAnswer"; //发布解答
    private final String SINGLE_ANSWER = "api/Profession_singleAnswer"; //解答详情
    private final String DO_GOOD_FOR_ANSWER = "api/Profession_doGoodForAnswer"; //点赞、投票
    private final String OTHER_PEOPLE_INFO = "api/Profession_otherPeopleInfo"; //专家资料
    private final String OTHER_PEOPLE_ADVISORY_QUANTITY = "api/Profession_otherPeopleAdvisoryQuantity"; //专家订单数量
    private final String OTHER_PEOPLE_JOB_RESUME_LIST = "api/Profession_otherPeopleJobResumeList"; //专家简历
    private final String OTHER_PEOPLE_JOB_CASE_LIST = "api/Profession_otherPeopleJobCaseList"; //专家案例
    private final String ANSWER_LIST = "api/Profession_answerList"; //解答列表
    private final String OTHER_PEOPLE_ADVISORY_EVALUATE_LIST = "api/Profession_otherPeopleAdvisoryEvaluateList"; //专家评价

    @Override
    public void professionTypeHome(CallBackHandler handler) {
        // No parameters; expects ProfessionTypeListResponse.
        post(PGlobalConfig.SERVER_API + PROFESSION_TYPE_HOME, new HashMap<>(), new CustomRequestCallBack<>(handler, ProfessionTypeListResponse.class));
    }

    /**
     * 调用方传入：页码、城市id（0全国）、性别、专业类型id、价格与年龄区间、排序
     */
    @Override
    public void professionPeopleList(int pageNo, Long cityId, Integer sex, Long professionTypeId,
                                     Integer minPrice, Integer maxPrice, Integer minAge,
                                     Integer maxAge, Integer sortType, CallBackHandler handler) {
        // pageNo is primitive and always sent. Every filter and the sort are boxed, so each may be
        // null and is put in the map either way.
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("cityId", cityId);
        map.put("sex", sex);
        map.put("professionTypeId", professionTypeId);
        map.put("minPrice", minPrice);
        map.put("maxPrice", maxPrice);
        map.put("minAge", minAge);
        map.put("maxAge", maxAge);
        map.put("sortType", sortType);
        post(PGlobalConfig.SERVER_API + PROFESSION_PEOPLE_LIST, map, new CustomRequestCallBack<>(handler, ProfessionInfoListResponse.class));
    }

    @Override
    public void attentionProfessionPeopleList(int pageNo, CallBackHandler handler) {
        // Only a page number is sent.
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        post(PGlobalConfig.SERVER_API + ATTENTION_PROFESSION_PEOPLE_LIST, map, new CustomRequestCallBack<>(handler, ProfessionInfoListResponse.class));
    }

    @Override
    public void attentionProfessionPeople(long professionPeopleUserId, CallBackHandler handler) {
        // Follow and unfollow send the id under the same key, so an id used with one works with
        // the other.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        post(PGlobalConfig.SERVER_API + ATTENTION_PROFESSION_PEOPLE, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void cancelAttentionProfessionPeople(Long professionPeopleUserId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        post(PGlobalConfig.SERVER_API + CANCEL_ATTENTION_PROFESSION_PEOPLE, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void payQuestionForTran(long questionId, CallBackHandler handler) {
        // The question id goes out as professionQuestionId, and the reply is a TranOrderResponse
        // rather than a plain result.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionId", questionId);
        post(PGlobalConfig.SERVER_API + PAY_QUESTION_FOR_TRAN, map, new CustomRequestCallBack<>(handler, TranOrderResponse.class));
    }

    /**
     * 调用方传入：页码、城市id（0全国）、是否有悬赏、专业类型id、排序
     */
    @Override
    public void questionListByIndex(int pageNo, long cityId, Integer hasBountyMoney, Long professionTypeId,
                                    Integer sortType, CallBackHandler handler) {
        // Same keys and types as questionList; only the path differs, so a filter added to one
        // should be added to the other too. cityId is primitive here and so always sent.
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("cityId", cityId);
        map.put("hasBountyMoney", hasBountyMoney);
        map.put("professionTypeId", professionTypeId);
        map.put("sortType", sortType);
        post(PGlobalConfig.SERVER_API + QUESTION_LIST_BY_INDEX, map, new CustomRequestCallBack<>(handler, QuestionListResponse.class));
    }

    /**
     * 调用方传入：页码、城市id（0全国）、是否有悬赏、专业类型id、排序
     */
    @Override
    public void questionList(int pageNo, long cityId, Integer hasBountyMoney, Long professionTypeId,
                             Integer sortType, CallBackHandler handler) {
        // Mirror of questionListByIndex for the full hall list, on its own path.
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("cityId", cityId);
        map.put("hasBountyMoney", hasBountyMoney);
        map.put("professionTypeId", professionTypeId);
        map.put("sortType", sortType);
        post(PGlobalConfig.SERVER_API + QUESTION_LIST, map, new CustomRequestCallBack<>(handler, QuestionListResponse.class));
    }

    @Override
    public void myQuestionListByIndex(Integer questionStatus, int pageNo, CallBackHandler handler) {
        // questionStatus is boxed and may be null; pageNo is always sent.
        Map<Object, Object> map = new HashMap<>();
        map.put("questionStatus", questionStatus);
        map.put("pageNo", pageNo);
        post(PGlobalConfig.SERVER_API + MY_QUESTION_LIST_BY_INDEX, map, new CustomRequestCallBack<>(handler, QuestionListResponse.class));
    }

    @Override
    public void myQuestionList(Integer questionStatus, int pageNo, CallBackHandler handler) {
        // Same parameters as myQuestionListByIndex, on a different path.
        Map<Object, Object> map = new HashMap<>();
        map.put("questionStatus", questionStatus);
        map.put("pageNo", pageNo);
        post(PGlobalConfig.SERVER_API + MY_QUESTION_LIST, map, new CustomRequestCallBack<>(handler, QuestionListResponse.class));
    }

    @Override
    public void myAnswerQuantity(CallBackHandler handler) {
        // Sends nothing and expects AnswerQuantityResponse.
        post(PGlobalConfig.SERVER_API + MY_ANSWER_QUANTITY, new HashMap<>(), new CustomRequestCallBack<>(handler, AnswerQuantityResponse.class));
    }

    /**
     * 调用方传入：页码、解答状态（1被采纳 2解答中 3未采纳，null全部）
     */
    @Override
    public void myAnswerList(Integer pageNo, Integer answerOutStatus, CallBackHandler handler) {
        // Both values are boxed, so even pageNo may be null here, unlike most list calls.
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("answerOutStatus", answerOutStatus);
        post(PGlobalConfig.SERVER_API + MY_ANSWER_LIST, map, new CustomRequestCallBack<>(handler, MineAnswerListResponse.class));
    }

    @Override
    public void singleQuestion(long questionId, CallBackHandler handler) {
        // Sent as professionQuestionId; expects QuestionResponse.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionId", questionId);
        post(PGlobalConfig.SERVER_API + SINGLE_QUESTION, map, new CustomRequestCallBack<>(handler, QuestionResponse.class));
    }

    /**
     * 调用方传入：标题、内容、图片（逗号分隔）、专业类型id、悬赏金额、期限天数、是否匿名
     */
    @Override
    public void publishQuestion(String questionTitle, String questionContent, String questionImages,
                                Long professionTypeId, Double bountyMoney, Integer days,
                                int isAnonymous, CallBackHandler handler) {
        // bountyMoney and days are boxed and may be null, while isAnonymous is a primitive int and
        // always sent. The reply is a QuestionResponse, whereas modifyQuestion expects only
        // CommonResponse.
        Map<Object, Object> map = new HashMap<>();
        map.put("questionTitle", questionTitle);
        map.put("questionContent", questionContent);
        map.put("questionImages", questionImages);
        map.put("professionTypeId", professionTypeId);
        map.put("bountyMoney", bountyMoney);
        map.put("days", days);
        map.put("isAnonymous", isAnonymous);
        post(PGlobalConfig.SERVER_API + PUBLISH_QUESTION, map, new CustomRequestCallBack<>(handler, QuestionResponse.class));
    }

    @Override
    public void useProfessionQuestionAnswer(Long answerId, CallBackHandler handler) {
        // The answer id is sent as professionQuestionAnswerId.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionAnswerId", answerId);
        post(PGlobalConfig.SERVER_API + USE_PROFESSION_QUESTION_ANSWER, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void removeQuestion(Long questionId, CallBackHandler handler) {
        // The question id is sent as professionQuestionId.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionId", questionId);
        post(PGlobalConfig.SERVER_API + REMOVE_QUESTION, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * 调用方传入：需求id、标题、内容、图片、专业类型id、期限天数、是否匿名
     */
    @Override
    public void modifyQuestion(Long questionId, String questionTitle, String questionContent,
                               String questionImages, Long professionTypeId,
                               Integer days, Integer isAnonymous, CallBackHandler handler) {
        // Unlike publishQuestion, no bountyMoney key is sent, and isAnonymous is boxed here, so it
        // may be null.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionId", questionId);
        map.put("questionTitle", questionTitle);
        map.put("questionContent", questionContent);
        map.put("questionImages", questionImages);
        map.put("professionTypeId", professionTypeId);
        map.put("days", days);
        map.put("isAnonymous", isAnonymous);
        post(PGlobalConfig.SERVER_API + MODIFY_QUESTION, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * 调用方传入：页码、需求状态（32复议中 41已结束）、城市id、是否有悬赏、专业类型id、排序
     */
    @Override
    public void reconsiderationQuestionList(int pageNo, Integer questionStatus, Long cityId,
                                            Integer hasBountyMoney, Long professionTypeId, Integer sortType,
                                            CallBackHandler handler) {
        // Same filters as questionList plus questionStatus. cityId is boxed here, unlike in the
        // other two question lists.
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("questionStatus", questionStatus);
        map.put("cityId", cityId);
        map.put("hasBountyMoney", hasBountyMoney);
        map.put("professionTypeId", professionTypeId);
        map.put("sortType", sortType);
        post(PGlobalConfig.SERVER_API + RECONSIDERATION_QUESTION_LIST, map, new CustomRequestCallBack<>(handler, QuestionListResponse.class));
    }

    /**
     * 调用方传入：需求id、解答内容、图片（逗号分隔）
     */
    @Override
    public void publishAnswer(Long questionId, String answerContent, String answerImages, CallBackHandler handler) {
        // The question id goes out as professionQuestionId, and images is a single string.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionId", questionId);
        map.put("answerContent", answerContent);
        map.put("answerImages", answerImages);
        post(PGlobalConfig.SERVER_API + PUBLISH_ANSWER, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void singleAnswer(long answerId, CallBackHandler handler) {
        // Sent as professionQuestionAnswerId; expects AnswerResponse.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionAnswerId", answerId);
        post(PGlobalConfig.SERVER_API + SINGLE_ANSWER, map, new CustomRequestCallBack<>(handler, AnswerResponse.class));
    }

    @Override
    public void doGoodForAnswer(Long answerId, CallBackHandler handler) {
        // One endpoint serves both likes and votes, and only the answer id is sent.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionAnswerId", answerId);
        post(PGlobalConfig.SERVER_API + DO_GOOD_FOR_ANSWER, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void otherPeopleInfo(long professionPeopleUserId, CallBackHandler handler) {
        // Expects ProfessionInfoResponse for one expert.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        post(PGlobalConfig.SERVER_API + OTHER_PEOPLE_INFO, map, new CustomRequestCallBack<>(handler, ProfessionInfoResponse.class));
    }

    @Override
    public void otherPeopleAdvisoryQuantity(Long professionPeopleUserId, CallBackHandler handler) {
        // Order counts for the expert, parsed as ProfessionPeopleQuantityResponse.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        post(PGlobalConfig.SERVER_API + OTHER_PEOPLE_ADVISORY_QUANTITY, map, new CustomRequestCallBack<>(handler, ProfessionPeopleQuantityResponse.class));
    }

    @Override
    public void otherPeopleJobResumeList(long professionPeopleUserId, CallBackHandler handler) {
        // Uses JobResumeListResponse, the same type JobResumeDaoImpl expects for the user's own
        // resumes.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        post(PGlobalConfig.SERVER_API + OTHER_PEOPLE_JOB_RESUME_LIST, map, new CustomRequestCallBack<>(handler, JobResumeListResponse.class));
    }

    @Override
    public void otherPeopleJobCaseList(long professionPeopleUserId, CallBackHandler handler) {
        // Same as the resume call but for cases, also parsed as JobResumeListResponse.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        post(PGlobalConfig.SERVER_API + OTHER_PEOPLE_JOB_CASE_LIST, map, new CustomRequestCallBack<>(handler, JobResumeListResponse.class));
    }

    /**
     * 调用方传入：需求id、页码、排序（1最新 2全部 3最热）
     */
    @Override
    public void answerList(Long questionId, int pageNo, Integer sortType, CallBackHandler handler) {
        // Sends the question id as professionQuestionId, plus the page and the boxed sortType,
        // which may be null.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionQuestionId", questionId);
        map.put("pageNo", pageNo);
        map.put("sortType", sortType);
        post(PGlobalConfig.SERVER_API + ANSWER_LIST, map, new CustomRequestCallBack<>(handler, AnswerListResponse.class));
    }

    @Override
    public void otherPeopleAdvisoryEvaluateList(Long professionPeopleUserId, Integer pageNo, CallBackHandler handler) {
        // Both the expert id and the page are boxed and may be null.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        map.put("pageNo", pageNo);
        post(PGlobalConfig.SERVER_API + OTHER_PEOPLE_ADVISORY_EVALUATE_LIST, map, new CustomRequestCallBack<>(handler, EvaluateListResponse.class));
    }
}
