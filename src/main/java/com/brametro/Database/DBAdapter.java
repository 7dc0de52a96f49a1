/*
 * Wraps one SQLite database with insert, select, update and delete helpers for course categories,
 * sub-categories, levels, courses, subtitle file records, favorite words and coupons. The
 * constructor only builds a DBHelper, and open() must be called before any other method because
 * every query goes through mDB, which open() fills with the writable database. close() releases
 * both the database and the helper and nulls them, so using the adapter after close() needs a new
 * instance. Write methods report success as a boolean, and select methods return a Cursor the
 * caller must close, or null when the query throws.
 */
package com.brametro.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brametro.Response.ResCoupon;

/**
 * 데이터베이스와 직접 통신하는 객체
 *
 */
public class DBAdapter implements DBAbstract {

	/**
	 * Log tag, used only when the srtfiles queries fail.
	 */
	final private String TAG = "DBAdapter";
	
	/**
	 * Null until open() and again after close(); every query method dereferences it.
	 */
	private SQLiteDatabase mDB;
	/**
	 * Built once in the constructor from the DB_NAME and DB_VERSION constants of DBAbstract; it
	 * creates or upgrades the tables when the database is first obtained.
	 */
	private DBHelper mDbHelper;

	public DBAdapter(Context context) {
		mDbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * getWritableDatabase can run DBHelper.onCreate or onUpgrade on the first open; returning this
	 * lets calls chain as new DBAdapter(context).open().
	 */
	public DBAdapter open() throws SQLException {
		mDB = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * The database is closed before the helper, and each null check lets close() run twice without
	 * error.
	 */
	public void close() {
		
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}

		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}

	}

	/**
	 * A null String is left out of the ContentValues rather than stored, so the column takes its
	 * default, or for a NOT NULL column such as course_name the row is rejected.
	 */
	private void setContentValue(String key, String value, ContentValues cv) {
		if (value != null) {
			cv.put(key, value);
		}
	}
	/**
	 * The int and long overloads always put the value, since primitives cannot be null.
	 */
	private void setContentValue(String key, int value, ContentValues cv) {
		cv.put(key, value);
	}
	private void setContentValue(String key, long value, ContentValues cv) {
		cv.put(key, value);
	}

