/*
 * Chooses and launches event popups from the server's service info and remembers which ones were
 * shown. Popups are grouped by screen position. From a group, callers can select close-time popups
 * not yet shown, or the first timer banner still running. Shown state lives in preference keys
 * built from the event id, with a "finished;" prefix for close-time events, so the two are tracked
 * apart. Timer checks compare the free-experience start time plus a duration in seconds against
 * the current clock.
 */
package com.brametro.Manager;

import android.content.Context;
import android.content.Intent;

import com.brametro.Activities.ActivityEventPopup;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Response.ResServiceInfo.PopupInfo;
import com.brametro.Response.ResServiceInfo.PopupInfo.Popup;
import com.brametro.Utils.CPreferences;

import java.util.ArrayList;

public class PopupManager  extends CPreferences {

	public static final int POPUP_POSITION_HOME	= 1;
	public static final String POPUP_TYPE_DEFAULT 	= "image";
	public static final String POPUP_TYPE_TIMER 	= "timer";
	
	public static final String LAUNCH_TIME_DEFAULT 	= "appOpen";
	public static final String LAUNCH_TIME_FINISHED 	= "appClose";
	
	public PopupManager(Context context) {
		super(context);
	}
	
	/**
	 * NEW_TASK lets this start from a non-Activity context. The extra keys must match what
	 * ActivityEventPopup reads, and the Popup and TimerInfo objects travel as serializable extras.
	 */
	public static void viewPopup(Context context, PopupInfo.Popup popup, int position, boolean isShouldClose) {
	
		Intent popupIntent = new Intent(context, ActivityEventPopup.class);
		popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		popupIntent.putExtra("popup_info", popup);
		
		PopupInfo.Popup.TimerInfo timerInfo = popup.timerInfo;
		popupIntent.putExtra("timer_info", timerInfo);
		
		popupIntent.putExtra("index", position);
		popupIntent.putExtra("is_back", isShouldClose);
		
		context.startActivity(popupIntent);
		
	}
	

	public static ArrayList<PopupInfo> getPopupInfo(Context context)
	{
		init(context);

		// A null service info means nothing has been loaded, and callers get null rather than an
		// empty list.
		ResServiceInfo service = ServiceManager.getServiceInfo(context);

		// service info data is null
		if(service == null) {
			return null;
		}

		ArrayList<PopupInfo> popupInfo = service.popupInfo;
		return popupInfo;

	}

	/**
	 * Returns null when service info or its popup list is missing, and an empty list when no group
	 * has the requested position.
	 */
	public static ArrayList<PopupInfo.Popup> getPopupInfoForPosition(Context context, int position)
	{
		init(context);

		ResServiceInfo service = ServiceManager.getServiceInfo(context);
		ArrayList<PopupInfo.Popup> popupInfos = new ArrayList<>();

		// service info data is null
		if(service == null) {
			return null;
		}

		ArrayList<PopupInfo> popups = getPopupInfo(context);

		// service info data is null
		if(popups == null) {
			return null;
		}

		for (int i = 0; i < popups.size(); i++) {
			PopupInfo data = popups.get(i);
			int pos = data.position;

			// No break here, so if several groups share a position the last one wins, e.g. two
			// groups at 1 return the second group's list.
			if (pos == position) {
				popupInfos = data.popup;
			}
		}

		return popupInfos;


	}
	/**
	 * 앱 종료 후 실행할 이벤트 팝업 리스트 중 실행 해야할 이벤트를 추려낸다.
	 * 이벤트 타입 체크
	 * @param homePopupDatas
	 * @return
	 */
	public static ArrayList<Popup> getShouldDisplayFinishPopupInfos(Context context, ArrayList<Popup> homePopupDatas) {

		// 앱 종료 후 실행해야할 이벤트 리스트
		ArrayList<Popup> finishPopupDatas		= new ArrayList<PopupInfo.Popup>();

		// A null input yields an empty list, not null.
		if (homePopupDatas != null) {

			for (int i = 0; i < homePopupDatas.size(); i++) {

				// 메인 데이터
				Popup homePopupData 	= homePopupDatas.get(i);

				// 이벤트 실행 시점 타입
				String eventType 		= homePopupData.launchTime;

				// 이벤트 ID
				int eventID				= homePopupData.id;

				// 1. appClose 값을 가진 이벤트만 선별


				if(eventType.equals(PopupManager.LAUNCH_TIME_FINISHED)) {

					// 이벤트 ID가 이미 실행된 팝업일 경우 제외시킨다.
					boolean isDisplayedEvent = PopupManager.isDisplayedEventFinish(context, eventID);
					// The check uses the "finished;" key, so a popup already shown at app open can
					// still show at close.
					if(isDisplayedEvent)
						continue;

					// 웹배너 데이터가 타이머 팝업일 경우 활성화 시간 체크를 한다.
					PopupInfo.Popup.TimerInfo event 		= homePopupData.timerInfo;
					String popupType						= homePopupData.type;


					// A timer popup is kept only while its timer runs and is dropped when it has
					// no timerInfo; every other type is kept.
					if(popupType.equals(PopupManager.POPUP_TYPE_TIMER) && event != null) {

						int timeDuration = event.duration;
						if (PopupManager.isActiveTimer(context, timeDuration)) {
							finishPopupDatas.add(homePopupData);
						}


					} else if(!popupType.equals(PopupManager.POPUP_TYPE_TIMER)) {
						finishPopupDatas.add(homePopupData);
					}

				}
			}
		}

		return finishPopupDatas;
	}



