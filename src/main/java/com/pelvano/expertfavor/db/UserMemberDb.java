/*
 * Caches other users' profiles in userMemberRecord, keyed by userId, with rstatus marking the
 * relationship. The queries treat rstatus 1 as a friend, and setRstatus writes 2 for a non-friend.
 * saveMemberInfo upserts through getInfo. getFriendList and isFriend filter on rstatus 1, so a
 * stored profile counts as a friend only when that column holds 1. setAllRstatus moves every
 * stored user to the non-friend state but keeps the profiles for later lookups.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.expertfavor.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 *
 */
public class UserMemberDb {

    /**
     * Created lazily by getInstance; the Context passed on later calls is ignored.
     */
    private static UserMemberDb userMemberDb = null;

    private DbHelper dbHelper;
    private SQLiteDatabase db;

    public static UserMemberDb getInstance(Context cxt){
        if (userMemberDb == null){
            userMemberDb = new UserMemberDb(cxt);
        }
        return userMemberDb;
    }

    private UserMemberDb(Context context){
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.db;
    }

    /**
     * 获取用户信息
     * */
    public MemberInfo getInfo(long userId){
        MemberInfo memberInfo = null;
        String sql = "select userId,nick,image,personalitySign,birthday," +
                "sex,height,constellation,age,job,provinceId,cityId,idAttest,singleImage,rstatus,remark"
                + " from userMemberRecord where userId = ? ";
        String[] selectionArgs = {userId + ""};
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            // Indexes follow the select list. getFriendList repeats this mapping, so a column
            // reorder must be made in both places.
            memberInfo = new MemberInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getInt(5),
                    cursor.getInt(6),cursor.getInt(7), cursor.getInt(8),
                    cursor.getString(9), cursor.getLong(10),cursor.getLong(11),
                    cursor.getInt(12),cursor.getString(13),cursor.getInt(14), cursor.getString(15));
        }

        cursor.close();

        return memberInfo;
    }

    /**
     * 保存用户信息
     * */
    public void saveMemberInfo(MemberInfo memberInfo){
        // A null from getInfo leads to an insert of all 16 columns; otherwise updateMemberInfo
        // rewrites the 15 non-key columns.
        if (getInfo(memberInfo.userId) == null){
            ContentValues values = new ContentValues();
            values.put("userId" , memberInfo.userId);
            values.put("nick" , memberInfo.nick);
            values.put("image" , memberInfo.image);
            values.put("personalitySign" , memberInfo.personalitySign);
            values.put("birthday" , memberInfo.birthday);
            values.put("sex" , memberInfo.sex);
            values.put("height" , memberInfo.height);
            values.put("constellation" , memberInfo.constellation);
            values.put("age" , memberInfo.age);
            values.put("job" , memberInfo.job);
            values.put("provinceId" , memberInfo.provinceId);
            values.put("cityId" , memberInfo.cityId);
            values.put("idAttest" , memberInfo.idAttest);
            values.put("singleImage" , memberInfo.singleImage);
            values.put("rstatus" , memberInfo.rstatus);
            values.put("remark" , memberInfo.remark);
            db.insert("userMemberRecord","_id",values);
        }else {
            updateMemberInfo(memberInfo);
        }
    }

    /**
     * 更新用户信息
     * */
    public void updateMemberInfo(MemberInfo memberInfo){
        ContentValues values = new ContentValues();
        values.put("nick" , memberInfo.nick);
        values.put("image" , memberInfo.image);
        values.put("personalitySign" , memberInfo.personalitySign);
        values.put("birthday" , memberInfo.birthday);
        values.put("sex" , memberInfo.sex);
        values.put("height" , memberInfo.height);
        values.put("constellation" , memberInfo.constellation);
        values.put("age" , memberInfo.age);
        values.put("job" , memberInfo.job);
        values.put("provinceId" , memberInfo.provinceId);
        values.put("cityId" , memberInfo.cityId);
        values.put("idAttest" , memberInfo.idAttest);
        values.put("singleImage" , memberInfo.singleImage);
        values.put("rstatus" , memberInfo.rstatus);
        values.put("remark" , memberInfo.remark);
        String whereClause = "userId = ?";
        String[] whereArgs = { memberInfo.userId + "" };
        // Matches on userId only; an unknown id updates nothing and inserts nothing.
        db.update("userMemberRecord",values,whereClause,whereArgs);
    }

    /**
     * 设置好友关系
     * */
    public void setRstatus(long userId){
        ContentValues values = new ContentValues();
        values.put("rstatus" , 2); //2表示不是好友
        values.put("remark" , "");
        String whereClause = "userId = ?";
        String[] whereArgs = { userId + "" };
        db.update("userMemberRecord",values,whereClause,whereArgs);
    }

    /**
     * Runs one update per stored row rather than a single statement, so N users mean N updates.
     * Every row ends with rstatus 2 and an empty remark.
     */
    public void setAllRstatus(){
        String sql = "select userId from userMemberRecord ";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            setRstatus(cursor.getLong(0));
        }

        cursor.close();
    }

    /**
     * 更新备注
     * */
    public void updateMark(String remark,String userId){
        ContentValues values = new ContentValues();
        values.put("remark" , remark);
        String whereClause = " userId = ?";
        String[] whereArgs = { userId };
        db.update("userMemberRecord",values,whereClause,whereArgs);
    }

    /**
     * 获取所有好友
     * */
    public List<MemberInfo> getFriendList(){
        List<MemberInfo> memberInfos = new ArrayList<MemberInfo>();
        String sql = "select userId,nick,image,personalitySign,birthday," +
                "sex,height,constellation,age,job,provinceId," +
                "cityId,idAttest,singleImage,rstatus,remark from userMemberRecord where rstatus = 1";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            MemberInfo memberInfo = new MemberInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getInt(5),
                    cursor.getInt(6),cursor.getInt(7), cursor.getInt(8),
                    cursor.getString(9), cursor.getLong(10),cursor.getLong(11),
                    cursor.getInt(12),cursor.getString(13),cursor.getInt(14), cursor.getString(15));
            memberInfos.add(memberInfo);
        }

        cursor.close();

        return memberInfos;
    }

    /**
     * 根据用户id判断是否为好友
     * */
    public boolean isFriend(long userId){
        // Counts rows with rstatus 1 for this id; any other rstatus, including 2, makes the result
        // false.
        String sql = "select * from userMemberRecord where  rstatus = 1 and userId = ?";
        Cursor c = db.rawQuery(sql,new String[]{userId+""});
        int count = c.getCount();
        c.close();
        return count > 0;
    }
}
