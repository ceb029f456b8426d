/*
 * Stores the chat list in historyRecord, one row per conversation identified by mainId plus
 * recordType, and scoped to the current account through whosRecord. Every query and write fills
 * whosRecord from the "userJid" preference. saveTalking is the main write path: it probes with
 * getHistoryMsg and either inserts a full row or hands off to updateMsg. The narrower update
 * methods each change one or two columns of a row that already exists. getHistoryMsgs reads the
 * whole list back.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.utils.DateUtil;
import com.pelvano.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表
 * 
 */
public class HistoryDb {

	/**
	 * Created lazily by the first getInstance call; later calls get this object and their Context
	 * is ignored.
	 */
	private static HistoryDb historyDb = null;

	private DbHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Kept so each call reads "userJid" at query time, so a change of account is picked up without
	 * rebuilding this object.
	 */
	private Context context;

	public static HistoryDb getInstance(Context cxt) {
		if (historyDb == null) {
			historyDb = new HistoryDb(cxt);
		}
		return historyDb;
	}

	private HistoryDb(Context context) {
		this.context = context;
		dbHelper = DbHelper.getInstance(context);
		db = dbHelper.db;
	}

	/**
	 * Returns null when no row matches; if several match, the loop leaves the last one read.
	 * saveTalking uses the null result to choose between insert and update.
	 */
	public HistoryMsg getHistoryMsg(String mainId,String recordType) {
		HistoryMsg historyMsg = null;
		String sql = " select mainId,name,image,date,stanza,msgType,noReadNum,orderNum,recordType "
				+ "from historyRecord where whosRecord = ? and mainId = ? and recordType = ? ";
		String[] selectionArgs = { PreferenceUtil.readStringValue(context, "userJid"),mainId,recordType};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			// Cursor indexes follow the select list, so reordering the SQL columns needs the same
			// change here and in getHistoryMsgs.
			historyMsg = new HistoryMsg(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5),cursor.getInt(6),cursor.getInt(7),cursor.getString(8));
		}
		cursor.close();
		return historyMsg;
	}
	
	/**
	 * Sorted by orderNum ascending, then newest date first within equal orderNum; no rows gives an
	 * empty list, not null.
	 */
	public List<HistoryMsg> getHistoryMsgs() {
		List<HistoryMsg> historyMsgs = new ArrayList<HistoryMsg>();
		String sql = " select mainId,name,image,date,stanza,msgType,noReadNum,orderNum,recordType "
				+ "from historyRecord where whosRecord = ? order by orderNum asc,date desc";
		String[] selectionArgs = { PreferenceUtil.readStringValue(context, "userJid")};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		cursor.getCount();
		while (cursor.moveToNext()) {
			HistoryMsg historyMsg = new HistoryMsg(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5),cursor.getInt(6),cursor.getInt(7),cursor.getString(8));
			historyMsgs.add(historyMsg);
		}
		cursor.close();
		return historyMsgs;
	}

	//删除聊天列表某一行
	public void deleteChatItem(String mainId,String recordType) {
		String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
		String[] whereArgs = {PreferenceUtil.readStringValue(context, "userJid"), mainId,recordType};
		db.delete("historyRecord", whereClause, whereArgs);
	}

	/**
	 * Upsert keyed on whosRecord, mainId and recordType. The update path does not write orderNum,
	 * so the value stored at insert stays until updateTop changes it.
	 */
	public void saveTalking(HistoryMsg item) {
		if (getHistoryMsg(""+item.mainId,item.recordType) == null) {
			ContentValues values = new ContentValues();
			values.put("mainId", item.mainId);
			values.put("name", item.name);
			values.put("image", item.image);
			values.put("date", item.date);
			values.put("stanza", item.stanza);
			values.put("msgType", item.msgType);
			values.put("noReadNum", item.noReadNum);
			values.put("orderNum", item.orderNum);
			values.put("recordType", item.recordType);
			values.put("whosRecord", PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("historyRecord", "_id", values);
		}else{
			updateMsg(item);
		}
	}
	
	/**
	 * 更新消息 
	 * 
	 * */
	public void updateMsg(HistoryMsg item) {
		ContentValues values = new ContentValues();
		values.put("name", item.name);
		values.put("image", item.image);
		values.put("date", item.date);
		values.put("stanza", item.stanza);
		values.put("msgType", item.msgType);
		values.put("noReadNum", item.noReadNum);
		String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
		String[] whereArgs = { PreferenceUtil.readStringValue(context, "userJid"),""+item.mainId,item.recordType};
		db.update("historyRecord", values, whereClause, whereArgs);
	}
	
	/**
	 * 更新名字
	 * 
	 * */
	public void updateName(String name,String mainId,String recordType) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
		String[] whereArgs = { PreferenceUtil.readStringValue(context, "userJid"),mainId,recordType};
		db.update("historyRecord", values, whereClause, whereArgs);
	}
	
	
	/**
	 * 更新置顶
	 * 
	 * */
	public void updateTop(int orderNum,long mainId,String recordType) {
		ContentValues values = new ContentValues();
		values.put("orderNum", orderNum);
		values.put("date", DateUtil.now_yyyy_MM_dd_HH_mm_ss());
		String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
		String[] whereArgs = { PreferenceUtil.readStringValue(context, "userJid"),""+mainId,recordType};
		db.update("historyRecord", values, whereClause, whereArgs);
	}
	
	/**
	 * 清空最后一条聊天记录
	 * 
	 * */
	public void clearLastChat(String mainId,String recordType) {
		ContentValues values = new ContentValues();
		values.put("stanza", "");
		String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
		String[] whereArgs = { PreferenceUtil.readStringValue(context, "userJid"),mainId,recordType};
		db.update("historyRecord", values, whereClause, whereArgs);
	}
	
	/**
	 * 清空未读消息数
	 * 
	 * */
	public void clearNoReadNum(String mainId,String recordType) {
		ContentValues values = new ContentValues();
		values.put("noReadNum", 0);
		String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
		String[] whereArgs = { PreferenceUtil.readStringValue(context, "userJid"),mainId,recordType};
		db.update("historyRecord", values, whereClause, whereArgs);
	}
}