	/**
	 * course_cate_no is the autoincrement key in the schema, so passing null omits it and SQLite
	 * assigns the next number.
	 */
	public boolean insertCourseCate(String course_cate_no, String course_cate_name) {

		try {
			ContentValues values = new ContentValues();
			setContentValue("course_cate_no", course_cate_no, values);
			setContentValue("course_cate_name", course_cate_name, values);
			mDB.insert("courseCate", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Removes all rows but keeps the table and its schema.
	 */
	public boolean deleteCourseCates() {

		try {
			mDB.execSQL("DELETE FROM courseCate;");
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns every category row; a failed query yields null rather than an empty cursor, so
	 * callers must check for both.
	 */
	public Cursor selectCourseCates() {
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("SELECT * FROM courseCate;", null);
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Sub-categories are grouped by course_level_cate, the same key selectCourseCateSubs filters
	 * on.
	 */
	public boolean insertCourseCateSub(String course_level_cate, String course_cate_sub_no, String course_cate_sub_name) {

		try {
			ContentValues values = new ContentValues();
			setContentValue("course_cate_sub_no", course_cate_sub_no, values);
			setContentValue("course_level_cate", course_level_cate, values);
			setContentValue("course_cate_sub_name", course_cate_sub_name, values);
			mDB.insert("courseCateSub", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean deleteCourseCateSubs() {

		try {
			mDB.execSQL("DELETE FROM courseCateSub;");
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public Cursor selectCourseCateSubs(String course_level_cate) {
		Cursor cursor = null;
		String sql = "SELECT * FROM courseCateSub WHERE course_level_cate = ?;";
		try {

			// The value is bound as a selection argument; String.valueOf turns a null argument
			// into the text "null", which matches no row unless a row stores that text.
			cursor = mDB.rawQuery(sql, new String[] { String.valueOf(course_level_cate) });
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public boolean insertLevel(String level_id, String level_name, String level_description, String level_img) {

		try {
			ContentValues values = new ContentValues();
			setContentValue("level_id", level_id, values);
			setContentValue("level_name", level_name, values);
			setContentValue("level_description", level_description, values);
			// The level_img argument is stored under the column level_image; level_no is not set
			// and is assigned automatically.
			setContentValue("level_image", level_img, values);
			mDB.insert("level", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public Cursor selectLevels() {
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("SELECT * FROM level;", null);
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectLevel(String course_id) {
		Cursor cursor = null;
		// Reads the course table, not level: the cursor has the single column course_level_cate
		// for the course whose course_id matches.
		String sql = "SELECT course_level_cate FROM course WHERE course_id = ?;";
		try {
			cursor = mDB.rawQuery(sql, new String[] { String.valueOf(course_id) });
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public boolean deleteLevels() {

		try {
			mDB.execSQL("DELETE FROM level;");
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Every course column except course_subject_app is NOT NULL, so a null for any other argument
	 * is dropped by setContentValue and the row is not stored.
	 */
	public boolean insertCourse(String course_level_cate, String course_id, String course_name, String course_subject,
			String course_cover_img_url, String course_cover_img_url_small, String course_cover_img_url_large,
			String course_description, String course_bg_url, String course_subject_app) {

		try {
			ContentValues values = new ContentValues();
			setContentValue("course_level_cate", course_level_cate, values);
			setContentValue("course_id", course_id, values);
			setContentValue("course_name", course_name, values);
			setContentValue("course_subject", course_subject, values);

			setContentValue("course_cover_url", course_cover_img_url, values);
			setContentValue("course_cover_url_small", course_cover_img_url_small, values);
			setContentValue("course_cover_url_large", course_cover_img_url_large, values);

			setContentValue("course_description", course_description, values);
			setContentValue("course_bg_url", course_bg_url, values);

			setContentValue("course_subject_app", course_subject_app, values);
			mDB.insert("course", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public Cursor selectCourses(String course_level_cate) {
		Cursor cursor = null;
		// Ordering by the autoincrement course_no returns a level's courses in the order they were
		// inserted.
		String sql= "SELECT * FROM course WHERE course_level_cate = ? ORDER BY course_no ASC ;";
		try {
			cursor = mDB.rawQuery(sql, new String[] { String.valueOf(course_level_cate) });
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectCourse(String course_id) {
		Cursor cursor = null;
		String sql= "SELECT * FROM course WHERE course_id = ?;";
		try {
			cursor = mDB.rawQuery(sql, new String[] { String.valueOf(course_id) });
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}


	public boolean deleteCourses() {

		try {
			mDB.execSQL("DELETE FROM course;");
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	
	
	public boolean insertSRTFile(String name, long updateDate) {
		ContentValues values = new ContentValues();
		setContentValue("srtfile_name", name, values);
		setContentValue("srtfile_updatedate", updateDate, values);

		// srtfile_name is UNIQUE, so inserting a name that already exists makes insert return -1
		// and this method return false.
		return mDB.insert("srtfiles", null, values) != -1;
	}

	public Cursor selectSRTFiles() {
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("SELECT * FROM srtfiles;", null);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectSRTFile(String filename) {
		Cursor cursor = null;
		String sql = "SELECT * FROM srtfiles WHERE srtfile_name = ?;";
		try {
			cursor = mDB.rawQuery(sql, new String[] { String.valueOf(filename) });
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public boolean updateSRTFile(String srtfile_name, long srtfile_updatedate) {

		try {
			ContentValues values = new ContentValues();
			setContentValue("srtfile_updatedate", srtfile_updatedate, values);
			// Only the update date changes; a name with no row updates nothing and still returns
			// true, because the affected-row count is not checked.
			mDB.update("srtfiles", values, "srtfile_name=?", new String[] { String.valueOf(srtfile_name) });
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	
	// Add Word Favorites	
	public boolean insertWordFavo(int word_favo_no, int word_favo_level, long word_favo_date, String word_favo_time,
			String word_favo_chinese, String word_favo_korean, String word_favo_pinyin, String word_favo_mp3url) {

		try {
			ContentValues values = new ContentValues();
			// word_favo_no is UNIQUE, so adding a word that is already a favorite does not create
			// a second row; word_favo_index is assigned automatically.
			setContentValue("word_favo_no", word_favo_no, values);
			setContentValue("word_favo_level", word_favo_level, values);
			setContentValue("word_favo_date", word_favo_date, values);

			setContentValue("word_favo_time", word_favo_time, values);
			setContentValue("word_favo_chinese", word_favo_chinese, values);
			setContentValue("word_favo_korean", word_favo_korean, values);
			setContentValue("word_favo_pinyin", word_favo_pinyin, values);
			setContentValue("word_favo_mp3url", word_favo_mp3url, values);
			mDB.insert("wordFavorites", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// Select Word Favorites
	
	public Cursor selectWordFavorites(int offset, int limit) {
		Cursor cursor = null;
		// Sorting by word_favo_index descending lists the newest favorite first; with limit 20 and
		// offset 40 the third page of 20 rows is returned.
		String sql = "SELECT * FROM wordFavorites order by word_favo_index desc "
				+ " limit '" + limit + "' offset '" + offset + "';";

		try {

			cursor = mDB.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectWordFavo(int word_no) {
		Cursor cursor = null;
		// Matches on the word's own number, not on the row index.
		String sql = "SELECT * FROM wordFavorites WHERE word_favo_no = '" +word_no+ "';";
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	// Delete Word Favorites
	
	public boolean deleteWordFavo(int word_no) {
		// Deleting a word that is not a favorite affects no rows and still returns true.
		String sql = "DELETE FROM wordFavorites WHERE word_favo_no = '" +word_no+"';";
		
		try {

			mDB.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	// Count Word Favorites
	public int selectWordFavoCount()
	{
		// Stays 0 if the query throws, so a failure reads the same as an empty list.
		int returnValue = 0;
		try {

			// Counts by loading every row into a cursor and reading getCount; this cursor is
			// closed here because it is not returned.
			Cursor c = mDB.rawQuery("SELECT * FROM wordFavorites;", null);
			returnValue = c.getCount();		
			c.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	// Add coupon
	public boolean insertCoupon(ResCoupon data, int target) {

		try {
			ContentValues values = new ContentValues();
			// coupon_id is the INTEGER PRIMARY KEY, so a coupon id that is already stored does not
			// create a second row; target goes into coupon_target, which
			// selectTargetUserFromCoupon reads back.
			setContentValue("coupon_id", data.id, values);
			setContentValue("coupon_thumb_url", data.getThumbUrl(), values);
			setContentValue("coupon_thumb_width", data.thumbWidth, values);
			setContentValue("coupon_thumb_height", data.thumbHeight, values);
			setContentValue("coupon_img_url", data.getImgUrl(), values);
			setContentValue("coupon_img_width", data.imgWidth, values);
			setContentValue("coupon_img_height", data.imgHeight, values);
			setContentValue("coupon_img_name", data.getImgName(), values);
			setContentValue("coupon_link", data.getLink(), values);
			setContentValue("coupon_start_date_time", data.getStartDateTime(), values);
			setContentValue("coupon_end_date_time", data.getEndDateTime(), values);
			setContentValue("coupon_code", data.getCode(), values);
			setContentValue("coupon_amount", data.amount, values);
			setContentValue("coupon_type", data.type, values);
			setContentValue("coupon_description", data.getDescription(), values);
			setContentValue("coupon_target", target, values);
			mDB.insert("coupons", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// Select Coupon
	public Cursor selectCoupons() {
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("SELECT * FROM coupons;", null);
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectCoupon(int id) {
		Cursor cursor = null;
		// Returns at most one row, because coupon_id is the primary key.
		String sql = "SELECT * FROM coupons WHERE coupon_id = '" + id +"';";
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public Cursor selectTargetUserFromCoupon(int id) {
		Cursor cursor = null;
		// The cursor holds only the coupon_target column, with at most one row.
		String sql = "SELECT coupon_target FROM coupons WHERE coupon_id = '" +id+"';";
		try {
			cursor = mDB.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	// Delete coupon
	public boolean deleteCoupon(int id) {
		// As with deleteWordFavo, an id that is not stored still returns true.
		String sql = "DELETE FROM coupons WHERE coupon_id = '" +id+"';";
		try {

			mDB.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
