/*
 * Keeps onboarding state in preferences through the static pref and editor of CPreferences, with
 * each method calling init before using them. The swipe guide depends on a stored counter:
 * setSwipeGuideCount raises it by one per call, and getSwipeGuide compares it against
 * SWIPE_GUIDE_MAX_COUNT. A separate flag records whether the introduction was shown.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Utils.CPreferences;

public class TutorialManager extends CPreferences {
	public final static String PREF_SWIPE_GUIDE				= "pref.swipeguide";
	public final static String PREF_TUTORIAL_SHOW				= "pref.tutorial.show";
	public final static String PREF_INTRODUCE_SHOW				= "pref.intro.show";
	
	public final static int SWIPE_GUIDE_MAX_COUNT		= 2;

	public TutorialManager(Context con) {
		super(con);
	}
	
	/**
	 * 스와이핑 가이드 표시를 해야할지 카운트로 체크
	 * @param con
	 * @return
	 */
	public static boolean getSwipeGuide(Context con) {
		int nCount=getSwipeGuideCount(con);
		// A count that was never stored reads as 0, so this is true on first use and turns false
		// once two calls to setSwipeGuideCount have raised the count to 2.
		if (nCount<SWIPE_GUIDE_MAX_COUNT) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 스와이핑 가이드 저장할 카운트값 저장
	 * @param con
	 */
	public static void setSwipeGuideCount(Context con) {
		init(con);
		int nCount=getSwipeGuideCount(con);
		editor.putInt(PREF_SWIPE_GUIDE, nCount+1);
		editor.commit();
	}
	
	/**
	 * 실제 스와이핑 가이드 카운트 값
	 * @param con
	 * @return
	 */
	public static int getSwipeGuideCount(Context con) {
		init(con);
		return pref.getInt(PREF_SWIPE_GUIDE, 0);
	}
	
	
	public static void setShowdIntroduce(Context con) {
		init(con);
		editor.putBoolean(PREF_INTRODUCE_SHOW, true);
		editor.commit();
	}
	
	public static boolean isShowedIntroduce(Context con) {
		init(con);
		return pref.getBoolean(PREF_INTRODUCE_SHOW, false);
	}
}
