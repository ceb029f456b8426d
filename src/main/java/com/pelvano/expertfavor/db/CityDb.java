/*
 * Local city reference list in cityRecord: saveCity appends rows and the getters look cities up by
 * province, hot flag, id, short name or full name. Rows are not scoped to a user, unlike the chat
 * tables. Single-value lookups return "" when nothing matches.
 */
package com.pelvano.expertfavor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.expertfavor.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityDb {
	private SQLiteDatabase db;
	/**
	 * Built by the first getInstance call; the Context is only used to reach DbHelper and is not
	 * kept.
	 */
	private static CityDb cityDb = null;
	private DbHelper dbHelper;

	public static CityDb getInstance(Context context) {
		if (cityDb == null) {
			cityDb = new CityDb(context);
		}
		return cityDb;
	}

	private CityDb(Context context) {
		dbHelper = DbHelper.getInstance(context);
		db = dbHelper.db;
	}

	/**
	 * 保存城市
	 * 
	 */
	public void saveCity(City city) {
		ContentValues values = new ContentValues();
		values.put("cityId", city.cityId);
		values.put("cityName", city.cityName);
		values.put("shortCityName", city.shortCityName);
		values.put("forshort", city.forshort);
		values.put("isHot", city.isHot);
		values.put("provinceName", city.provinceName);
		// No existence check, so saving the same city twice stores two rows and getCities returns
		// both.
		db.insert("cityRecord", "_id", values);
	}

	/**
	 * 获取城市
	 * 
	 */
	public List<City> getCities() {
		List<City> cities = new ArrayList<City>();
		String sql = "select cityId,cityName,shortCityName,forshort,isHot,provinceName from cityRecord";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			// The select's column order must match the City constructor's arguments: cityId,
			// cityName, shortCityName, forshort, isHot, provinceName.
			City city = new City(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
			cities.add(city);
		}
		cursor.close();
		return cities;
	}

	/**
	 * 获取市名
	 * 
	 */
	public List<String> getCityNames(String provinceName) {
		List<String> cities = new ArrayList<String>();
		String sql = "select shortCityName from cityRecord where provinceName = ?";
		// Names come in storage order; an unknown province gives an empty list.
		Cursor cursor = db.rawQuery(sql, new String[] { provinceName });
		while (cursor.moveToNext()) {
			cities.add(cursor.getString(0));
		}
		cursor.close();
		return cities;
	}

	/*
	 * 获取热门城市短名
	 */
	public List<String> getCitiesIsHot() {
		List<String> cities = new ArrayList<String>();
		String sql = "select shortCityName from cityRecord where isHot = ?";
		// isHot is stored as text and matched against "1"; any other value counts as not hot.
		Cursor cursor = db.rawQuery(sql, new String[] { "1" });
		while (cursor.moveToNext()) {
			cities.add(cursor.getString(0));
		}
		cursor.close();
		return cities;
	}

	/*
	 * 获取城市短名
	 */
	public String getShortCityName(String cityId) {
		String shortCityName = "";
		String sql = "select shortCityName from cityRecord where cityId = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { cityId });
		// If a cityId appears twice, the loop keeps the last row read.
		while (cursor.moveToNext()) {
			shortCityName = cursor.getString(0);
		}
		cursor.close();
		return shortCityName;
	}

	/*
	 * 获取cityId
	 */
	public String getCityId(String shortCityName) {
		String cityId = "";
		String sql = "select cityId from cityRecord where shortCityName = ? ";
		// If two cities share a short name, the id of the last one read is returned.
		Cursor cursor = db.rawQuery(sql, new String[] { shortCityName });
		while (cursor.moveToNext()) {
			cityId = cursor.getString(0);
		}
		cursor.close();
		return cityId;
	}

	/*
	 * 获取短名
	 */
	public String getShortName(String cityName) {
		String shortCityName = "";
		String sql = "select shortCityName from cityRecord where cityName = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { cityName });
		// Needs an exact match on the full name, otherwise "" is returned.
		while (cursor.moveToNext()) {
			shortCityName = cursor.getString(0);
		}
		cursor.close();
		return shortCityName;
	}
}
