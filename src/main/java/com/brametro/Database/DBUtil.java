/*
 * Static helpers that run one local-database operation per call through a DBAdapter. Each method
 * creates its own adapter from the given Context, opens it, makes one adapter call, and closes it,
 * so no connection or state is kept between calls. Insert, update and delete methods hand back the
 * adapter's boolean unchanged. Select methods walk the returned Cursor into response objects
 * (categories, sub-categories, courses, coupons, favourite words) or into a single value. Category
 * names are URL-decoded before storage, and subtitle file names are keyed by their MD5 hash.
 */
package com.brametro.Database;

import android.content.Context;
import android.database.Cursor;

import com.brametro.Response.ResBrametroContents.CourseCate;
import com.brametro.Response.ResBrametroContents.CourseCate.CourseCateSub;
import com.brametro.Response.ResBrametroContents.CourseCate.CourseCateSub.Course;
import com.brametro.Response.ResCoupon;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Response.ResLectureDetail.Sentence;
import com.brametro.Response.ResLectureDetail.Word;
import com.brametro.Utils.CURLDecoder;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

public class DBUtil
{

	private static final String TAG = "DBUtil";

	/**
	 * Stores one top-level category row; only the name is transformed, the id goes in as received.
	 */
	public static boolean insertCourseCate(Context context, CourseCate courseCate)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		// The name is decoded as UTF-8 before the insert, so the table holds readable text and
		// selectCourseCates returns it with no further decoding.
		boolean insertCourseCate = dbAdapter.insertCourseCate(courseCate.courseCateId, CURLDecoder.decode(courseCate.courseCateName, CURLDecoder.CHARSET_UTF8));
		dbAdapter.close();
		return insertCourseCate;
	}

	public static boolean deleteCourseCates(Context context)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean deleteCourseCates = dbAdapter.deleteCourseCates();
		dbAdapter.close();
		return deleteCourseCates;
	}

	/**
	 * Returns one CourseCate per row, in cursor order, with only id and name filled; returns null,
	 * not an empty list, when the cursor is null or has zero rows.
	 */
	public static ArrayList<CourseCate> selectCourseCates(Context context)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectCourseCates();

		ArrayList<CourseCate> courseCates = null;
		// The row count is checked before moveToFirst because the do/while reads the first row
		// unconditionally, and reading a column from an empty Android cursor throws.
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			courseCates = new ArrayList<CourseCate>();
			do
			{
				CourseCate courseCate = new CourseCate();
				courseCate.courseCateId = cursor.getString(cursor.getColumnIndex("course_cate_no"));
				courseCate.courseCateName = cursor.getString(cursor.getColumnIndex("course_cate_name"));
				courseCates.add(courseCate);
			} while (cursor.moveToNext());
			cursor.close();
		}
		dbAdapter.close();
		return courseCates;
	}

	/**
	 * The parent courseCateId is stored with the sub-category so that selectCourseCateSubs can
	 * later filter by it; the sub-category name is URL-decoded the same way as a category name.
	 */
	public static boolean insertCourseCateSub(Context context, String courseCateId, CourseCateSub courseCateSub)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean insertCourseCateSub = dbAdapter.insertCourseCateSub(courseCateId, courseCateSub.courseCateSubId,
				CURLDecoder.decode(courseCateSub.courseCateSubName, CURLDecoder.CHARSET_UTF8));
		dbAdapter.close();
		return insertCourseCateSub;
	}

	public static boolean deleteCourseCateSubs(Context context)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean deleteCourseCateSubs = dbAdapter.deleteCourseCateSubs();
		dbAdapter.close();
		return deleteCourseCateSubs;
	}

	/**
	 * Returns the sub-categories for one parent category id, filling only id and name; gives null
	 * when nothing matches, like selectCourseCates.
	 */
	public static ArrayList<CourseCateSub> selectCourseCateSubs(Context context, String courseCateId)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectCourseCateSubs(courseCateId);

		ArrayList<CourseCateSub> courseCateSubs = null;
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			courseCateSubs = new ArrayList<CourseCate.CourseCateSub>();
			do
			{
				CourseCateSub courseCateSub = new CourseCateSub();
				courseCateSub.courseCateSubId = cursor.getString(cursor.getColumnIndex("course_cate_sub_no"));
				courseCateSub.courseCateSubName = cursor.getString(cursor.getColumnIndex("course_cate_sub_name"));
				courseCateSubs.add(courseCateSub);
			} while (cursor.moveToNext());
			cursor.close();
		}
		dbAdapter.close();
		return courseCateSubs;
	}

	/**
	 * Returns the course_level_cate value for a course id, or null when no row matches.
	 */
	public static String selectLevel(Context context, String courseId)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectLevel(courseId);

		String level = null;
		if (cursor != null)
		{
			// moveToFirst on an empty cursor just returns false; the count check below keeps the
			// loop from reading any column in that case.
			cursor.moveToFirst();
			if (cursor != null && cursor.getCount() > 0)
			{
				// Each row overwrites level, so if several rows match, the value from the last row
				// is returned.
				do
				{
					level = cursor.getString(cursor.getColumnIndex("course_level_cate"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		dbAdapter.close();

		return level;
	}

	/**
	 * Only the id, name, subject, description text and background image are taken from the Course;
	 * four other argument positions are passed as empty strings, so the Course's values for those
	 * fields are not passed to the adapter here.
	 */
	public static boolean insertCourse(Context context, String courseCateSubId, Course course)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean insertCourse = dbAdapter.insertCourse(courseCateSubId, course.ca_id, course.ca_name, course.ca_subject, "", "", "",
				course.ca_txt, course.ca_courseImg, "");
		dbAdapter.close();
		return insertCourse;
	}

	/**
	 * Unlike selectCourseCates, this returns an empty list when the cursor exists but has no rows,
	 * and null only when the adapter returns no cursor; callers must handle both.
	 */
	public static ArrayList<Course> selectCourses(Context context, String courseCateSubId)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectCourses(courseCateSubId);

		ArrayList<Course> courses = null;
		if (cursor != null)
		{
			cursor.moveToFirst();
			courses = new ArrayList<Course>();
			if (cursor != null && cursor.getCount() > 0)
			{
				do
				{
					// Only five fields are read per row here; selectCourse reads the full set,
					// including index and cover URLs.
					Course course = new Course();
					course.ca_id = cursor.getString(cursor.getColumnIndex("course_id"));
					course.ca_name = cursor.getString(cursor.getColumnIndex("course_name"));
					course.ca_subject = cursor.getString(cursor.getColumnIndex("course_subject"));
					course.ca_txt = cursor.getString(cursor.getColumnIndex("course_description"));
					course.ca_courseImg = cursor.getString(cursor.getColumnIndex("course_bg_url"));
					courses.add(course);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		dbAdapter.close();
		return courses;
	}

	/**
	 * Loads one course with every stored column; null when no row matches, and if several rows
	 * match, the last one wins because each pass builds a new Course.
	 */
	public static Course selectCourse(Context context, String courseId)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectCourse(courseId);

		Course course = null;
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				course = new Course();
				// course_no is read as an int into index, separate from the string course_id.
				course.index = cursor.getInt(cursor.getColumnIndex("course_no"));
				course.ca_id = cursor.getString(cursor.getColumnIndex("course_id"));
				course.ca_name = cursor.getString(cursor.getColumnIndex("course_name"));
				course.ca_subject = cursor.getString(cursor.getColumnIndex("course_subject"));
				course.ca_titleimg = cursor.getString(cursor.getColumnIndex("course_cover_url"));
				course.cover_small = cursor.getString(cursor.getColumnIndex("course_cover_url_small"));
				course.cover_large = cursor.getString(cursor.getColumnIndex("course_cover_url_large"));
				course.ca_txt = cursor.getString(cursor.getColumnIndex("course_description"));
				course.ca_courseImg = cursor.getString(cursor.getColumnIndex("course_bg_url"));
				course.ca_appsubject = cursor.getString(cursor.getColumnIndex("course_subject_app"));
			} while (cursor.moveToNext());
			cursor.close();
		}
		dbAdapter.close();
		return course;
	}

	public static boolean deleteCourses(Context context)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean deleteCourses = dbAdapter.deleteCourses();
		dbAdapter.close();
		return deleteCourses;
	}

	/**
	 * The key stored is the MD5 of the file name, not the name itself; updateSRTFile and
	 * selectSRTUpdateDate hash the same way, so all three must receive the same plain name to
	 * address the same row.
	 */
	public static boolean insertSRTFile(Context context, String srtFileName, long srtFileUpdateDatetime)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean insertSRTFile = dbAdapter.insertSRTFile(CommonUtil.MD5(srtFileName), srtFileUpdateDatetime);
		dbAdapter.close();
		return insertSRTFile;
	}

	/**
	 * Hashes the name exactly as insertSRTFile does, so an update only hits the row created for
	 * that same name.
	 */
	public static boolean updateSRTFile(Context context, String srtFileName, long srtFileUpdateDatetime)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean updateSRTFile = dbAdapter.updateSRTFile(CommonUtil.MD5(srtFileName), srtFileUpdateDatetime);
		dbAdapter.close();
		return updateSRTFile;
	}

	/**
	 * Returns the stored update time for a subtitle file, or 0 when no row matches, so a caller
	 * comparing against a server time sees any positive time as newer than a missing record.
	 */
	public static long selectSRTUpdateDate(Context context, String srtFileName)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectSRTFile(CommonUtil.MD5(srtFileName));

		long fileUpdateDate = 0L;
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			// Only the first row is read; a second row with the same hash would be ignored.
			fileUpdateDate = cursor.getLong(cursor.getColumnIndex("srtfile_updatedate"));
			cursor.close();
		}
		dbAdapter.close();
		return fileUpdateDate;
	}

	/**
	 * Returns the srtfile_name values exactly as stored, with no reverse mapping, or null when the
	 * table is empty.
	 */
	public static ArrayList<String> selectSRTFiles(Context context)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectSRTFiles();
		ArrayList<String> srtFiles = null;

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			srtFiles = new ArrayList<String>();
			do
			{
				srtFiles.add(cursor.getString(cursor.getColumnIndex("srtfile_name")));
			} while (cursor.moveToNext());
			cursor.close();
		}
		dbAdapter.close();

		return srtFiles;
	}

	/**
	 * Pass-through insert of one favourite word; all values go to the adapter unchanged.
	 */
	public static boolean insertWordFavo(Context context, int wordFavoNo, int wordFavoLevel, long wordFavoDate, String wordFavoTime, String wordFavoChinese, String wordFavoKorean,
			String wordFavoPinyin, String wordFavoMP3)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean result = dbAdapter.insertWordFavo(wordFavoNo, wordFavoLevel, wordFavoDate, wordFavoTime, wordFavoChinese, wordFavoKorean, wordFavoPinyin, wordFavoMP3);
		dbAdapter.close();
		return result;
	}

	/**
	 * Returns one page of favourite words, with page and size handed to the adapter for paging;
	 * null when the page has no rows.
	 */
	public static ArrayList<Word> selectWordFavorites(Context context, int page, int size)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectWordFavorites(page, size);
		ArrayList<Word> wordList = null;

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			wordList = new ArrayList<Word>();
			do
			{
				Word word = new Word();
				// The level, date and time columns written by insertWordFavo are not read back here.
				int wordFavoIndex = cursor.getInt(cursor.getColumnIndex("word_favo_index"));
				int wordFavoNo = cursor.getInt(cursor.getColumnIndex("word_favo_no"));

				final String wordFavoMP3 = cursor.getString(cursor.getColumnIndex("word_favo_mp3url"));
				final String wordFavoChinese = cursor.getString(cursor.getColumnIndex("word_favo_chinese"));
				final String wordFavoKorean = cursor.getString(cursor.getColumnIndex("word_favo_korean"));
				final String wordFavoPinyin = cursor.getString(cursor.getColumnIndex("word_favo_pinyin"));
				// Each Word gets three sentences in a fixed order: index 0 Chinese with code CN,
				// index 1 Korean with code KR, index 2 pinyin with code SYMBOL; only the pinyin
				// entry has type 1, the two language entries type 0.
				ArrayList<Sentence> sentences = new ArrayList<ResLectureDetail.Sentence>();
				Sentence chineseSentence = new Sentence();
				chineseSentence.text = wordFavoChinese;
				chineseSentence.nationalCode = "CN";
				chineseSentence.type = 0;
				sentences.add(chineseSentence);
				Sentence koreanSentence = new Sentence();
				koreanSentence.text = wordFavoKorean;
				koreanSentence.nationalCode = "KR";
				koreanSentence.type = 0;
				sentences.add(koreanSentence);
				Sentence pinyinSentence = new Sentence();
				pinyinSentence.text = wordFavoPinyin;
				pinyinSentence.nationalCode = "SYMBOL";
				pinyinSentence.type = 1;
				sentences.add(pinyinSentence);
				word.setIndex(wordFavoIndex);
				word.setWordNo(wordFavoNo);
				word.setWordMP3Url(wordFavoMP3);
				word.setSentences(sentences);
				wordList.add(word);
			} while (cursor.moveToNext());
			cursor.close();
		}
		dbAdapter.close();

		return wordList;
	}

	/**
	 * Reports whether any favourite row exists for wordNo, without building a Word from it.
	 */
	public static boolean selectWordFavo(Context context, int wordNo)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectWordFavo(wordNo);
		// Evaluation short-circuits, so a null cursor gives false instead of a
		// NullPointerException.
		boolean result = cursor != null && cursor.getCount() > 0;

		dbAdapter.close();

		return result;
	}

	public static boolean deleteWordFavo(Context context, int wordNo)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();

		boolean result = dbAdapter.deleteWordFavo(wordNo);
		dbAdapter.close();

		return result;
	}

	/**
	 * Returns the favourites row count from the adapter directly, without walking a cursor.
	 */
	public static int queryWordFavoRowCount(Context context)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();

		int rowCount = dbAdapter.selectWordFavoCount();
		dbAdapter.close();

		return rowCount;
	}

	/**
	 * The target value is stored alongside the coupon; selectTargetFromCoupon reads it back.
	 */
	public static boolean insertCoupon(Context context, ResCoupon coupon, int target)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean insertSuccess = dbAdapter.insertCoupon(coupon, target);
		dbAdapter.close();
		return insertSuccess;
	}

	/**
	 * Maps fifteen columns per row into ResCoupon; returns an empty list for a cursor with no rows
	 * and null only when the adapter returns no cursor, as selectCourses does.
	 */
	public static ArrayList<ResCoupon> selectCoupons(Context context)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectCoupons();

		ArrayList<ResCoupon> coupons = null;
		if (cursor != null)
		{
			cursor.moveToFirst();
			coupons = new ArrayList<ResCoupon>();
			if (cursor != null && cursor.getCount() > 0)
			{
				do
				{
					ResCoupon coupon = new ResCoupon();
					coupon.id = cursor.getInt(cursor.getColumnIndex("coupon_id"));
					coupon.thumbUrl = cursor.getString(cursor.getColumnIndex("coupon_thumb_url"));
					coupon.thumbWidth = cursor.getInt(cursor.getColumnIndex("coupon_thumb_width"));
					coupon.thumbHeight = cursor.getInt(cursor.getColumnIndex("coupon_thumb_height"));
					coupon.imgUrl = cursor.getString(cursor.getColumnIndex("coupon_img_url"));
					coupon.imgWidth = cursor.getInt(cursor.getColumnIndex("coupon_img_width"));
					coupon.imgHeight = cursor.getInt(cursor.getColumnIndex("coupon_img_height"));
					coupon.imgName = cursor.getString(cursor.getColumnIndex("coupon_img_name"));
					coupon.link = cursor.getString(cursor.getColumnIndex("coupon_link"));
					coupon.startDateTime = cursor.getString(cursor.getColumnIndex("coupon_start_date_time"));
					coupon.endDateTime = cursor.getString(cursor.getColumnIndex("coupon_end_date_time"));
					coupon.code = cursor.getString(cursor.getColumnIndex("coupon_code"));
					coupon.amount = cursor.getInt(cursor.getColumnIndex("coupon_amount"));
					coupon.type = cursor.getInt(cursor.getColumnIndex("coupon_type"));
					coupon.description = cursor.getString(cursor.getColumnIndex("coupon_description"));
					coupons.add(coupon);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		dbAdapter.close();
		return coupons;
	}

	/**
	 * Existence is tested by loading the full coupon through selectCoupon, which opens and closes
	 * its own adapter.
	 */
	public static boolean hasCoupon(Context context, int couponId)
	{
		ResCoupon resCoupon = selectCoupon(context, couponId);

		return resCoupon != null;
	}

	/**
	 * Same column mapping as selectCoupons but for one id; null when no row matches, and the last
	 * row wins if several match.
	 */
	public static ResCoupon selectCoupon(Context context, int couponId)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectCoupon(couponId);

		ResCoupon coupon = null;
		if (cursor != null)
		{
			cursor.moveToFirst();
			if (cursor != null && cursor.getCount() > 0)
			{
				do
				{
					coupon = new ResCoupon();
					coupon.id = cursor.getInt(cursor.getColumnIndex("coupon_id"));
					coupon.thumbUrl = cursor.getString(cursor.getColumnIndex("coupon_thumb_url"));
					coupon.thumbWidth = cursor.getInt(cursor.getColumnIndex("coupon_thumb_width"));
					coupon.thumbHeight = cursor.getInt(cursor.getColumnIndex("coupon_thumb_height"));
					coupon.imgUrl = cursor.getString(cursor.getColumnIndex("coupon_img_url"));
					coupon.imgWidth = cursor.getInt(cursor.getColumnIndex("coupon_img_width"));
					coupon.imgHeight = cursor.getInt(cursor.getColumnIndex("coupon_img_height"));
					coupon.imgName = cursor.getString(cursor.getColumnIndex("coupon_img_name"));
					coupon.link = cursor.getString(cursor.getColumnIndex("coupon_link"));
					coupon.startDateTime = cursor.getString(cursor.getColumnIndex("coupon_start_date_time"));
					coupon.endDateTime = cursor.getString(cursor.getColumnIndex("coupon_end_date_time"));
					coupon.code = cursor.getString(cursor.getColumnIndex("coupon_code"));
					coupon.amount = cursor.getInt(cursor.getColumnIndex("coupon_amount"));
					coupon.type = cursor.getInt(cursor.getColumnIndex("coupon_type"));
					coupon.description = cursor.getString(cursor.getColumnIndex("coupon_description"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		dbAdapter.close();
		return coupon;
	}

	/**
	 * Reads coupon_target for one coupon id from its own query.
	 */
	public static int selectTargetFromCoupon(Context context, int couponId)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectTargetUserFromCoupon(couponId);

		// 2 is returned whenever no row matches or the cursor is null, so a missing coupon cannot
		// be told apart from one stored with target 2.
		int coupon_target = 2;
		if (cursor != null && cursor.getCount() > 0)
		{
			// A new cursor sits before the first row, so moveToNext lands on row 0, the same row
			// moveToFirst would select.
			cursor.moveToNext();
			coupon_target = cursor.getInt(cursor.getColumnIndex("coupon_target"));
		}
		dbAdapter.close();

		return coupon_target;
	}

	/**
	 * Pass-through delete of one coupon by id; the adapter's result is returned unchanged.
	 */
	public static boolean deleteCoupon(Context context, int couponId)
	{
		DBAdapter dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		boolean deleteSuccess = dbAdapter.deleteCoupon(couponId);
		dbAdapter.close();

		return deleteSuccess;
	}
}
