/*
 * Defines the SQLite schema the adapter relies on: onCreate builds seven tables inside one
 * transaction, and onUpgrade drops only level and course before rerunning onCreate. Because of the
 * IF NOT EXISTS clauses, the other five tables and their rows stay in place across an upgrade.
 * SQLiteOpenHelper calls these methods itself when the database is opened and is missing or has an
 * older version number.
 */
package com.brametro.Database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 데이터베이스 생성 및 업데이트 실제 DB 구현
 *
 */
public class DBHelper extends SQLiteOpenHelper implements DBAbstract {

	/**
	 * Log tag for the creation and upgrade messages.
	 */
	final String TAG = "DBHelper";
	
	/**
	 * DataBase 생성자 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The version passed here is compared with the stored one to decide whether onCreate or
		// onUpgrade runs.
		super(context, name, factory, version);
	}


	/**
	 * DataBase 생성시 불려짐.
	 */
	public void onCreate(SQLiteDatabase db) {

		Log.e(TAG, "DB creating tables");

		// If any CREATE throws, setTransactionSuccessful is skipped, so endTransaction rolls back
		// every table created before it; the error is only logged.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS courseCate("
					+ "course_cate_no INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "course_cate_name TEXT NOT NULL "
					+ ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS courseCateSub("
					+ "course_cate_sub_no INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "course_level_cate TEXT NOT NULL, "
					+ "course_cate_sub_name TEXT NOT NULL "
					+ ");");			
						
			db.execSQL("CREATE TABLE IF NOT EXISTS level("
					+ "level_no INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "level_id TEXT NOT NULL, "
					+ "level_name TEXT NOT NULL, "
					+ "level_description CHAR(100), "
					+ "level_image TEXT "
					+ ");");
	
			db.execSQL("CREATE TABLE IF NOT EXISTS course("
					+ "course_no INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "course_level_cate TEXT NOT NULL, "
					+ "course_id TEXT NOT NULL, "
					+ "course_name TEXT NOT NULL, "
					+ "course_subject TEXT NOT NULL, "
					+ "course_cover_url TEXT NOT NULL, "
					+ "course_cover_url_small TEXT NOT NULL, "
					+ "course_cover_url_large TEXT NOT NULL, "
					+ "course_description TEXT NOT NULL, "
					+ "course_bg_url TEXT NOT NULL, "
					+ "course_subject_app TEXT"
					+ ");");
		
			
			db.execSQL("CREATE TABLE IF NOT EXISTS srtfiles("
					+ "srtfile_no INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "srtfile_type INTEGER, "
					+ "srtfile_nationalcode TEXT, "
					+ "srtfile_url TEXT, "
					+ "srtfile_name TEXT UNIQUE NOT NULL, "
					+ "srtfile_updatedate INTEGER NOT NULL"
					+ ");");

			// The UNIQUE word_favo_no keeps each word at most once, and word_favo_index is the
			// order that selectWordFavorites sorts by.
			db.execSQL("CREATE TABLE IF NOT EXISTS wordFavorites("
					+ "word_favo_index INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "word_favo_no INTEGER UNIQUE NOT NULL, "
					+ "word_favo_level INTEGER, "
					+ "word_favo_date LONG, "
					+ "word_favo_time TEXT,"
					+ "word_favo_chinese TEXT, "
					+ "word_favo_korean TEXT, "
					+ "word_favo_pinyin TEXT, "
					+ "word_favo_mp3url TEXT"
					+ ")");

			// coupon_id has no AUTOINCREMENT, so the id supplied with each coupon becomes the row
			// id.
			db.execSQL("CREATE TABLE IF NOT EXISTS coupons("
					+ "coupon_id INTEGER PRIMARY KEY, "
					+ "coupon_thumb_url TEXT, "
					+ "coupon_thumb_width INTEGER, "
					+ "coupon_thumb_height INTEGER, "
					+ "coupon_img_url TEXT,"
					+ "coupon_img_width INTEGER, "
					+ "coupon_img_height INTEGER, "
					+ "coupon_img_name TEXT, "
					+ "coupon_link TEXT, "
					+ "coupon_start_date_time TEXT, "
					+ "coupon_end_date_time TEXT, "
					+ "coupon_code TEXT, "
					+ "coupon_amount INTEGER, "
					+ "coupon_type INTEGER, "
					+ "coupon_description TEXT, "
					+ "coupon_target INTEGER"
					+ ")");
				
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "Error creating tables and debug data : " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.e(TAG, "DB onUpgrade");

		db.beginTransaction();
		try {
			// Only course and level are dropped, so their rows are removed and rebuilt with the
			// current schema, while favorites, coupons, categories and subtitle records survive.
			db.execSQL("DROP TABLE IF EXISTS level");
			db.execSQL("DROP TABLE IF EXISTS course");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "Error onUpgrade : " + e.toString());
		} finally {
			db.endTransaction();
		}
		
		// Runs after the drop transaction has ended, whether or not that transaction succeeded.
		onCreate(db);
	}
}
