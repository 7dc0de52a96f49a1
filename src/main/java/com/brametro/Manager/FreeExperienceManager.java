/*
 * Stores free-trial state: the trial code with its start and end times, whether the trial popup
 * should show, and whether a trial has already been used. getReqCertCode builds a request code by
 * prefixing the mobile number with PREFIX and passing the result to CommonUtil.MD5.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Utils.CPreferences;
import com.brametro.Utils.CommonUtil;

/**
 * 무료체험
 */
public class FreeExperienceManager extends CPreferences {
	public FreeExperienceManager(Context context) {
		super(context);
	}
    /** 인증번호를 요청하기 위한 코드를 발급합니다 */
	public static String getReqCertCode(String mobile_number) {
		// The prefix is constant, so the same mobile number always yields the same code.
		String val = PREFIX + mobile_number;
		return CommonUtil.MD5(val);
	}
	/** 무료체험 코드 설정 */
	public static void setTrialCode(Context context, String val, long start_date, long end_date) {
		init(context);
		editor.putString(PREF_TRIAL_CODE, val);
		editor.putLong(PREF_TRIAL_STARTTIME, start_date);
		// The code and both times are written together in a single commit.
		editor.putLong(PREF_TRIAL_ENDTIME, end_date);
		editor.commit();
	}
	/** 무료체험 코드 로드 */
	public static String getTrialCode(Context context) {
		init(context);
		return pref.getString(PREF_TRIAL_CODE, null);
	}
	/** 무료체험 시작 날짜 */
	public static long getStartTime(Context context) {
		init(context);
		// Returns 0 when no trial has been set.
		return pref.getLong(PREF_TRIAL_STARTTIME, 0L);
	}
	/** 무료체험 팝업 */
	public static boolean isShowPopup(Context context) {
		init(context);
		// Defaults to true until setShowPopup(false) is stored.
		return pref.getBoolean(PREF_IS_SHOW_POPUP, true);
	}
	public static void setShowPopup(Context context, boolean val) {
		init(context);
		editor.putBoolean(PREF_IS_SHOW_POPUP, val);
		editor.commit();
	}
	/** 무료체험을 이용했는지 여부, true면 이용한 상태 */
	public static boolean isTrialled(Context context) {
		init(context);
		// Defaults to false, meaning no trial has been used until setTrialled(true).
		return pref.getBoolean(PREF_TRIALLED_ALREADY, false);
	}
	public static void setTrialled(Context context, boolean val) {
		init(context);
		editor.putBoolean(PREF_TRIALLED_ALREADY, val);
		editor.commit();
	}
	// Prefix
	public static final String PREFIX = "request certify number";
	
	public final static String PREF_TRIALLED_ALREADY = "pref.experience.already";
	public static final String PREF_TRIAL_CODE = "pref.free.key";
	public static final String PREF_TRIAL_STARTTIME = "pref.free.startTime";
	public static final String PREF_TRIAL_ENDTIME = "pref.free.endTime";
	public static final String PREF_IS_SHOW_POPUP = "pref.first";

	/** 알람 구분자 */
	public static final int ALARM_REQUEST_CODE = 0;
}
