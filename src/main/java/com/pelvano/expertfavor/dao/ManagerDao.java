/*
 * Declares general-module calls such as the start image, coordinate upload, the index, nearby
 * search and reports, each answering through a CallBackHandler.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * 通用模块dao
 * */
public interface ManagerDao {

	void startImageOfBestNew(CallBackHandler callBackHandler);

	/**
	 * Longitude and latitude travel as Strings, not numbers.
	 */
	void upCoordinate(String longitude, String latitude, CallBackHandler callBackHandler);

	void appIndex(CallBackHandler callBackHandler);

	void memberInfoConf(CallBackHandler callBackHandler);

	void userRegisteredInvitationCode(CallBackHandler callBackHandler);

	/**
	 * Unlike the other list calls, findNearby takes an explicit pageSize along with the page
	 * index.
	 */
	void findNearby(String longitude, String latitude, int pageIndex, int pageSize, CallBackHandler callBackHandler);

	void comType(CallBackHandler callBackHandler);
	
	/**
	 * Reports a user: report type id, reported user id and the report text.
	 */
	void comsub(long typeId, long comUserId, String content, CallBackHandler callBackHandler);
}
