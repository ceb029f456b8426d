/*
 * Describes one advertisement with a title, images, time window, rate, external link, sort order,
 * type and deletion flag. Its fields are filled from JSON through ParseUtils after the base
 * parsing, which then sets id again from the "id" key.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiGouAd extends BaseItem {

	private static final long serialVersionUID = 8251842788743687935L;
	/**
	 * 广告标题
	 */
	public String title = "";
	/**
	 * 广告小图标
	 */
	public String smallImage = "";
	/**
	 * 广告大图标
	 */
	public String bigImage = "";
	/**
	 * 广告网页图片
	 */
	public String webImage = "";
	/**
	 * 起投时间
	 */
	public String startTime = "";
	/**
	 * 到期时间
	 */
	public String endTime = "";
	/**
	 * 发布时间
	 */
	public String publishTime = "";
	/**
	 * 备注
	 */
	public String remark = "";
	/**
	 * 利率
	 */
	public int rate = 0;
	/**
	 * 外部链接
	 */
	public String outLink = "";
	/**
	 * 排序
	 */
	public int orderNum;
	/** 
	 * 0未删除1已删除
	 */
	public int isDelete = 1;
	/**
	 * 广告类型
	 */
	public int type;
	/**
	 * Every field, including isDelete, is overwritten here, so the initial values matter only for
	 * instances that are never parsed. In those, isDelete starts at 1, marking a fresh ad as
	 * deleted per its field comment, and strings start empty rather than null.
	 */
	@Override
	public void initFromJson(JSONObject item) throws JSONException
	{
	    super.initFromJson(item);
	    
		//Id
		id = ParseUtils.getJsonLong(item, "id");

		//显示名称
		title = ParseUtils.getJsonString(item, "title");

		//logo
		smallImage = ParseUtils.getJsonString(item, "smallImage");
		

		//大图
		bigImage = ParseUtils.getJsonString(item, "bigImage");
		

		//网页图片
		webImage = ParseUtils.getJsonString(item, "webImage");
		
		//广告类型
		type = ParseUtils.getJsonInt(item, "type");
		

		//开始时间
		startTime = ParseUtils.getJsonString(item, "startTime");

		//结束时间
		endTime = ParseUtils.getJsonString(item, "endTime");
		

		//发布时间
		publishTime = ParseUtils.getJsonString(item, "publishTime");
		

		//备注
		remark = ParseUtils.getJsonString(item, "remark");
		

		//利率
		rate = ParseUtils.getJsonInt(item, "rate");

		//外界链接
		outLink = ParseUtils.getJsonString(item, "outLink");

		//排序
		orderNum = ParseUtils.getJsonInt(item, "orderNum");
		
		//是否删除
		isDelete = ParseUtils.getJsonInt(item, "isDelete");
	}
	
}
