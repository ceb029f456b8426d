/*
 * Keeps a lookup table of provinces in provinceRecord and converts between province id and
 * province name in both directions. The lookups return an empty string rather than null when
 * nothing matches. saveProvince relies on that empty string to decide whether a name is new.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.expertfavor.model.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * 省信息
 *
 */
public class ProvinceDb {

    private static ProvinceDb provinceDb = null;

    private DbHelper dbHelper;
    private SQLiteDatabase db;

    public static ProvinceDb getInstance(Context cxt){
        if (provinceDb == null){
            provinceDb = new ProvinceDb(cxt);
        }
        return provinceDb;
    }

    private ProvinceDb(Context context){
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.db;
    }

    /**
     * 保存省信息
     * */
    public void saveProvince(Province province){
        // Deduplicates by name only: a name already stored is skipped even if its id differs, and
        // the existing row is not updated.
        if (getProvinceId(province.provinceName).equals("")){
            ContentValues values = new ContentValues();
            values.put("provinceId",province.provinceId);
            values.put("provinceName",province.provinceName);
            db.insert("provinceRecord","_id",values);
        }
    }

    /**
     * 获得所有省信息
     * */
    public List<Province> getProvinces(){
        List<Province> provinces = new ArrayList<Province>();
        // There is no ORDER BY, so the list order is whatever SQLite returns.
        String sql = "select provinceId,provinceName from provinceRecord";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()){
            Province province = new Province(cursor.getString(0),cursor.getString(1));
            provinces.add(province);
        }
        cursor.close();
        return provinces;
    }

    /**
     * Returns names only, with the same undefined order as getProvinces.
     */
    public List<String> getProvinceNames(){
        List<String> provinces = new ArrayList<String>();
        String sql = "select provinceName from provinceRecord";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()){
            provinces.add(cursor.getString(0));
        }
        cursor.close();
        return provinces;
    }

    /**
     * 根据省名称，获得省id
     * */
    public String getProvinceId(String provinceName){
        String provinceId = "";
        String sql = "select provinceId from provinceRecord where provinceName = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{provinceName});
        while (cursor.moveToNext()){
            provinceId = cursor.getString(0);
        }
        cursor.close();
        return provinceId;
    }

    /**
     * 根据省id，获得省名称
     * */
    public String getProvinceName(String provinceId){
        String provinceName = "";
        String sql = "select provinceName from provinceRecord where provinceId = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{provinceId});
        while (cursor.moveToNext()){
            provinceName = cursor.getString(0);
        }
        cursor.close();
        return provinceName;
    }

    /**
     * 更新省名称
     * */
    public void updateProvinceName(String provinceId,String provinceName){
        ContentValues values = new ContentValues();
        values.put("provinceName",provinceName);
        String whereClause = "provinceId = ?";
        String[] whereArgs = {provinceId};
        db.update("provinceRecord",values,whereClause,whereArgs);
    }
}
