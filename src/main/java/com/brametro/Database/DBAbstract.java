/*
 * The SQLite schema of the local database: its file name and version, and for each table the table
 * name, its column names and a CREATE TABLE IF NOT EXISTS statement built by joining those names.
 * The level, word favourite and srt file tables also export a column array for queries. Because
 * each statement only creates a missing table, running it on an existing database leaves that
 * table and its rows unchanged.
 */
package com.brametro.Database;

public interface DBAbstract {

	public static final String DB_NAME = "brametro.db";
	/**
	 * IF NOT EXISTS never alters a table already present, so a column added to a statement below
	 * does not reach an existing database through that statement alone.
	 */
	public static final int DB_VERSION = 7;	
	public static final String T_INTRODUCE = "introduce";
	public static final String T_LEVEL = "level";
	public static final String C_LEVEL_NO = "level_no";
	public static final String C_LEVEL_ID = "level_id";
	public static final String C_LEVEL_NAME = "level_name";
	public static final String C_LEVEL_DESCRIPTION = "level_description";
	public static final String C_LEVEL_IMAGE = "level_image";
	/**
	 * Same order as the CREATE statement, so in a cursor queried with this array level_no is
	 * column 0 and level_image column 4.
	 */
	public static final String[] T_LEVEL_COLUMS ={
		C_LEVEL_NO,
		C_LEVEL_ID,
		C_LEVEL_NAME,
		C_LEVEL_DESCRIPTION,
		C_LEVEL_IMAGE
	};
	/**
	 * AUTOINCREMENT makes SQLite hand out rising ids that are never reused after a delete.
	 * CHAR(100) has TEXT affinity in SQLite and does not limit length, so longer descriptions are
	 * stored whole.
	 */
	public static final String CREATE_T_LEVEL = "CREATE TABLE IF NOT EXISTS " + T_LEVEL +
	"(" + 	
		C_LEVEL_NO 				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		C_LEVEL_ID 				+ " TEXT NOT NULL, " +
		C_LEVEL_NAME 			+ " TEXT NOT NULL, " +
		C_LEVEL_DESCRIPTION 	+ " CHAR(100), " +
		C_LEVEL_IMAGE			+ " TEXT " +
	");";
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	public static final String T_COURSE = "course";
	public static final String C_COURSE_NO = "course_no";	
	public static final String C_COURSE_CATE = "course_level_cate";
	public static final String C_COURSE_ID = "course_id";
	public static final String C_COURSE_NAME = "course_name";
	public static final String C_COURSE_SUBJECT = "course_subject";
	public static final String C_COURSE_SUBJECT_APP = "course_subject_app";
	public static final String C_COURSE_COVER_URL = "course_cover_url";
	public static final String C_COURSE_COVER_URL_SMALL = "course_cover_url_small";
	public static final String C_COURSE_COVER_URL_LARGE = "course_cover_url_large";
	public static final String C_COURSE_DESCRIPTION = "course_description";
	public static final String C_COURSE_BG_URL = "course_bg_url";
	/**
	 * Every column except course_subject_app is NOT NULL, so an insert must supply all the others
	 * or SQLite rejects it.
	 */
	public static final String CREATE_T_COURSE = "CREATE TABLE IF NOT EXISTS " + T_COURSE +
	"(" + 	
		C_COURSE_NO 				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "	+
		C_COURSE_CATE 				+ " TEXT NOT NULL, "								+
		C_COURSE_ID 				+ " TEXT NOT NULL, " 								+
		C_COURSE_NAME 				+ " TEXT NOT NULL, " 								+
		C_COURSE_SUBJECT 			+ " TEXT NOT NULL, " 								+
		C_COURSE_COVER_URL 			+ " TEXT NOT NULL, "								+ 
		C_COURSE_COVER_URL_SMALL 	+ " TEXT NOT NULL, "								+
		C_COURSE_COVER_URL_LARGE 	+ " TEXT NOT NULL, "								+
		C_COURSE_DESCRIPTION 		+ " TEXT NOT NULL, "								+
		C_COURSE_BG_URL 		+ " TEXT NOT NULL, "										+
		C_COURSE_SUBJECT_APP     +" TEXT);";
	
	
	
