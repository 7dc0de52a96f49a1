/*
 * Exercises the settings screen: the login and logout rows, the push and event alarm switches, the
 * rows that open other screens, and the update button shown when service info names a newer
 * version. Logout clears the stored account, starts sign-in and, only with alarms on, registers
 * the stored push token again. The push switch goes to the server and stays disabled until the
 * answer comes, while the event switch takes effect with no wait. Whether the server holds the
 * token is read through serverHoldsPushToken, which asks by unregistering, so each test asks once,
 * at its end.
 */
package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import com.brametro.Activities.ActivityAttendanceState;
import com.brametro.Activities.ActivityDailyWordFavo;
import com.brametro.Activities.ActivityFreepass;
import com.brametro.Activities.ActivitySetting;
import com.brametro.Activities.ActivitySignin;
import com.brametro.GCMService.GCM;
import com.brametro.Manager.ServiceManager;
import com.brametro.Response.ResServiceInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTest {
	/** The push token RegistrationIntentService would have stored. */
	private static final String PUSH_TOKEN = "device-token-setting";
	private final Context app = RuntimeEnvironment.getApplication();

	private ActivityController<ActivitySetting> open() {
		// setup() runs create, start, resume and visible, so the screen's views are filled in by
		// the time this returns.
		return Robolectric.buildActivity(ActivitySetting.class, new Intent(app, ActivitySetting.class)).setup();
	}

	/** Whether the server holds the push token (unregistering it answers removed:true only then). */
	private boolean serverHoldsPushToken() throws Exception {
		// setDoOutput makes the connection send a POST carrying the form-encoded token; the
		// request goes out once getInputStream is called.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/Push/unRegPushToken").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("deviceToken=" + PUSH_TOKEN).getBytes("UTF-8"));
		// The \A delimiter makes next() return the whole body as one token. The body is matched as
		// raw text, so the key and value must appear exactly as "removed":true, with no space
		// between them.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"removed\":true");
	}

	@Test
	public void signedOutLoginRowOpensSignInAndReportsItsResult() {
		loadServiceInfo();
		ActivitySetting screen = open().get();
		// Signed out, the logout row is gone and the login row opens sign-in with the SIGNIN type.
		assertEquals(View.GONE, screen.findViewById(R.id.rlLogout).getVisibility());
		screen.findViewById(R.id.rlLogin).performClick();
		Intent signin = nextStarted();
		assertEquals("SIGNIN", signin.getStringExtra("signupType"));
		// A successful sign-in is passed on as this screen's own RESULT_OK, yet the screen stays
		// open, unlike after logout.
		shadowOf(screen).receiveResult(signin, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void logoutRemovesAccountAndRegistersPushTokenAgain() throws Exception {
		signIn("brametro02");
		// The token is stored locally as the registration service would store it, so logout has a
		// token to register again.
		GCM.setPushTokenInfo(app, PUSH_TOKEN);
		ActivitySetting screen = open().get();
		assertEquals("이두리", ((TextView) screen.findViewById(R.id.tv_setting_user_name)).getText().toString());

		screen.findViewById(R.id.rlLogout).performClick();
		assertEquals(app.getString(R.string.logoutComfirm), alertMessage());
		// Activities started earlier are cleared so that the next started one is the sign-in
		// screen opened by the logout.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tapAlertButton(AlertDialog.BUTTON_POSITIVE);
		Intent signin = nextStarted();
		assertTrue(opens(signin, ActivitySignin.class));
		assertEquals("LOGOUT", signin.getStringExtra("signupType"));
		assertNull(ServiceManager.getMemberInfo(app));
		assertNull(ServiceManager.getUserToken(app));
		// The check runs right after sign-in opens, with no wait, and finds the token registered
		// again.
		assertTrue(serverHoldsPushToken());
		shadowOf(screen).receiveResult(signin, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void logoutWithPushOffAlsoOpensSignInButRegistersNoToken() throws Exception {
		signIn("brametro02");
		GCM.setPushTokenInfo(app, PUSH_TOKEN);
		GCM.setAlarmInfo(app, false);
		ActivitySetting screen = open().get();
		screen.findViewById(R.id.rlLogout).performClick();
		tapAlertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("LOGOUT", started(ActivitySignin.class).getStringExtra("signupType"));
		// The result code is already RESULT_OK before any sign-in result is fed back, and with
		// alarms off the token stays off the server.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertFalse(serverHoldsPushToken());
	}

	@Test
	public void pushSwitchUnregistersAndRegistersToken() throws Exception {
		loadServiceInfo();
		GCM.setPushTokenInfo(app, PUSH_TOKEN);
		ActivitySetting screen = open().get();
		Switch push = screen.findViewById(R.id.switch_setting_alarm);
		Switch event = screen.findViewById(R.id.switch_setting_event_alarm);
		assertTrue(push.isChecked());

		push.performClick();
		// The spinner shows and the switch is disabled while the server call runs; the wait ends
		// when the switch is enabled again.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_switch).getVisibility());
		waitFor("the token unregistered", push::isEnabled);
		// Turning push off unchecks the switch, clears the saved alarm flag and disables the event
		// switch.
		assertFalse(push.isChecked() || GCM.getAlarmInfo(app) || event.isEnabled());

		push.performClick();
		waitFor("the token registered", push::isEnabled);
		// Turning push back on re-enables the event switch in its checked state, and the server
		// holds the token again.
		assertTrue(push.isChecked() && GCM.getAlarmInfo(app) && event.isEnabled() && event.isChecked());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_switch).getVisibility());
		assertTrue(serverHoldsPushToken());
	}

	@Test
	public void eventSwitchSavesEventAlarm() {
		loadServiceInfo();
		ActivitySetting screen = open().get();
		Switch event = screen.findViewById(R.id.switch_setting_event_alarm);
		event.performClick();
		// The event switch saves its flag at once, with no wait, and its spinner stays hidden.
		assertFalse(event.isChecked() || GCM.getEventAlarmInfo(app));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_event_switch).getVisibility());
		event.performClick();
		assertTrue(event.isChecked() && GCM.getEventAlarmInfo(app));
	}

	@Test
	public void rowsOpenTheirScreensAndUpdateShowsForNewerVersion() {
		signIn("brametro02");
		ActivityController<ActivitySetting> controller = open();
		ActivitySetting screen = controller.get();
		assertEquals("3.3.9", ((TextView) screen.findViewById(R.id.tv_setting_version)).getText().toString());
		// The update button is hidden while the stored service info names no version newer than
		// the installed 3.3.9.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_setting_update).getVisibility());
		screen.findViewById(R.id.rl_attendance).performClick();
		assertTrue(opens(nextStarted(), ActivityAttendanceState.class));
		screen.findViewById(R.id.rl_mywords).performClick();
		assertTrue(opens(nextStarted(), ActivityDailyWordFavo.class));
		screen.findViewById(R.id.rl_add_ticket).performClick();
		assertTrue(opens(nextStarted(), ActivityFreepass.class));

		// A later service info announces a newer version.
		ResServiceInfo info = ServiceManager.getServiceInfo(app);
		info.appInfo.version.latest = "3.4.2";
		ServiceManager.setServiceInfo(app, new Gson().toJson(info));
		controller.pause().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_setting_update).getVisibility());
		// While an update is offered, the window also carries FLAG_KEEP_SCREEN_ON.
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		screen.findViewById(R.id.btn_setting_update).performClick();
		assertEquals("market://details?id=com.brametro", nextStarted().getDataString());
		// Once 3.4.10 is installed it is the newer one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.4.10";
		// Versions compare part by part as numbers: 3.4.10 against 3.4.2 has 10 > 2 in the last
		// part, so the button hides. A plain string comparison would rank 3.4.10 lower, since '1'
		// < '2'.
		controller.pause().resume();
		assertEquals(View.GONE, screen.findViewById(R.id.btn_setting_update).getVisibility());
	}
}
