/*
 * Declares feedback calls for adding, paging one's own feedback and finding one by long id;
 * results arrive through the CallBackHandler.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface FeedBackDao {

    void addFeedBack(String title, String content,
                     String images, CallBackHandler callBackHandler);

    void selfFeedBack(int index, CallBackHandler callBackHandler);

    void findFeedBack(long id, CallBackHandler callBackHandler);
}