	public static final String T_COURSE_CATE = "courseCate"; 
	public static final String C_COURSE_CATE_NO = "course_cate_no";			
	public static final String C_COURSE_CATE_NAME = "course_cate_name";
	/**
	 * Only the name column is required; the key is assigned by SQLite.
	 */
	public static final String CREATE_T_COURSE_CATE = "CREATE TABLE IF NOT EXISTS " + T_COURSE_CATE +
	"(" + 	
		C_COURSE_CATE_NO 		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		C_COURSE_CATE_NAME 			+ " TEXT NOT NULL " +
	");";
	
	public static final String T_COURSE_CATE_SUB = "courseCateSub"; 
	
	public static final String C_COURSE_CATE_SUB_NO = "course_cate_sub_no";			
	/**
	 * This is the same column name, course_level_cate, as C_COURSE_CATE in the course table.
	 */
	public static final String C_COURSE_CATE_SUB = "course_level_cate";
	public static final String C_COURSE_CATE_SUB_NAME = "course_cate_sub_name";
	public static final String CREATE_T_COURSE_CATE_SUB = "CREATE TABLE IF NOT EXISTS " + T_COURSE_CATE_SUB +
	"(" + 	
		C_COURSE_CATE_SUB_NO 		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		C_COURSE_CATE_SUB 		+ " TEXT NOT NULL, " +
		C_COURSE_CATE_SUB_NAME 			+ " TEXT NOT NULL " +
		
	");";
	
	
	
	
	
	
	
	

	
	
	public static final String T_WORD_FAVO = "wordFavorites";
	public static final String C_WORD_FAVO_INDEX = "word_favo_index";	
	public static final String C_WORD_FAVO_NO = "word_favo_no";
	public static final String C_WORD_FAVO_LEVEL = "word_favo_level";
	public static final String C_WORD_FAVO_DATE = "word_favo_date";
	public static final String C_WORD_FAVO_TIME = "word_favo_time";
	public static final String C_WORD_FAVO_CHINESE = "word_favo_chinese";
	public static final String C_WORD_FAVO_KOREAN = "word_favo_korean";
	public static final String C_WORD_FAVO_PINYIN = "word_favo_pinyin";
	public static final String C_WORD_FAVO_MP3URL = "word_favo_mp3url";
	/**
	 * Same order as the CREATE statement, so with this array word_favo_no is column 1 and
	 * word_favo_chinese column 5.
	 */
	public static final String[] C_WORD_FAVO_COLUMS ={		
			C_WORD_FAVO_INDEX,
			C_WORD_FAVO_NO,
			C_WORD_FAVO_LEVEL,
			C_WORD_FAVO_DATE,
			C_WORD_FAVO_TIME,
			C_WORD_FAVO_CHINESE,
			C_WORD_FAVO_KOREAN,
			C_WORD_FAVO_PINYIN,
			C_WORD_FAVO_MP3URL
	};	
	/**
	 * word_favo_index is the automatic key, while word_favo_no is UNIQUE NOT NULL, so a second
	 * insert with the same number fails unless the caller picks another conflict rule. The type
	 * LONG contains none of INT, CHAR, TEXT, BLOB, REAL, FLOA or DOUB, so SQLite gives it NUMERIC
	 * affinity and a millisecond count is still stored as an integer.
	 */
	public static final String CREATE_T_WORD_FAVO = "CREATE TABLE IF NOT EXISTS " + T_WORD_FAVO +
	"(" + 	
			C_WORD_FAVO_INDEX		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			C_WORD_FAVO_NO			+ " INTEGER UNIQUE NOT NULL, " + 
			C_WORD_FAVO_LEVEL		+ " INTEGER, " +
			C_WORD_FAVO_DATE		+ " LONG, " +
			C_WORD_FAVO_TIME		+ " TEXT," +
			C_WORD_FAVO_CHINESE		+ " TEXT, " +		
			C_WORD_FAVO_KOREAN		+ " TEXT, " +
			C_WORD_FAVO_PINYIN		+ " TEXT, " +
			C_WORD_FAVO_MP3URL		+ " TEXT" +
	")";
		
		
	
