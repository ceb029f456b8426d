/*
 * Maps a resource link to the path of a locally stored copy in resCacheRecord. insert acts as an
 * upsert, using isExists to choose between update and a new row. getFilePath reads the path back
 * for a link.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 资源缓存
 *
 */
public class ResCacheDb {
    private static ResCacheDb resCacheDb = null;

    private DbHelper dbHelper;
    private SQLiteDatabase db;

    public static ResCacheDb getInstance(Context cxt){
        if (resCacheDb == null){
            resCacheDb = new ResCacheDb(cxt);
        }
        return resCacheDb;
    }

    private ResCacheDb(Context context){
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.db;
    }

    /**
     * 判断资源链接的缓存记录是否存在
     * */
    public boolean isExists(String resLink){
        String sql = "select _id from resCacheRecord where resLink = ?";
        Cursor c = db.rawQuery(sql, new String[]{ resLink });
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * 添加或更新资源链接对应的文件
     * */
    public void insert(String resLink, String filePath){
        if (isExists(resLink)){
            update(resLink,filePath);
        }else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("resLink", resLink);
            contentValues.put("filePath", filePath);
            db.insert("resCacheRecord", "_id", contentValues);
        }
    }

    /**
     * 根据资源链接获得文件路径
     * */
    public String getFilePath(String resLink){
        String sql = "select filePath from resCacheRecord where resLink = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{resLink});
        cursor.moveToFirst();
        String filePath = cursor.getString(0);
        cursor.close();
        return filePath;
    }

    /**
     * 更新文件地址
     * */
    public void update(String resLink, String filePath){
        ContentValues values = new ContentValues();
        // resLink is written back with its own value, so only filePath changes in effect.
        values.put("resLink",resLink);
        values.put("filePath",filePath);
        String whereClause = "resLink = ?";
        String[] whereArgs = { resLink };
        db.update("resCacheRecord",values,whereClause,whereArgs);
    }

    /**
     * 删除资源链接
     * */
    public void delete(String resLink){
        String whereClause = " resLink = ?";
        String[] whereArgs = { resLink };
        db.delete("resCacheRecord",whereClause,whereArgs);
    }
}
