/*
 * Schedules and cancels local notification alarms that broadcast the action
 * "com.brametro.local.notification" with type, title, message and request code as extras. The full
 * constructor stores the values and at once runs SetAlarmTask, which sets the alarm on a
 * background thread and posts 0 for success or 1 for failure to pHandler. The single-argument
 * constructor only supports cancel. An alarm is identified by the action and requestCode, so
 * cancel must get the code used when it was set.
 */
package com.brametro.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LocalNotificationTask {
	/**
	 * Bound to the looper of the thread that constructs this object; both result codes are
	 * currently ignored.
	 */
	Handler pHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			
			case 1:
				break;

			default:
				break;
			}
		}
	};
	
	private Context context;
	
	private int localNotiType, requestCode;
	private long passTimeMillis;
	private String pushTitle, pushMessage;
	
	public LocalNotificationTask(Context context, int localNotiType, int requestCode, String pushTitle, String pushMessage, long passTimeMillis) {
		this.context = context;
		this.passTimeMillis = passTimeMillis;
		
		this.localNotiType = localNotiType;
		this.pushTitle = pushTitle;
		this.pushMessage = pushMessage;
		this.requestCode = requestCode;
		
		new SetAlarmTask().execute();
	}
	
	public LocalNotificationTask(Context context) {
		this.context = context;
	}
	
	public void cancel(int requestCode) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so this bare intent with the same action and
		// requestCode finds the scheduled alarm.
		Intent intent = new Intent("com.brametro.local.notification");
		PendingIntent operation = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		am.cancel(operation);
		operation.cancel();
	}
	
	private boolean setAlarm() {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("com.brametro.local.notification");
			intent.putExtra("localNotiType", localNotiType);
			intent.putExtra("pushTitle", pushTitle);
			intent.putExtra("pushMessage", pushMessage);
			intent.putExtra("requestCode", requestCode);
			// FLAG_UPDATE_CURRENT makes a second alarm with the same requestCode replace the
			// extras of the first, and am.set then replaces its time.
			PendingIntent operation = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// passTimeMillis is an absolute wall-clock time; RTC does not wake a sleeping device,
			// so delivery can wait until it wakes.
			am.set(AlarmManager.RTC, passTimeMillis, operation);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public class SetAlarmTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			boolean isSuccess = setAlarm();
			
			// handler init
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			
			if (isSuccess)
				pHandler.sendEmptyMessage(0);
			else
				pHandler.sendEmptyMessage(1);

			return null;
		}

	}
}
