/*
 * Declares calls that list, publish, modify and remove resume and case items. Every method returns
 * its outcome only through the CallBackHandler.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * 求职简历dao
 * */
public interface JobResumeDao {

	void jobResumeList(CallBackHandler callBackHandler);

	void jobCaseList(CallBackHandler callBackHandler);

	/**
	 * Item ids for modify and remove are boxed Long, so null can be passed.
	 */
	void modifyJobResume(Long jobResumeItemId, String text, String images,
			CallBackHandler callBackHandler);

	void modifyJobCase(Long jobCaseItemId, String text, String images,
			CallBackHandler callBackHandler);

	void removeJobResume(Long jobResumeItemId,
			CallBackHandler callBackHandler);

	void removeJobCase(Long jobCaseItemId, CallBackHandler callBackHandler);

	void publishJobResume(String text, String images, CallBackHandler callBackHandler);

	void publishJobCase(String text, String images, CallBackHandler callBackHandler);
}
