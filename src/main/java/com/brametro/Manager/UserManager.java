package com.brametro.Manager;

import android.content.Context;
import android.os.Bundle;

import com.brametro.Response.ResCampaign;
import com.brametro.Utils.CPreferences;
import com.brametro.Utils.CommonUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * 사용자 관련 데이터 메니저.
 * 
 * 
 */
public class UserManager extends CPreferences {
	public final static String PREF_BASE_TIME 	= "pref.basetime";
		
	public final static String PREF_RUN_COUNT	= "pref.runcount";
	
	public UserManager(Context c) {
		super(c);
	}
	
	/**
	 * 맨처음 실행된 시간 저장
	 * @param c
	 * @param strTime
	 */
	public static void setFirstRunTime(Context c, String strTime) {
		init(c);
		editor.putString(PREF_BASE_TIME, strTime);
		editor.commit();
	}
	
	/**
	 * 맨처음 실행된 시간 불러오기
	 * @param c
	 * @return
	 */
	public static String getFirstRunTime(Context c) {
		init(c);
		return pref.getString(PREF_BASE_TIME, "");
	}
	
	/**
	 * 최초 설치 후 첫 구동인지 체크
	 * @param c
	 * @return
	 */
	public static boolean isFirstRun(Context c) {
		// The default is "", so this stays true until a non-empty time is stored. Storing "" keeps
		// it true.
		return getFirstRunTime(c).equals("") ? true : false;
	}
	
	/**
	 * 구동횟수 +1
	 * @param c
	 */
	public static void increaseRunCount(Context c) {
		// Reads the count and then writes it through setRunCount. Counting starts from 0 when
		// nothing is stored.
		int count=getRunCount(c);
		setRunCount(c, count+1);
	}
	
	/**
	 * 실제 구동횟수를 세팅
	 * @param c
	 * @param count
	 */
	public static void setRunCount(Context c, int count) {
		init(c);
		editor.putInt(PREF_RUN_COUNT, count);
		editor.commit();
	}

	/**
	 * 구동횟수 불러오기
	 * @param c
	 * @return
	 */
	public static int getRunCount(Context c) {
		init(c);
		return pref.getInt(PREF_RUN_COUNT, 0);
	}
	
	/**
	 * 입력된 두 시간값(ms)의 일 수 차이 체크
	 * @param c
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static int checkPassDate(Context c, String startTime, String endTime) {
		// Both strings must parse as long millisecond values, or NumberFormatException is thrown.
		// The result is endTime minus startTime in whole days, truncated toward zero. For example,
		// "0" to "172800000" gives 2 and "0" to "86399999" gives 0. An endTime earlier than
		// startTime gives a negative value.
		long end=Long.parseLong(endTime);
		long start=Long.parseLong(startTime);
		
		return (int)((end-start)/1000/60/60/24);
	}
	
	/**
	 * Firebase에서 애널리틱스 설정.
	 * @param c
	 */
	public static void setUserProperties(Context c) {
		String memberType = ServiceManager.getMemberType(c);

		FirebaseAnalytics fTracker = FirebaseTracker.getInstance(c);
		fTracker.setUserProperty("member_type", memberType);

		// 캠페인 정보 저장.
		String campaignData = CampaignManager.getCampaignData(c);
		ResCampaign curCampaignInfo = CampaignManager.getCampaignDataObject(c);
		// The campaign object is built only once: when raw campaign data exists and no object is
		// stored yet.
		if (campaignData != null && curCampaignInfo == null) {
			// 캠페인 정보 객체가 아직 없을 때, 캠페인 정보 저장.
			Map<String, String> mapQueryInfo = CommonUtil.getHashMapFromQuery(campaignData);
			String utmSource = mapQueryInfo.get("utm_source");
			String utmMedium = mapQueryInfo.get("utm_medium");
			String utmCampaign = mapQueryInfo.get("utm_campaign");
			String utmTerm = mapQueryInfo.get("utm_term");
			String utmContent = mapQueryInfo.get("utm_content");

			Bundle campaignInfo = new Bundle();
			campaignInfo.putString(FirebaseAnalytics.Param.SOURCE, utmSource);
			campaignInfo.putString(FirebaseAnalytics.Param.MEDIUM, utmMedium);
			campaignInfo.putString(FirebaseAnalytics.Param.CAMPAIGN, utmCampaign);
			campaignInfo.putString(FirebaseAnalytics.Param.TERM, utmTerm);
			campaignInfo.putString(FirebaseAnalytics.Param.CONTENT, utmContent);
			fTracker.logEvent("campaign_details", campaignInfo);

			ResCampaign curCampaign = new ResCampaign();
			curCampaign.utmSource = utmSource;
			curCampaign.utmMedium = utmMedium;
			curCampaign.utmCampaign = utmCampaign;
			curCampaign.utmTerm = utmTerm;
			curCampaign.utmContent = utmContent;
			CampaignManager.setCampaignDataObject(c, curCampaign);
		}

		// Reads the object again so that one saved just above is also applied as user properties
		// in this same call.
		curCampaignInfo = CampaignManager.getCampaignDataObject(c);
		if (curCampaignInfo != null) {
			String utmSource = curCampaignInfo.utmSource;
			String utmMedium = curCampaignInfo.utmMedium;
			String utmCampaign = curCampaignInfo.utmCampaign;
			String utmTerm = curCampaignInfo.utmTerm;
			String utmContent = curCampaignInfo.utmContent;

			// 캠페인 정보 설정.
			fTracker.setUserProperty("utm_source", utmSource);
			fTracker.setUserProperty("utm_medium", utmMedium);
			fTracker.setUserProperty("utm_campaign", utmCampaign);
			fTracker.setUserProperty("utm_term", utmTerm);
			fTracker.setUserProperty("utm_content", utmContent);
		}
	}
}
