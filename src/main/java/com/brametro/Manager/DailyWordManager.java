/*
 * Keeps daily-study preferences: an update threshold used for the badge, the tab state, a
 * share-image path with its refresh flag, and three subscription-level flags. The badge works in
 * two steps. setUpdateTime stores tomorrow's date joined with a time of day as a number shaped
 * like yyyyMMddHHmm. isUpdatedBadge formats the current minute the same way and compares the two
 * numbers. All the boolean flags default to true when unset.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Utils.CPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 일일학습 업데이트 체크
 */
public class DailyWordManager extends CPreferences {
	
	public DailyWordManager(Context context) {
		super(context);
	}

    /** 업데이트 시간 설정 : 배지 노출을 위해서 필요 */
	public static void setUpdateTime(Context context, String timeStr) {
		init(context);
		// A null time leaves any stored threshold unchanged.
		if (timeStr == null)
			return;
		// Removing the colons turns "09:30" into "0930", so it can be appended to the date digits.
		timeStr = timeStr.replace(":", "");
		// 오늘보다는 내일 일일학습이 더 최신의 데이터일 것이므로 현재에서 1넘겨서 카운팅
		Long timestamp = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String dateTime = formatter.format(new Date(timestamp)) + timeStr;
		// Tomorrow's 8-digit yyyyMMdd followed by 4 digits such as "0930" gives a 12-digit number
		// that fits in a Long. Long.valueOf throws NumberFormatException if timeStr still holds
		// non-digits after the colons are removed.
		Long updateTime = Long.valueOf(dateTime);
		editor.putLong(PREF_UPDATE_TIME, updateTime);
		editor.commit();
	}
	
    /* 일일학습 업데이트 배지 체크 */
    public static boolean isUpdatedBadge(Context context) {
    	init(context);
        String timestamp = null;
        Long compare = 0L;
        
        Long currentTime = System.currentTimeMillis();
        // 현재보다 최신데이터가 이전데이터와 같거나 더크다면 TRUE, 아니면 ELSE
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		// The current time is formatted with the same pattern as the stored value, so the two
		// numbers compare digit by digit like timestamps.
		timestamp = formatter.format(new Date(currentTime));
		
		compare = Long.valueOf(timestamp);
		// currentTime is reused to hold the stored threshold. It is 0 when never set, which makes
		// the method return false.
		currentTime = pref.getLong(PREF_UPDATE_TIME, 0L);

        // True while the present minute is at or before the stored threshold, which lies on the
        // next day as of when it was set.
        return currentTime >= compare;
    }

    /** 일일학습 탭 */
	public static void setDailyTab(Context
	context, boolean active) {
		init(context);
		editor.putBoolean(PREF_DAILYTAB, active);
		editor.commit();
	}

	public static boolean getDailyTab(Context context) {
		init(context);
		// Defaults to true until setDailyTab stores another value.
		return pref.getBoolean(PREF_DAILYTAB, true);
	}

    /** 일일학습 공유이미지 갱신여부 */
    public static void setDailyPrevUpdate(Context context, boolean update) {
        init(context);
        editor.putBoolean(PREF_DAILY_PREV_UPDATE, update);
        editor.commit();
    }

    public static boolean getDailyPrevUpdate(Context context) {
        init(context);
        // Defaults to true, so the share image is treated as needing a refresh until set to false.
        return pref.getBoolean(PREF_DAILY_PREV_UPDATE, true);
    }
	
	/** 일일학습 공유이미지 */
	public static void setDailyPrev(Context context, String path) {
		init(context);
		editor.putString(PREF_DAILY_PREV, path);
		editor.commit();
	}
	
	public static String getDailyPrev(Context context) {
		init(context);
		// Returns an empty string, not null, when no path has been stored.
		return pref.getString(PREF_DAILY_PREV, "");
	}

	/** 일일학습 초급 구독 */
	public static void setDailyWordBasic(Context context, boolean basic) {
		init(context);
		editor.putBoolean(PREF_DAILY_WORD_BASIC, basic);
		editor.commit();
	}

	public static boolean getDailyWordBasic(Context context) {
		init(context);
		return pref.getBoolean(PREF_DAILY_WORD_BASIC, true);
	}

	/** 일일학습 중급 구독 */
	public static void setDailyWordMiddle(Context context, boolean middle) {
		init(context);
		editor.putBoolean(PREF_DAILY_WORD_MIDDLE, middle);
		editor.commit();
	}

	public static boolean getDailyWordMiddle(Context context) {
		init(context);
		return pref.getBoolean(PREF_DAILY_WORD_MIDDLE, true);
	}

	/** 일일학습 고급 구독 */
	public static void setDailyWordHigh(Context context, boolean high) {
		init(context);
		editor.putBoolean(PREF_DAILY_WORD_HIGH, high);
		editor.commit();
	}

	public static boolean getDailyWordHigh(Context context) {
		init(context);
		return pref.getBoolean(PREF_DAILY_WORD_HIGH, true);
	}

	
    public static final String PREF_UPDATE_TIME = "pref.updateTime";
	public static final String PREF_DAILYTAB = "pref.dailyTab";
	public static final String PREF_DAILY_PREV_UPDATE = "pref.dailyPrevUpdate";
	public static final String PREF_DAILY_PREV = "pref.dailyPrev";

	public static final String PREF_DAILY_WORD_BASIC = "pref.dailyWordBasic";
	public static final String PREF_DAILY_WORD_MIDDLE = "pref.dailyWordMiddle";
	public static final String PREF_DAILY_WORD_HIGH = "pref.dailyWordHigh";

}
