/*
 * Checks a saved coupon's expiry alarm end to end. The coupon is written to the database,
 * EventCouponManager.makeAlarm schedules it with the shadow AlarmManager, and the test fires the
 * alarm's PendingIntent by hand. For a coupon aimed at all users, the alarm posts a notification
 * that opens the coupon's detail screen. For one aimed at charged users, the alarm is cancelled
 * and nothing is posted.
 */
package com.brametro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brametro.Activities.ActivityCouponDetail;
import com.brametro.Database.DBUtil;
import com.brametro.Manager.EventCouponManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Response.ResCoupon;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local alarms: a saved coupon's expiry alarm (EventCouponManager, LocalNotificationTask, AlarmReceiver). */
public class AlarmTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void couponAlarmSixHoursBeforeTheEndPostsANotificationOpeningTheCoupon() throws Exception {
		loadServiceInfo();
		ScheduledAlarm alarm = saveCouponWithAlarm(ServiceManager.TARGET_USER_ALL);
		// The coupon ends at 2030-05-01 12:30:00, so six hours earlier gives 06:30:00.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-05-01 06:30:00").getTime(), alarm.triggerAtTime);

		// Fires the alarm as the system would at its time; the notification then arrives through
		// the main looper.
		alarm.operation.send();
		waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(shadowOf(notification).getContentText().toString().startsWith("Spring class coupon"));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ActivityCouponDetail.class.getName(), opens.getComponent().getClassName());
		assertEquals(41, opens.getIntExtra("coupon_id", -1));
	}

	@Test
	public void couponAlarmForAnotherKindOfUserIsCancelled() throws Exception {
		loadServiceInfo();
		// The coupon is stored for TARGET_USER_CHARGED while this test never signs in; firing its
		// alarm must cancel it and post nothing.
		saveCouponWithAlarm(ServiceManager.TARGET_USER_CHARGED).operation.send();

		waitFor("the alarm to be cancelled", () -> shadowOf(alarms).peekNextScheduledAlarm() == null);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	private ScheduledAlarm saveCouponWithAlarm(int target) {
		ResCoupon coupon = new ResCoupon();
		coupon.id = 41;
		coupon.description = "Spring class coupon";
		coupon.startDateTime = "2030-04-01 00:00:00";
		coupon.endDateTime = "2030-05-01 12:30:00";
		// Fields these tests don't check are set to empty strings rather than left null.
		coupon.thumbUrl = coupon.imgUrl = coupon.imgName = coupon.link = coupon.code = "";
		DBUtil.insertCoupon(context, coupon, target);
		EventCouponManager.makeAlarm(context, coupon.id, coupon.getEndDateTime(), coupon.getDescription(), false);
		// The alarm may be scheduled after makeAlarm returns, so the main looper runs until the
		// shadow holds one.
		waitFor("the alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		return shadowOf(alarms).peekNextScheduledAlarm();
	}
}
