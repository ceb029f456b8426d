package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface ProfessionDao {
    void professionTypeHome(CallBackHandler callBackHandler);

    /**
     * Every filter except pageIndex is boxed, so null can mean the filter is unset; sortType
     * likewise.
     */
    void professionPeopleList(int pageIndex,
                              Long professionType, Integer sex, Long cityId,
                              Integer minPrice, Integer maxPrice, Integer minAge,
                              Integer maxAge, Integer sortType,
                              CallBackHandler callBackHandler);

    void attentionProfessionPeopleList(int pageIndex,
                                       CallBackHandler callBackHandler);

    void attentionProfessionPeople(long professionPeopleId,
                                   CallBackHandler callBackHandler);

    void cancelAttentionProfessionPeople(Long professionPeopleId,
                                         CallBackHandler callBackHandler);

    /**
     * The parameter name qustionId is spelled as shown; keep it in overrides.
     */
    void payQuestionForTran(long qustionId, CallBackHandler callBackHandler);

    /**
     * The ByIndex variant takes an isAll flag instead of a page index.
     */
    void questionListByIndex(int isAll, long professionTypeId,
                             Integer sex, Long cityId, Integer minPrice,
                             CallBackHandler callBackHandler);

    void questionList(int pageIndex, long professionTypeId,
                      Integer sex, Long cityId, Integer minPrice,
                      CallBackHandler callBackHandler);

    /**
     * status is boxed and may be null.
     */
    void myQuestionListByIndex(Integer status,
                               int pageIndex, CallBackHandler callBackHandler);

    void myQuestionList(Integer status,
                        int pageIndex, CallBackHandler callBackHandler);

    void myAnswerQuantity(CallBackHandler callBackHandler);

    void myAnswerList(Integer questionStatus,
                      Integer questionType, CallBackHandler callBackHandler);

    void singleQuestion(long qustionId, CallBackHandler callBackHandler);

    /**
     * price is a Double here but an Integer in modifyQuestion; callers converting between the two
     * must handle rounding.
     */
    void publishQuestion(String title, String content, String images,
                         Long professionTypeId, Double price, Integer duration,
                         int checkId,CallBackHandler callBackHandler);

    void useProfessionQuestionAnswer(Long answerId, CallBackHandler callBackHandler);

    void removeQuestion(Long qustionId, CallBackHandler callBackHandler);

    /**
     * Any boxed argument may be null.
     */
    void modifyQuestion(Long qustionId, String title, String content,
                        String images, Long professionTypeId,
                        Integer price, Integer duration,
                        CallBackHandler callBackHandler);

    /**
     * pageIndex comes first, then filters.
     */
    void reconsiderationQuestionList(int pageIndex,Integer status, Long professionTypeId,
                                     Integer sex, Long cityId, Integer minPrice,
                                     CallBackHandler callBackHandler);

    /**
     * The answer is published with switchAuth and images but no separate text field.
     */
    void publishAnswer(Long questionId, String switchAuth,
                       String images, CallBackHandler callBackHandler);

    void singleAnswer(long answerAuthId, CallBackHandler callBackHandler);

    void doGoodForAnswer(Long answerAuthId, CallBackHandler callBackHandler);

    void otherPeopleInfo(long professionPeopleId, CallBackHandler callBackHandler);

    void otherPeopleAdvisoryQuantity(Long professionPeopleId,
                                     CallBackHandler callBackHandler);

    void otherPeopleJobResumeList(long professionPeopleId,
                                  CallBackHandler callBackHandler);

    void otherPeopleJobCaseList(long professionPeopleId,
                                CallBackHandler callBackHandler);

    /**
     * pageSize is boxed, so a null can be passed.
     */
    void answerList(Long questionId, int pageIndex,
                    Integer pageSize, CallBackHandler callBackHandler);

    /**
     * pageIndex here is boxed Integer, unlike the int used elsewhere.
     */
    void otherPeopleAdvisoryEvaluateList(Long professionPeopleId,
                                         Integer pageIndex, CallBackHandler callBackHandler);
}
