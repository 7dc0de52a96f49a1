/*
 * Stores campaign data in two forms under separate keys: a raw string through the editor and a
 * ResCampaign object through objPref. The two are independent, so setting one does not change the
 * other, and a reader must fetch the form that was written. GoogleTracker reads the string form to
 * attach campaign parameters to its hits.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Response.ResCampaign;
import com.brametro.Utils.CPreferences;

/**
 * 캠페인 GA 분석 코드
 */
public class CampaignManager extends CPreferences {
	public CampaignManager(Context context) {
		super(context);
	}
    /**
	 * 캠페인 데이터를 설정합니다
	 */
	public static void setCampaignData(Context context, String campainData) {
		init(context);
		editor.putString(PREF_CAMPAIGN_DATA, campainData);
		editor.commit();
	}
	/**
	 * 캠페인 데이터를 로드합니다
	 */
	public static String getCampaignData(Context context) {
		init(context);
		// Returns null until setCampaignData has been called.
		return pref.getString(PREF_CAMPAIGN_DATA, null);
	}
	/**
	 * 캠페인 오브젝트를 설정합니다
	 */
	public static void setCampaignDataObject(Context context, ResCampaign campaignObj) {
		init(context);
		objPref.putObject(PREF_CAMPAIGN_DATA_OBJ, campaignObj);
		objPref.commit();
	}
	/**
	 * 캠페인 오브젝트를 로드합니다
	 */
	public static ResCampaign getCampaignDataObject(Context context) {
		init(context);
		return objPref.getObject(PREF_CAMPAIGN_DATA_OBJ, ResCampaign.class);
	}
		
	public static final String PREF_CAMPAIGN_DATA = "pref.campaign_data";
	public static final String PREF_CAMPAIGN_DATA_OBJ = "pref.campaign_data_obj";

}
