/*
 * Stores and pages chat messages in chatRecord, one row per (current user, recordType, historyId,
 * mainId), where recordType and mainId name a conversation. saveChatMsg inserts only after
 * hasChatRecord finds no match, and every statement filters on the "userJid" preference read at
 * call time. Reads join each message to userMemberRecord by fromId to add the sender image, and
 * return 20 messages per page, oldest first, inside a OneMessages. getChatMsg also registers its
 * result in EPApplication.AllMessageMapData under recordType + mainId, so it starts a
 * conversation's in-memory list, while getMoreChatMsg only returns an older page for the caller to
 * merge.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.model.ChatMsg;
import com.pelvano.expertfavor.model.OneMessages;
import com.pelvano.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天功能的数据库
 *
 */
public class ChatDb {
	private SQLiteDatabase db;
	/**
	 * Built by the first getInstance call; later Context arguments are ignored.
	 */
	private static ChatDb chatDb = null;
	private DbHelper dbHelper;
	private Context context;

	public static ChatDb getInstance(Context cxt) {
		if (chatDb == null) {
			chatDb = new ChatDb(cxt);
		}
		return chatDb;
	}

	private ChatDb(Context context) {
		this.context = context;
		dbHelper = DbHelper.getInstance(context);
		db = dbHelper.db;
	}

	/**
	 * 判断对应消息纪录是否存在
	 */
	private int hasChatRecord(String recordType,String historyId,String mainId) {
		String sql =  " select * from chatRecord where whosRecord = ? and recordType = ? and historyId = ? and mainId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil.readStringValue(context,"userJid"),recordType,historyId,mainId});
		int count = cursor.getCount();
		cursor.close();
		// A count above 0 means the message is already stored.
		return count;
	}
	
	/*
	 * 删除消息纪录
	 */
	public boolean deleteChatMsg(String recordType,String historyId){
		String whereClause = " whosRecord = ? and recordType = ? and historyId = ? ";
		String[] whereArgs = { PreferenceUtil.readStringValue(context, "userJid"),recordType,historyId};
		// delete returns the number of rows removed, so true means at least one. mainId is not
		// matched, so rows with this historyId under every mainId of the type are removed.
		int count = db.delete("chatRecord", whereClause, whereArgs);
		return count > 0;
	}

	/**
	 * 保存消息纪录
	 */
	public void saveChatMsg(ChatMsg msg,String mainId,String recordType) {
		// historyId is bound as text; the column's numeric affinity makes "42" match a stored 42.
		if(hasChatRecord(recordType,msg.historyId+"",mainId) == 0){//不包含
			ContentValues values = new ContentValues();
			values.put("historyId", msg.historyId);
			values.put("fromId", msg.fromId);
			values.put("creationDate", msg.creationDate);
			values.put("stanza", msg.stanza);
			values.put("msgType", msg.msgType);
			values.put("title",msg.title);
			values.put("resLink", msg.resLink);
			values.put("resTime", msg.resTime);
			values.put("mainId",mainId);
			values.put("recordType",recordType);
			values.put("whosRecord", PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("chatRecord", "_id", values);
		}
	}

	/*
	 * 更新消息记录用户头像
	 */
	public void updateChatMsg(String image, long fromId,String mainId,String recordType) {
		ContentValues values = new ContentValues();
		values.put("chatMemImage", image);
		String whereClause = "whosRecord = ? and mainId= ? and recordType= ? and fromId= ?";
		// fromId is bound as its decimal text; every message from that sender in the conversation
		// is updated.
		String[] whereArgs = { PreferenceUtil.readStringValue(context, "userJid"),mainId,recordType,fromId+""};
		db.update("chatRecord", values,whereClause, whereArgs);
	}

	/*
	 *  首次获取对应用户或群组聊天消息记录
	 */
	public OneMessages getChatMsg(String recordType, String mainId) {
		OneMessages oneMessages = new OneMessages();
		// The entry is put before rows load and the same object is filled below, so a holder of
		// the map sees the messages; any earlier entry under this key is replaced.
		EPApplication.AllMessageMapData.put(recordType + mainId, oneMessages);
		// Inner join: a message whose fromId has no userMemberRecord row is left out, and a sender
		// with two such rows yields the message twice.
		String sql = "select a.historyId,a.fromId,a.creationDate,a.stanza,a.msgType,a.title,a.resLink,a.resTime,a.mainId,a.recordType,b.image from chatRecord as a,userMemberRecord as b  where a.fromId = b.userId  and a.whosRecord = ? and a.recordType = ? and a.mainId = ? order by a.historyId desc LIMIT 0,20";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil.readStringValue(context,"userJid"),recordType, mainId });
		List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
		// 倒序插入，使列表按historyId升序排列
		while (cursor.moveToNext()) {
			ChatMsg chatMsg = new ChatMsg(cursor.getLong(0),
					cursor.getLong(1), cursor.getString(2), cursor.getString(3),
					cursor.getInt(4), cursor.getString(5),cursor.getString(6), cursor.getInt(7), cursor.getLong(8),
					cursor.getString(9),cursor.getString(10));
			// Prepending reverses the newest-first cursor, e.g. historyIds 30, 29, 28 become 28,
			// 29, 30.
			chatMsgs.add(0,chatMsg);
		}
		oneMessages.chatMsgs.addAll(chatMsgs);
		cursor.close();
		return oneMessages;
	}
	
	/*
	 *  获取更多对应用户或群组聊天消息记录
	 */
	public OneMessages getMoreChatMsg(String recordType, String mainId, int dbPageNo) {
		OneMessages oneMessages = new OneMessages();
		// The offset is dbPageNo * 20: dbPageNo 1 skips the newest 20 and returns the 21st to
		// 40th, and 0 repeats getChatMsg's page. Past the oldest message the list is empty.
		String sql = "select a.historyId,a.fromId,a.creationDate,a.stanza,a.msgType,a.title,a.resLink,a.resTime,a.mainId,a.recordType,b.image from chatRecord as a,userMemberRecord as b where a.fromId = b.userId and a.whosRecord = ? and a.recordType = ? and a.mainId = ? order by a.historyId desc LIMIT " + dbPageNo * 20 + ",20";
		Cursor cursor = db.rawQuery(sql,
				new String[] {PreferenceUtil.readStringValue(context,"userJid"), recordType, mainId });
		List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
		while (cursor.moveToNext()) {
			ChatMsg chatMsg = new ChatMsg(cursor.getLong(0),
					cursor.getLong(1), cursor.getString(2), cursor.getString(3),
					cursor.getInt(4), cursor.getString(5),cursor.getString(6), cursor.getInt(7), cursor.getLong(8),
					cursor.getString(9),cursor.getString(10));
			chatMsgs.add(0,chatMsg);
		}
		// Unlike getChatMsg, the result is not put into AllMessageMapData.
		oneMessages.chatMsgs.addAll(chatMsgs);
		cursor.close();
		return oneMessages;
	}
	
	/*
	 * 删除指定数据
	 */
	public void deleteChatRecord(String recordType,String mainId){
		String whereClause = "whosRecord = ? and recordType = ? and mainId = ?";
		String[] whereArgs = {PreferenceUtil.readStringValue(context, "userJid"),recordType,mainId};
		db.delete("chatRecord", whereClause, whereArgs);
	}
}