	public static void setDisplayedEventID(Context context, int i) {

		init(context);
		// The bare id is the key, e.g. id 5 is stored as "5", in the same store as the other
		// managers' keys.
		editor.putBoolean(String.valueOf(i), true);
		editor.commit();

	}

	public static boolean isDisplayedEvent(Context context, int i) {

		init(context);
		return pref.getBoolean(String.valueOf(i), false);

	}

	// AppFinish
	public static void setDisplayedEventIDFinish(Context context, int i) {

		init(context);
		editor.putBoolean("finished;" + i, true);
		editor.commit();

	}

	public static boolean isDisplayedEventFinish(Context context, int i) {

		init(context);
		return pref.getBoolean("finished;" + i, false);

	}

	public static boolean isActiveTimer(Context context, int limitTime) {

		final long startTime = FreeExperienceManager.getStartTime(context);		//Free Experience 시작 시간
		final long remain = getRemainingTime(startTime, limitTime);		//남은 Timer 시간
		boolean isActiveTimer = false;

		// A start time of 0 or less means the experience has not begun, so the timer is inactive
		// whatever the duration.
		if (startTime > 0 && remain > 0) {

			isActiveTimer = true;

		}

		return isActiveTimer;
	}

	public static long getRemainingTime(long startTime, int timerDuration) {

		// Both inputs are seconds and the result is milliseconds. For example, start 1000 with
		// duration 60 gives a limit of 1,060,000 ms before the clock is subtracted. timerDuration
		// * 1000 is int math, so durations up to about 2,147,483 seconds stay in range.
		final long limit = (startTime * 1000) + (timerDuration * 1000);
		final long current = System.currentTimeMillis();

		return limit - current;
	}

	public static ArrayList<PopupInfo.Popup> getTimerBannerInfos(Context context, ArrayList<PopupInfo.Popup> homePopupDatas) {

		// BANNER 리스트
		ArrayList<PopupInfo.Popup> timerBannerPopupDatas		= new ArrayList<PopupInfo.Popup>();


		if (homePopupDatas != null) {

			PopupInfo.Popup homePopupData;
			PopupInfo.Popup.TimerInfo event;
			for (int i = 0; i < homePopupDatas.size(); i++) {

				homePopupData 	= homePopupDatas.get(i);
				event 			= homePopupData.timerInfo;

				if(
						homePopupData != null &&
								event != null &&
								homePopupData.type.equals(PopupManager.POPUP_TYPE_TIMER) &&
								event.hasBanner
						) {


					// 타이머 활성화 시간 체크
					int timeDuration = event.duration;


					if (PopupManager.isActiveTimer(context, timeDuration)) {
						timerBannerPopupDatas.add(homePopupData);
						// Stops at the first running timer banner, so the list holds at most one
						// entry.
						break;
					}

				}

			}

		}

		return timerBannerPopupDatas;
	}
	
}
