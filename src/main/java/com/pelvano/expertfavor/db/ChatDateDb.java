/*
 * Keeps one chat-date row per (current user, recordType, historyId) in the chatDateRecord table of
 * the shared database. Every query, insert and delete filters on the "userJid" preference, read
 * again on each call, so one singleton serves whichever account is current. saveChatDate consults
 * hasRecord before inserting, and the two read methods return "" when nothing matches.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.utils.PreferenceUtil;

public class ChatDateDb {
	private SQLiteDatabase db;
	/**
	 * Created by the first getInstance call; the Context passed then is kept and used for every
	 * later call.
	 */
	private static ChatDateDb chatDateDb = null;
	private DbHelper dbHelper;
	private Context context;

	public static ChatDateDb getInstance(Context cxt) {
		if (chatDateDb == null) {
			chatDateDb = new ChatDateDb(cxt);
		}
		return chatDateDb;
	}

	private ChatDateDb(Context context) {
		this.context = context;
		dbHelper = DbHelper.getInstance(context);
		// Copies the single writable connection opened by DbHelper instead of opening its own.
		db = dbHelper.db;
	}

	/*
	 * 判断数据库历史聊天记录中是否有该条日期纪录
	 */
	public int hasRecord(String recordType,String historyId) {
		String sql =  " select * from chatDateRecord where whosRecord = ? and recordType = ? and historyId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil.readStringValue(context,"userJid"),recordType,historyId});
		// Number of matching rows, so 0 means absent; mainId is not part of the match.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/*
	 * 保存聊天日期记录
	 */
	public void saveChatDate(String recordType,String mainId,String historyId,String date){
		// Because the check ignores mainId, a historyId already stored for this user and type
		// under any mainId is not inserted again.
		if(hasRecord(recordType,historyId) == 0){//不包含
			ContentValues values = new ContentValues();
			values.put("recordType", recordType);
			values.put("mainId", mainId);
			values.put("historyId",historyId);
			values.put("date", date);
			values.put("whosRecord", PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("chatDateRecord", "_id", values);
		}
	}
	
	/*
	 * 获得该用户最后一条聊天记录的日期
	 */
	public String getLastChatDate(String recordType,String mainId){
		String date = "";
		// The declared type "long" gives historyId numeric affinity, so the descending sort is
		// numeric and LIMIT 0,1 keeps the highest, e.g. 105 ahead of 99.
		String sql = " select date from chatDateRecord where whosRecord = ? and recordType = ? and mainId = ? order by historyId desc LIMIT 0,1";
		Cursor cursor = db.rawQuery(sql, new String[]{PreferenceUtil.readStringValue(context, "userJid"),recordType,mainId});
		// At most one row comes back, so date is set once or stays "".
		while(cursor.moveToNext()){
			date = cursor.getString(0);
		}
		cursor.close();
		return date;
	}
	
	/*
	 * 根据historyId获取该条聊天记录的date
	 */
	public String getChatDateByMessageId(String recordType,String mainId,String historyId){
		String date = "";
		String sql = " select date from chatDateRecord where whosRecord = ? and recordType = ? and mainId = ? and historyId = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{PreferenceUtil.readStringValue(context, "userJid"),recordType,mainId,historyId});
		// If duplicate rows match, the last one read is returned.
		while(cursor.moveToNext()){
			date = cursor.getString(0);
		}
		cursor.close();
		return date;
	}
	
	/*
	 * 删除指定数据
	 */
	public void deleteChatDateRecord(String recordType,String mainId){
		String whereClause = "whosRecord = ? and recordType = ? and mainId = ?";
		String[] whereArgs = {PreferenceUtil.readStringValue(context, "userJid"),recordType,mainId};
		// Removes every date row of this conversation for the current user.
		db.delete("chatDateRecord", whereClause, whereArgs);
	}

}
