/*
 * Decides whether a course has data newer than what the user last confirmed. setLatestUpdateTime
 * stores a "yyyy-MM-dd HH:mm:ss" string for each course, under a key made of PREF_UPDATE_TIME plus
 * the course id. isUpdate reads that string back through getConfirmTime and compares it with the
 * given date, both converted to epoch milliseconds.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Utils.CPreferences;
import com.brametro.Utils.DateUtil;

import java.text.SimpleDateFormat;

/**
 * 업데이트 배지 체크
 */
public class BadgeManager extends CPreferences {
    public final static String PREF_UPDATE_TIME = "pref.updateTime";
    public BadgeManager(Context context) {
		super(context);
	}
    /** 업데이트 여부 체크 */
	public static boolean isUpdate(Context context, String course_id, String last_data_reg_date) {
		String confirmed = getConfirmTime(context, course_id);
		// A course that has never been confirmed counts as updated, so its badge shows until
		// setLatestUpdateTime is first called for it.
		if(confirmed == null) { return true; }
		long confirmed_timestamp = DateUtil.getMillisFromDate(confirmed, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		long update_timestamp = DateUtil.getMillisFromDate(last_data_reg_date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		// The comparison is strictly greater than, so passing the same date that was stored
		// returns false.
		return update_timestamp > confirmed_timestamp;
	}
	/** 마지막으로 확인한 시간을 저장 */
	public static void setLatestUpdateTime(Context context, String course_id, String last_data_reg_date) {
		init(context);
		// The key is the prefix joined directly to the id, so course "7" is stored under
		// "pref.updateTime7".
		editor.putString(PREF_UPDATE_TIME + course_id, last_data_reg_date);
		editor.commit();
	}
	/** 마지막으로 확인한 시간을 리턴 */
	private static String getConfirmTime(Context context, String course_id) {
		init(context);
		return pref.getString(PREF_UPDATE_TIME + course_id, null);
	}
}
