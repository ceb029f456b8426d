/*
 * Persists the signed-in user's own profile in mineRecord, keyed by userId. saveMemberInfo is an
 * upsert: it probes with getInfo, inserts a full row when nothing is found, and otherwise
 * delegates to updateMemberInfo. updateMemberInfo rewrites every profile column except userId.
 * getInfo rebuilds a MemberInfo from the stored row, and deleteMemberInfo removes it.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.expertfavor.model.MemberInfo;

/**
 * 用户自己信息
 * 
 */
public class MineInfoDb {

	/**
	 * Created lazily by the first getInstance call; the Context passed on later calls is ignored.
	 */
	private static MineInfoDb mineInfoDb = null;

	private DbHelper dbHelper;
	private SQLiteDatabase db;

	public static MineInfoDb getInstance(Context cxt) {
		if (mineInfoDb == null) {
			mineInfoDb = new MineInfoDb(cxt);
		}
		return mineInfoDb;
	}

	private MineInfoDb(Context context) {
		dbHelper = DbHelper.getInstance(context);
		db = dbHelper.db;
	}

	/**
	 * 保存用户信息
	 * 
	 * */
	public void saveMemberInfo(MemberInfo memberInfo) {
		// A null from getInfo is the only sign that no row exists. Insert and update write the
		// same 18 profile columns, and insert adds userId as well.
		if (getInfo(memberInfo.userId) == null) {
			ContentValues values = new ContentValues();
			values.put("userId", memberInfo.userId);
			values.put("nick", memberInfo.nick);
			values.put("image", memberInfo.image);
			values.put("personalitySign", memberInfo.personalitySign);
			values.put("birthday", memberInfo.birthday);
			values.put("sex", memberInfo.sex);
			values.put("phoneNum", memberInfo.phoneNum);
			values.put("height", memberInfo.height);
			values.put("constellation", memberInfo.constellation);
			values.put("age", memberInfo.age);
			values.put("job", memberInfo.job);
			values.put("provinceId", memberInfo.provinceId);
			values.put("cityId", memberInfo.cityId);
			values.put("idAttest", memberInfo.idAttest);
			values.put("singleImage", memberInfo.singleImage);
			values.put("rstatus", memberInfo.rstatus);
			values.put("remark", memberInfo.remark);
			values.put("interestedProfessionTypes", memberInfo.interestedProfessionTypes);
			values.put("interestedProfessionTypeIds", memberInfo.interestedProfessionTypeIds);
			db.insert("mineRecord", "_id", values);
		} else {
			updateMemberInfo(memberInfo);
		}
	}

	/**
	 * 更新用户信息
	 * 
	 * */
	public void updateMemberInfo(MemberInfo memberInfo) {
		ContentValues values = new ContentValues();
		values.put("nick", memberInfo.nick);
		values.put("image", memberInfo.image);
		values.put("personalitySign", memberInfo.personalitySign);
		values.put("birthday", memberInfo.birthday);
		values.put("sex", memberInfo.sex);
		values.put("phoneNum", memberInfo.phoneNum);
		values.put("height", memberInfo.height);
		values.put("constellation", memberInfo.constellation);
		values.put("age", memberInfo.age);
		values.put("job", memberInfo.job);
		values.put("provinceId", memberInfo.provinceId);
		values.put("cityId", memberInfo.cityId);
		values.put("idAttest", memberInfo.idAttest);
		values.put("singleImage", memberInfo.singleImage);
		values.put("rstatus", memberInfo.rstatus);
		values.put("remark", memberInfo.remark);
		values.put("interestedProfessionTypes", memberInfo.interestedProfessionTypes);
		values.put("interestedProfessionTypeIds", memberInfo.interestedProfessionTypeIds);
		// userId is turned into a string for the bind argument; an id with no row updates nothing
		// and inserts nothing.
		String whereClause = "userId = ?";
		String[] whereArgs = { memberInfo.userId + "" };
		db.update("mineRecord", values, whereClause, whereArgs);
	}

	/**
	 * 根据 用户id 获取 用户信息
	 * 
	 * */
	public MemberInfo getInfo(long userId) {
		MemberInfo memberInfo = null;
		String sql = "select userId,nick,image,personalitySign,birthday,sex,phoneNum,height,constellation,age,job,provinceId,cityId,idAttest,singleImage,rstatus,remark,interestedProfessionTypes,interestedProfessionTypeIds"
				+ " from mineRecord where userId = ? ";
		String[] selectionArgs = { userId + "" };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			// The 19 indexes follow the select list in the order the MemberInfo constructor takes
			// them. A column added to the query must go in at the same position here and in the
			// constructor call.
			memberInfo = new MemberInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6),
					cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getString(10),
					cursor.getLong(11), cursor.getLong(12), cursor.getInt(13),
					cursor.getString(14), cursor.getInt(15), cursor.getString(16),cursor.getString(17),cursor.getString(18));
		}
		cursor.close();
		return memberInfo;
	}

	/**
	 * 删除用户信息
	 * 
	 * */
	public void deleteMemberInfo(long userId) {
		String whereClause = "userId = ?  ";
		String[] whereArgs = { userId + "" };
		db.delete("mineRecord", whereClause, whereArgs);
	}
}
