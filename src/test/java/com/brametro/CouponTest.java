/*
 * Robolectric tests for coupons. An event popup saves coupons into the local database and sets an
 * expiry alarm, and the coupon list drops expired coupons and opens the detail screen. The detail
 * screen shows the code, saves the image, opens the link and turns its alarm on and off, and the
 * home screen's coupon guide leads to a coupon. Coupons are shared between screens only through
 * DBUtil's database, and alarms are read back from the shadow AlarmManager. The saved helper
 * writes a coupon directly, so list and detail tests need no popup step first.
 */
package com.brametro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brametro.Activities.*;
import com.brametro.Database.DBUtil;
import com.brametro.Manager.UserManager;
import com.brametro.Response.ResCoupon;
import com.brametro.Response.ResServiceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The event popup id the app opened (on coming to the foreground, after the first run). */
	static Intent eventPopup(int id) {
		// Picks, among the activities started so far, the intent for the event popup whose
		// popup_info parcel carries the given id.
		return started(intent -> opens(intent, ActivityEventPopup.class)
				&& ((ResServiceInfo.PopupInfo.Popup) intent.getParcelableExtra("popup_info")).id == id);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/** A coupon saved earlier, as the popup's download saves it. */
	private void saved(int id, String code, String end) {
		// Only the id, code and end date vary. The image, link and start date are fixed, and the
		// detail-screen assertions on the date range, file name and link rely on them.
		ResCoupon coupon = new ResCoupon();
		coupon.id = id;
		coupon.code = code;
		coupon.imgUrl = server.mediaUrl() + "/coupon.png";
		coupon.imgWidth = 300;
		coupon.imgHeight = 150;
		coupon.imgName = "coupon.png";
		coupon.link = "brametro://main/brametro";
		coupon.startDateTime = "2024-05-01 00:00:00";
		coupon.endDateTime = end;
		DBUtil.insertCoupon(app, coupon, 1);
	}

	@Test
	public void eventPopupCouponsDownloadIntoTheListWithAnExpiryAlarm() {
		// A run count of 2 marks a later run, which makes home open the event popups.
		UserManager.setRunCount(app, 2);
		Robolectric.buildActivity(ActivityHome.class).setup();
		Activity popup = Robolectric.buildActivity(ActivityEventPopup.class, eventPopup(503)).setup().get();
		// The action button downloads the popup's coupons, starts the coupon list and finishes the
		// popup.
		popup.findViewById(R.id.btn_action).performClick();
		Intent list = started(ActivityCouponList.class);

		assertTrue(popup.isFinishing());
		assertEquals("SPRING-10", DBUtil.selectCoupon(app, 901).getCode());
		assertEquals("HSK-5000", DBUtil.selectCoupon(app, 902).getCode());
		// One alarm, for the first coupon, six hours before it ends.
		waitFor("the expiry alarm", () -> !alarms().isEmpty());
		assertEquals(1, alarms().size());
		// The coupon ends at 2099-12-31 23:59:59 local time; six hours earlier is 17:59:59 on the
		// same day, turned into epoch milliseconds in the device's zone.
		long end = LocalDateTime.of(2099, 12, 31, 17, 59, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(end, alarms().get(0).triggerAtTime);
		// The alarm's PendingIntent carries the coupon id as requestCode, which ties the alarm to
		// coupon 901.
		assertEquals(901, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("requestCode", 0));

		ListView coupons = Robolectric.buildActivity(ActivityCouponList.class, list).setup().get().findViewById(R.id.lv_coupon_list);
		// The list checks its coupons before showing them, hence the wait; both must stay, since
		// neither has expired.
		waitFor("the validated list", () -> coupons.getAdapter().getCount() == 2);
	}

	@Test
	public void theCouponListDropsExpiredCouponsAndGuidesWhenEmpty() {
		ActivityCouponList empty = Robolectric.buildActivity(ActivityCouponList.class).setup().get();
		// With no saved coupons, the list shows its guide text instead.
		assertEquals("다운로드한 쿠폰이 없습니다.", ((TextView) empty.findViewById(R.id.tv_coupon_guide)).getText().toString());

		saved(901, "SPRING-10", "2099-12-31 23:59:59");
		// Coupon 903 ended on 2024-12-31. The list must leave it out and also delete it from the
		// database, which selectCoupon returning null shows.
		saved(903, "WINTER-20", "2024-12-31 23:59:59");
		ListView coupons = Robolectric.buildActivity(ActivityCouponList.class).setup().get().findViewById(R.id.lv_coupon_list);
		// The wait is for any row, so the exact count of 1 is checked afterwards.
		waitFor("the validated list", () -> coupons.getAdapter().getCount() > 0);
		assertEquals(1, coupons.getAdapter().getCount());
		assertNull(DBUtil.selectCoupon(app, 903));

		coupons.performItemClick(null, 0, 0);
		assertEquals(901, started(ActivityCouponDetail.class).getIntExtra("coupon_id", 0));
	}

	@Test
	public void couponDetailShowsTheCodeSavesTheImageOpensTheLinkAndSetsTheAlarm() {
		saved(901, "SPRING-10", "2099-12-31 23:59:59");
		Intent intent = new Intent(app, ActivityCouponDetail.class).putExtra("coupon_id", 901);
		ActivityCouponDetail screen = Robolectric.buildActivity(ActivityCouponDetail.class, intent).setup().get();
		assertEquals("SPRING-10", ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());
		// The date line is built from the start and end strings as yyyy.MM.dd ~ yyyy.MM.dd,
		// dropping the time of day.
		assertEquals("2024.05.01 ~ 2099.12.31", ((TextView) screen.findViewById(R.id.tv_date_top)).getText().toString());

		screen.findViewById(R.id.btn_save_image).performClick();
		// The image is saved under the external storage folder brametro/coupons, using the
		// coupon's imgName as the file name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "brametro/coupons/coupon.png").length() > 0);
		assertEquals("쿠폰 이미지가 다운로드 되었습니다.\n스마트폰의 사진첩에서 확인해주세요.", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_link_web).performClick();
		assertEquals("brametro://main/brametro", nextStarted().getDataString());

		assertFalse(alarmSwitch(screen).isChecked());
		// Turning the switch on schedules the expiry alarm and confirms it with a toast.
		alarmSwitch(screen).setChecked(true);
		waitFor("the expiry alarm", () -> !alarms().isEmpty());
		assertEquals("쿠폰 미리 알림 ON", ShadowToast.getTextOfLatestToast());
		// Opened again, the switch shows the alarm; off, it is gone.
		Switch again = alarmSwitch(Robolectric.buildActivity(ActivityCouponDetail.class, intent).setup().get());
		assertTrue(again.isChecked());
		again.setChecked(false);
		// Turning the switch off cancels the alarm straight away, with no wait.
		assertTrue(alarms().isEmpty());
	}

	private static Switch alarmSwitch(Activity screen) {
		// The switch lives in the action bar, so it is searched for from the decor view, waiting
		// until it is shown.
		return (Switch) HomeTest.find(screen.getWindow().getDecorView(), "the alarm switch", v -> v.getId() == R.id.switchForActionBar);
	}

	@Test
	public void theCouponGuideFromHomeOpensTheCoupon() {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// What the free-experience certification (request 33) hands back.
		Intent result = new Intent().putExtra("introImgUrl", server.mediaUrl() + "/coupon.png").putExtra("couponId", 901);
		// Request code 33 is the free-experience certification named above; the result carries the
		// guide image URL and the coupon id.
		home.onActivityResult(33, Activity.RESULT_OK, result);
		waitFor("the guide", () -> home.getFragmentManager().findFragmentByTag("couponGuideDialog") != null);
		((DialogFragment) home.getFragmentManager().findFragmentByTag("couponGuideDialog")).getDialog().findViewById(R.id.iv_bg).performClick();
		// Tapping the guide's background opens the coupon detail screen for the coupon id passed
		// in the result.
		assertEquals(901, started(ActivityCouponDetail.class).getIntExtra("coupon_id", 0));
	}
}
