/*
 * Shows incoming Firebase data messages either as system notifications or as a popup activity, and
 * keeps push popup state in preferences. The popup count, old-task flag and popup flag are reset
 * together by initPushManager, and the counter is changed by read-then-write. getNotiId yields an
 * id that serves both as the notification id and as the PendingIntent request code. Messages with
 * an empty data map are dropped by both display paths.
 */
package com.brametro.Manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.brametro.Activities.ActivityHome;
import com.brametro.GCMService.ActivityGcmPopup;
import com.brametro.R;
import com.brametro.Utils.CPreferences;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class PushManager extends CPreferences {

	/**
	 * Despite the key name, this holds the isPopup flag.
	 */
	public static final String PREF_IS_PUSH 			= "pref.push";
	public static final String PREF_POPUP_COUNT	 	= "pref.popupCount";
	public static final String PREF_HAS_OLD_TASK	 	= "pref.oldTask";

	public static final String CHANNEL_ID 				= "default_channel_id";


	public PushManager(Context context) {
		super(context);
		
	}
	
	public static void setIsPopup(Context context, boolean isPopup) {
		
		init(context);
		editor.putBoolean(PREF_IS_PUSH, isPopup);
		editor.commit();
		
	}
	
	public static boolean getIsPopup(Context context) {
		
		init(context);
		
		return pref.getBoolean(PREF_IS_PUSH, false);
		
	}
	
	public static void increasePopupCount(Context context) {
		init(context);
		int count = getPopupCount(context);
		editor.putInt(PREF_POPUP_COUNT, count + 1);
		editor.commit();
			
	}
	
	/**
	 * There is no lower bound, so decreasing from 0 stores -1.
	 */
	public static void decreasePopupCount(Context context) {
		init(context);
		int count = getPopupCount(context);

		editor.putInt(PREF_POPUP_COUNT, count - 1);
		editor.commit();
			
	}
	
	public static void initPopupCount(Context context) {
		init(context);
		editor.putInt(PREF_POPUP_COUNT, 0);
		editor.commit();
	}
	
	public static int getPopupCount(Context context) {
		init(context);
		return pref.getInt(PREF_POPUP_COUNT, 0);
	}
	
	
	public static void setOldTask(Context context, boolean hasTask) {
		init(context);
		editor.putBoolean(PREF_HAS_OLD_TASK, hasTask);
		editor.commit();
	}
	
	public static boolean hasOldTask(Context context) {
		init(context);
		return pref.getBoolean(PREF_HAS_OLD_TASK, false);
	}
	
	public static void initPushManager(Context context) {
		
		setOldTask(context, false);
		initPopupCount(context);
		setIsPopup(context, false);
		
		
	}

	/**
	 * Any int can result, since the sum wraps on overflow; the random term makes repeat ids within
	 * the same second unlikely.
	 */
	public static int getNotiId() {
		int seconds = (int) (System.currentTimeMillis() / 1000);
		Random rd = new Random();
		int rand = rd.nextInt();

		return seconds + rand;

	}

	public static void notifyToNotificationCenter(Context context, RemoteMessage message, int notiId) {
		// Only the data payload is read, so a notification-only message with no data posts
		// nothing.
		if (message.getData().size() == 0) {
			return;
		}

		String ticker =  message.getData().get("title");
		String body =  message.getData().get("message");
		// Ticker and title both come from the "title" key.
		String title =  message.getData().get("title");

		Intent intent = new Intent(context, ActivityHome.class);
		intent.putExtra("GCM", message);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using notiId as the request code gives each notification its own PendingIntent instead
		// of reusing an earlier one's extras; ONE_SHOT makes it usable once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_ONE_SHOT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.noti);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(Color.parseColor("#002367"));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26+ a channel with this id must already be registered, or the notification is
			// not shown.
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setTicker(ticker + ": " + body);
		builder.setContentTitle(title);
		builder.setContentText(body);
		builder.setAutoCancel(true);
		builder.setSound(soundUri);
		builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
		builder.setContentIntent(pendingIntent);

		// 메시지를 확장하는 코드
		Notification.BigTextStyle s = new Notification.BigTextStyle(builder);
		s.setSummaryText("더 보기");
		s.setBigContentTitle(title);					// 펼쳤을 때 타이틀
		s.bigText(body);								// 펼쳤을 때 바디

		builder.setStyle(s);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces this notification instead of adding one.
		notificationManager.notify(notiId /* ID of notification */, builder.build());

	}

	public static void notifyToPushPopup(Context context, RemoteMessage message, int notiId) {

		Intent intent	= new Intent(context.getApplicationContext(), ActivityGcmPopup.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Together with NEW_TASK this starts a separate task each time, so several push popups can
		// be open at once.
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		intent.putExtra("GCM", message);
		intent.putExtra("notiId", notiId);

		// The intent is built first but started only when the message carries data.
		if (message.getData().size() > 0) {
			context.getApplicationContext().startActivity(intent);
		}
	}
}
