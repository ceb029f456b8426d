package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * 咨询服务订单dao
 * */
public interface AdvisoryOrderDao {

	/**
	 * 订单数量统计
	 * 
	 * */
	void orderQuantityProfessionPeopleUser(CallBackHandler callBackHandler);

	/**
	 * 订单数量统计
	 * 
	 * */
	void orderQuantityByAdvisoryUser(CallBackHandler callBackHandler);

	/**
	 * 提交订单
	 * 
	 * */
	void submitOrder(long professionPeopleUserId, String content,
			String imagesId, CallBackHandler callBackHandler);

	
	/**
	 * 订单列表
	 * 
	 * */
	void advisoryOrderListByAdvisoryUserId(int orderStatus, int pageIndex,
			CallBackHandler callBackHandler);
	
	/**
	 * 订单列表
	 * 
	 * */
	void advisoryOrderListByProfessionPeopleUserId(int orderStatus, int pageIndex,
			CallBackHandler callBackHandler);
	
	/**
	 * 订单详情
	 * 
	 * */
	public void singleAdvisoryOrderByProfessionPeopleUser(String orderId,
			CallBackHandler callBackHandler);

	/**
	 * 订单详情
	 * 
	 * */
	public void singleAdvisoryOrderByAdvisoryUser(String orderId,
			CallBackHandler callBackHandler);

	/**
	 * 支付订单
	 * 
	 * */
	void payOrderForTran(String orderId, CallBackHandler callBackHandler);

	/**
	 * 同意订单
	 * 
	 * */
	void agreeAdvisoryOrder(String orderId, CallBackHandler callBackHandler);

	/**
	 * 拒绝订单
	 * 
	 * */
	void refuseAdvisoryOrder(String orderId, CallBackHandler callBackHandler);

	/**
	 * 完成订单
	 * 
	 * */
	void finishAdvisoryOrder(String orderId, CallBackHandler callBackHandler);

	/**
	 * 订单喝产生内容列表
	 * 
	 * */
	void advisoryOrderContentListByProfessionPeopleUser(String orderId,
			int pageIndex, CallBackHandler callBackHandler);

	/**
	 * 订单喝产生内容列表
	 * 
	 * */
	public void advisoryOrderContentListByAdvisoryUser(String orderId,
			int pageIndex, CallBackHandler callBackHandler);

	/**
	 * 发布跟进内容
	 * 
	 * */
	void publishAdvisoryContent(String orderId, String content,
			String imagesId, CallBackHandler callBackHandler);

	/**
	 * 回复跟进内容
	 * 
	 * */
	void publishReplyContent(String orderId, String content,
			String imagesId, CallBackHandler callBackHandler);
	
	/**
	 * 发布评价
	 * 
	 * */
	void publishEvaluate(String orderId, Integer evaluateType, String content,
			CallBackHandler callBackHandler);
}
