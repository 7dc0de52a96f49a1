/*
 * Wraps one Google Analytics Tracker, shared process-wide through getInstance and created with the
 * tracking id from resources. The campaign string from CampaignManager is attached to every
 * screen-view and event hit. It is loaded at construction, or later by setCampainData if it was
 * null then. setUserInfo and setTrackerInfo set values on the tracker that travel with later hits,
 * so they must run before setScreenName or setAction for those hits to carry them.
 */
package com.brametro.Manager;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.brametro.R;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.DeviceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleTracker {
	
	/**
	 * Created on the first getInstance call; later calls return it whatever context they pass.
	 */
	private static GoogleTracker trackerInstance = null;
	private String GA_TRACKER_ID = "";
	
	private Tracker tracker = null;
	private Context context = null;
	private String campaignData = null;
	/** 유저 타입 */
	private final String KEY_MEMBER_TYPE = "&memberType";
	
	private GoogleTracker(Context context) {
		this.context = context;
		// tracker is still null here, so getDefaultTracker builds a new one.
		tracker = getDefaultTracker(context);
		// Null when no campaign data has been stored yet; hits are then sent without campaign
		// parameters.
		campaignData = CampaignManager.getCampaignData(context);
	}
	
	public static synchronized GoogleTracker getInstance(Context context) {
		if (trackerInstance == null) {
			trackerInstance = new GoogleTracker(context);
		}
		return trackerInstance;
	}
	
	public synchronized Tracker getDefaultTracker(Context context) {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			GA_TRACKER_ID = context.getResources().getString(R.string.ga_trackingId);
			tracker = analytics.newTracker(GA_TRACKER_ID);
        }
        return tracker;
	}
	
	public void setCampainData() {
		// Only fills a missing value; once loaded, later changes in CampaignManager are not picked
		// up.
		if (this.campaignData == null) {
			this.campaignData = CampaignManager.getCampaignData(context);
		}
	}
	
	public void setUserInfo() {
		// 유저정보 입력
		String memberType = ServiceManager.getMemberType(context);
		// Stored on the tracker under the "&memberType" parameter and sent with later hits.
		tracker.set(KEY_MEMBER_TYPE, memberType);
		// 정보 전송 (Fucntion set() 을 통해 저장은 가능하지만, 실제 유저정보가 전송될 때는
        // 화면뷰 또는 이벤트 히트를 포함하거나, Function send()를 통해 사전정의 값일 경우에만 가능함.
	}
	
	/** Tracker 필수 Param 입력 */
	public void setTrackerInfo() {
		// 클라이언트 고유값 수동으로 설정
        // 익명의 사용자를 구별하기 위해 사용할 ID
        tracker.setClientId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        tracker.setAppName(context.getResources().getString(R.string.app_name));
        tracker.setAppVersion(CommonUtil.getAppVersionName(context));
	}
	/** 가상 페이지 뷰로 보내기(ScreenViews) */
	public void setScreenName(String screenName) {
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		if (this.campaignData != null) {
			builder.setCampaignParamsFromUrl(this.campaignData);
		}
		// The screen name is set on the tracker itself, so it stays in effect for later hits until
		// changed.
		tracker.setScreenName(screenName);
		tracker.send(builder.build());
		
		if (DeviceUtil.isDebugMode()) {
			Log.e("ga", "screen name: " + screenName);
		}
	}
	/**
	 * Sends one event hit, with campaign parameters added when available, and logs the fields in
	 * debug mode.
	 */
	public void setAction(String category, String action, String label, int value) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		if (this.campaignData != null) {
			builder.setCampaignParamsFromUrl(this.campaignData);
		}
        tracker.send(builder
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
        
        if (DeviceUtil.isDebugMode()) {
			Log.e("ga", "action category: " + category + ", action: " + action + ", label: " + label + ", value: " + value);
		}
	}
}
