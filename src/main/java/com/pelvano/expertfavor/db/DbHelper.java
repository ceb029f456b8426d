/*
 * Opens one SQLite database named "RM" and exposes its writable SQLiteDatabase through the public
 * db field, which ChatDb, ChatDateDb and CityDb copy when first built. getInstance caches one
 * DbHelper, so those classes share the same connection. The inner SqlLiteHelper creates fourteen
 * tables on first open and, when the version number rises, drops them all and recreates them
 * empty. In SQLite, columns declared "long" get numeric affinity, while "text" and "integer"
 * columns get text and integer affinity.
 */
package com.pelvano.expertfavor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper {
	private SqlLiteHelper helper;
	/**
	 * Read directly by the table classes; it stays open until closeDb.
	 */
	public SQLiteDatabase db;

	/**
	 * Set by the first getInstance call and returned from then on.
	 */
	private static DbHelper instance = null;

	/**
	 * The constructor is public, so calling it directly opens a second helper and connection apart
	 * from the cached instance.
	 */
	public DbHelper(Context context) {
		helper = new SqlLiteHelper(context);
		// getWritableDatabase runs onCreate or onUpgrade on first open as needed, so table setup
		// happens here on the calling thread.
		db = helper.getWritableDatabase();
	}

	/**
	 * Closes the shared connection; the db references copied by the table classes then point at a
	 * closed database, and getInstance still returns this same instance.
	 */
	public void closeDb() {
		db.close();
		helper.close();
	}

	/**
	 * Only the first call's Context is used; later ones are ignored.
	 */
	public static DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	private class SqlLiteHelper extends SQLiteOpenHelper {

		public SqlLiteHelper(Context context) {
			// Version 1; raising it makes onUpgrade run on devices holding an older file. The null
			// factory means default cursors.
			super(context, "RM", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS makes each statement a no-op for a table that is already present.
			String sql1 = "CREATE TABLE  IF NOT EXISTS cityRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, cityId text , cityName text , shortCityName text , forshort text , isHot text , provinceName text )";
			db.execSQL(sql1);

			String sql2 = "CREATE TABLE  IF NOT EXISTS provinceRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, provinceId text , provinceName text )";
			db.execSQL(sql2);

			String sql3 = "CREATE TABLE  IF NOT EXISTS mineRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, userId long , nick text , image text , personalitySign text , birthday text , sex integer , phoneNum text , height integer , constellation integer , age integer , job text , provinceId long , cityId long, idAttest integer , singleImage text , rstatus integer , remark text ,interestedProfessionTypes text,interestedProfessionTypeIds,text )";
			db.execSQL(sql3);

			String sql4 = "CREATE TABLE  IF NOT EXISTS rentRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, userId long , price text , timeScope text , serviceTags text , serviceScope text, weixinNum text , phoneNum text )";
			db.execSQL(sql4);
			
			String sql5 = "CREATE TABLE  IF NOT EXISTS discoverTable( _id INTEGER PRIMARY KEY AUTOINCREMENT,discoverId long , userId long , nickName text , image text , birthday text , sex integer , cText text , images text , imageSize integer ,dycType integer  , videoUrl text , createTime text , authority integer , isDoGood integer , pageviews integer , goodNum integer , reviews integer , shareNum integer )";
			db.execSQL(sql5);

			String sql6 = "CREATE TABLE  IF NOT EXISTS userMemberRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, userId long , nick text , image text , personalitySign text , birthday text , sex integer , height integer , constellation integer , age integer , job text , provinceId long , cityId long, idAttest integer , singleImage text , rstatus integer , remark text )";
			db.execSQL(sql6);
			
			String sql7 = "CREATE TABLE IF NOT EXISTS resCacheRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, resLink text , filePath text )";
			db.execSQL(sql7);
			
			String sql8 = "CREATE TABLE IF NOT EXISTS tagRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, tagName text , selected integer , userId long )";
			db.execSQL(sql8);

			String sql9 = "CREATE TABLE  IF NOT EXISTS historyRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, mainId long  ,name text,image text, date text , stanza text , msgType text , noReadNum integer , orderNum integer , recordType text , whosRecord text )";
			db.execSQL(sql9);

			// ChatDb matches rows on whosRecord, recordType, mainId and historyId; the table has
			// no unique constraint, so duplicates are kept out only by ChatDb's check before
			// inserting.
			String sql0 = "CREATE TABLE  IF NOT EXISTS chatRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT, historyId long , fromId long , creationDate text , stanza text , msgType integer ,  title text , resLink text , resTime integer , mainId long , recordType text  , whosRecord text)";
			db.execSQL(sql0);

			// Used by ChatDateDb; here too duplicates are kept out only by the check before
			// inserting.
			String sql11 = "CREATE TABLE  IF NOT EXISTS chatDateRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT,mainId long , historyId long , date text , recordType text , whosRecord text)";
			db.execSQL(sql11);
			
			String sql12 = "CREATE TABLE  IF NOT EXISTS friendIdRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT,userId long ,  whosRecord text)";
			db.execSQL(sql12);
			
			String sql13 = "CREATE TABLE  IF NOT EXISTS likerRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT,friendDynId long , userId long , image text , nick text)";
			db.execSQL(sql13);

			String sql14 = "CREATE TABLE  IF NOT EXISTS reviewRecord( _id INTEGER PRIMARY KEY AUTOINCREMENT,friendDynId long ,reviewId long, userId long , nick text ,image text , content text, atUserId long , atUserNick text , atUserImage text ,createTime text)";
			db.execSQL(sql14);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped, chat history and cached data included, so any version bump
			// wipes all local data before the tables are recreated.
			dropTable(db);
			onCreate(db);
		}

		/**
		 * Drops the same fourteen tables onCreate makes; a table added to onCreate survives
		 * upgrades unless it is also listed here.
		 */
		private void dropTable(SQLiteDatabase db) {
			String sql1 = "DROP TABLE IF EXISTS cityRecord";
			db.execSQL(sql1);
			String sql2 = "DROP TABLE IF EXISTS provinceRecord";
			db.execSQL(sql2);
			String sql3 = "DROP TABLE IF EXISTS mineRecord";
			db.execSQL(sql3);
			String sql4 = "DROP TABLE IF EXISTS rentRecord";
			db.execSQL(sql4);
			String sql5 = "DROP TABLE IF EXISTS discoverTable";
			db.execSQL(sql5);
			String sql6 = "DROP TABLE IF EXISTS userMemberRecord";
			db.execSQL(sql6);
			String sql7 = "DROP TABLE IF EXISTS resCacheRecord";
			db.execSQL(sql7);
			String sql8 = "DROP TABLE IF EXISTS tagRecord";
			db.execSQL(sql8);
			String sql9 = "DROP TABLE IF EXISTS historyRecord";
			db.execSQL(sql9);
			String sql10 = "DROP TABLE IF EXISTS chatRecord";
			db.execSQL(sql10);
			String sql11 = "DROP TABLE IF EXISTS chatDateRecord";
			db.execSQL(sql11);
			String sql12 = "DROP TABLE IF EXISTS friendIdRecord";
			db.execSQL(sql12);
			String sql13 = "DROP TABLE IF EXISTS likerRecord";
			db.execSQL(sql13);
			String sql14 = "DROP TABLE IF EXISTS reviewRecord";
			db.execSQL(sql14);
		}
	}
}
