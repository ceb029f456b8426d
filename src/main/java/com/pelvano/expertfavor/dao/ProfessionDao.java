/*
 * Declares calls for profession types, professional listings, follows, questions, answers and
 * other people's profiles. Each method returns void and delivers its result only through the
 * CallBackHandler passed last. Many filter and id parameters are boxed types, so callers can pass
 * null for them, while others are primitives and always carry a value. A caller who changes a call
 * site must match that boxing per parameter, because the same kind of id is boxed in one method
 * and primitive in another.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface ProfessionDao {
    void professionTypeHome(CallBackHandler callBackHandler);

    /**
     * Only pageIndex is primitive here; cityId, sex, type id, price bounds, age bounds and
     * sortType are all boxed and may be null.
     */
    void professionPeopleList(int pageIndex,
                              Long cityId, Integer sex, Long professionTypeId,
                              Integer minPrice, Integer maxPrice, Integer minAge,
                              Integer maxAge, Integer sortType,
                              CallBackHandler callBackHandler);

    void attentionProfessionPeopleList(int pageIndex,
                                       CallBackHandler callBackHandler);

    /**
     * Following takes a primitive long id, but cancelling below takes a boxed Long.
     */
    void attentionProfessionPeople(long professionPeopleId,
                                   CallBackHandler callBackHandler);

    void cancelAttentionProfessionPeople(Long professionPeopleId,
                                         CallBackHandler callBackHandler);

    /**
     * Pays for a question by its primitive long id.
     */
    void payQuestionForTran(long questionId, CallBackHandler callBackHandler);

    /**
     * The ByIndex variant takes the same page index and filters as questionList.
     */
    void questionListByIndex(int pageIndex, long cityId,
                             Integer hasBountyMoney, Long professionTypeId, Integer sortType,
                             CallBackHandler callBackHandler);

    /**
     * cityId is a primitive long here and in questionListByIndex, so it always carries a value,
     * unlike the boxed Long cityId in reconsiderationQuestionList.
     */
    void questionList(int pageIndex, long cityId,
                      Integer hasBountyMoney, Long professionTypeId, Integer sortType,
                      CallBackHandler callBackHandler);

    /**
     * Status is boxed and comes before the page index, the reverse of the order used by the other
     * paged calls.
     */
    void myQuestionListByIndex(Integer status,
                               int pageIndex, CallBackHandler callBackHandler);

    void myQuestionList(Integer status,
                        int pageIndex, CallBackHandler callBackHandler);

    void myAnswerQuantity(CallBackHandler callBackHandler);

    /**
     * Both the page index and the status filter are boxed Integers here.
     */
    void myAnswerList(Integer pageIndex,
                      Integer answerOutStatus, CallBackHandler callBackHandler);

    void singleQuestion(long questionId, CallBackHandler callBackHandler);

    /**
     * bountyMoney is a Double; modifyQuestion takes no amount.
     */
    void publishQuestion(String title, String content, String images,
                         Long professionTypeId, Double bountyMoney, Integer days,
                         int isAnonymous,CallBackHandler callBackHandler);

    /**
     * Uses an answer, identified by a boxed Long answer id.
     */
    void useProfessionQuestionAnswer(Long answerId, CallBackHandler callBackHandler);

    void removeQuestion(Long questionId, CallBackHandler callBackHandler);

    /**
     * isAnonymous is a boxed Integer here but a primitive int in publishQuestion.
     */
    void modifyQuestion(Long questionId, String title, String content,
                        String images, Long professionTypeId,
                        Integer days, Integer isAnonymous,
                        CallBackHandler callBackHandler);

    /**
     * Status follows the page index, and the filters after it are boxed, cityId included.
     */
    void reconsiderationQuestionList(int pageIndex,Integer status, Long cityId,
                                     Integer hasBountyMoney, Long professionTypeId, Integer sortType,
                                     CallBackHandler callBackHandler);

    /**
     * The answer is published as its text and images.
     */
    void publishAnswer(Long questionId, String answerContent,
                       String images, CallBackHandler callBackHandler);

    /**
     * Fetches one answer by a primitive long id, while doGoodForAnswer takes a boxed Long.
     */
    void singleAnswer(long answerId, CallBackHandler callBackHandler);

    void doGoodForAnswer(Long answerId, CallBackHandler callBackHandler);

    void otherPeopleInfo(long professionPeopleId, CallBackHandler callBackHandler);

    /**
     * Takes a boxed Long id, while the neighbouring profile calls use a primitive long.
     */
    void otherPeopleAdvisoryQuantity(Long professionPeopleId,
                                     CallBackHandler callBackHandler);

    void otherPeopleJobResumeList(long professionPeopleId,
                                  CallBackHandler callBackHandler);

    void otherPeopleJobCaseList(long professionPeopleId,
                                CallBackHandler callBackHandler);

    /**
     * sortType is boxed, so a null can be passed.
     */
    void answerList(Long questionId, int pageIndex,
                    Integer sortType, CallBackHandler callBackHandler);

    /**
     * The page index is a boxed Integer, unlike answerList's int.
     */
    void otherPeopleAdvisoryEvaluateList(Long professionPeopleId,
                                         Integer pageIndex, CallBackHandler callBackHandler);
}