	public static final String T_SRTFILES = "srtfiles";
	public static final String C_SRT_FILE_NO = "srtfile_no";
	public static final String C_SRT_FILE_TYPE = "srtfile_type";
	public static final String C_SRT_FILE_NATIONAL_CODE = "srtfile_nationalcode";
	public static final String C_SRT_FILE_URL = "srtfile_url";
	public static final String C_SRT_FILE_NAME = "srtfile_name";
	public static final String C_SRT_FILE_UPDATEDATE = "srtfile_updatedate";
	/**
	 * Same order as the CREATE statement, so srtfile_name is column 4 and srtfile_updatedate
	 * column 5.
	 */
	public static final String[] C_SRT_FILE_COLUMS ={		
		C_SRT_FILE_NO,
		C_SRT_FILE_TYPE,
		C_SRT_FILE_NATIONAL_CODE,
		C_SRT_FILE_URL,
		C_SRT_FILE_NAME,		
		C_SRT_FILE_UPDATEDATE
	};	
	/**
	 * srtfile_name is UNIQUE NOT NULL, so the table holds at most one row per file name; the
	 * update date is a required integer.
	 */
	public static final String CREATE_T_SRT_FILE = "CREATE TABLE IF NOT EXISTS " + T_SRTFILES +
	"(" + 	
			C_SRT_FILE_NO			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			C_SRT_FILE_TYPE			+ " INTEGER, " + 	
			C_SRT_FILE_NATIONAL_CODE+ " TEXT, " +
			C_SRT_FILE_URL			+ " TEXT, " + 
			C_SRT_FILE_NAME			+ " TEXT UNIQUE NOT NULL, " +			
			C_SRT_FILE_UPDATEDATE	+ " INTEGER NOT NULL" +
	");";
	
	
	
	
	
	

	public static final String T_COUPONS= "coupons";
	public static final String C_COUPON_ID 	= "coupon_id";

	public static final String C_COUPON_THUMB_URL	= "coupon_thumb_url";
	public static final String C_COUPON_THUMB_WIDTH	= "coupon_thumb_width";
	public static final String C_COUPON_THUMB_HEIGHT	= "coupon_thumb_height";	
	
	public static final String C_COUPON_IMG_URL	= "coupon_img_url";
	public static final String C_COUPON_IMG_WIDTH	= "coupon_img_width";
	public static final String C_COUPON_IMG_HEIGHT	= "coupon_img_height";	
	public static final String C_COUPON_IMG_NAME	= "coupon_img_name";
	
	
	public static final String C_COUPON_LINK 		= "coupon_link";
	
	public static final String C_COUPON_START_DATE_TIME	= "coupon_start_date_time";
	public static final String C_COUPON_END_DATE_TIME	= "coupon_end_date_time";
	public static final String C_COUPON_CODE		= "coupon_code";
	public static final String C_COUPON_AMOUNT 		= "coupon_amount";
	public static final String C_COUPON_TYPE 		= "coupon_type";	
	public static final String C_COUPON_DESCRIPTION = "coupon_description";
	public static final String C_COUPON_TARGET		= "coupon_target";
	

	/**
	 * coupon_id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid. Rows keep
	 * the id the caller supplies, and inserting an id already present conflicts. All other columns
	 * accept null.
	 */
	public static final String CREATE_T_COUPONS = "CREATE TABLE IF NOT EXISTS " + T_COUPONS +
	"(" + 
		C_COUPON_ID				+ " INTEGER PRIMARY KEY, " + 
		
		C_COUPON_THUMB_URL		+ " TEXT, " +
		C_COUPON_THUMB_WIDTH	+ " INTEGER, " +
		C_COUPON_THUMB_HEIGHT	+ " INTEGER, " +
		
		C_COUPON_IMG_URL		+ " TEXT," +
		C_COUPON_IMG_WIDTH	+ " INTEGER, " +
		C_COUPON_IMG_HEIGHT	+ " INTEGER, " +
		C_COUPON_IMG_NAME		+ " TEXT, " +
		
		
		C_COUPON_LINK			+ " TEXT, " +
		C_COUPON_START_DATE_TIME	+ " TEXT, " +
		C_COUPON_END_DATE_TIME	+ " TEXT, " +
		C_COUPON_CODE			+ " TEXT, " +
		C_COUPON_AMOUNT		+ " INTEGER, " +
		C_COUPON_TYPE			+ " INTEGER, " +
		C_COUPON_DESCRIPTION	+ " TEXT, " +				
		C_COUPON_TARGET	+ " INTEGER" +
	")";
				
	
	
	
}
