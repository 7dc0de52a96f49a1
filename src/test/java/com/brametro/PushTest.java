/*
 * Drives the push path under Robolectric: the home screen starts the token registration service,
 * and a data message is handed straight to the listener service to see what it leads to. A message
 * with data raises a notification and a popup. The popup's confirm button clears the notification
 * and routes home to a tab and then on to the message's link. With alarms off, nothing shows. A
 * message without data leaves the return-to-foreground refresh working. Started activities are
 * taken in order through nextStarted.
 */
package com.brametro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.brametro.Activities.ActivityHome;
import com.brametro.GCMService.ActivityGcmPopup;
import com.brametro.GCMService.CTGcmListenerService;
import com.brametro.GCMService.GCM;
import com.brametro.GCMService.RegistrationIntentService;
import com.brametro.Manager.HomeTabManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push token registration and push messages (notification, popup, home routing). */
public class PushTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void homeRegistersThePushToken() {
		loadServiceInfo();
		Robolectric.buildActivity(ActivityHome.class).setup();

		Intent service;
		// Started services are drained in order until one names a component, and that first
		// explicit service is then checked to be the registration service.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (service.getComponent() == null); // the Facebook SDK's binding to Play services comes last
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the registration service
		// is built from the recorded intent and its work is run here, synchronously.
		Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();

		String token = GCM.getPushTokenInfo(context);
		assertTrue(token.length() > 0);
		// The stored token is asserted at once, while its presence on the server is checked
		// through waitFor.
		waitFor("the token on the server", () -> server.pushTokens().containsKey(token));
	}

	@Test
	public void pushShowsNotificationAndPopupThatOpensHomeOnItsLink() {
		loadServiceInfo();
		receive(push("New lesson", "brametro://attendance/my"));

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) takes the first posted notification; only one push is received in this test, so
		// it is the one that push raised.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("New lesson", shadowOf(notification).getContentTitle().toString());

		Intent popupIntent = nextStarted();
		assertTrue(opens(popupIntent, ActivityGcmPopup.class));
		ActivityGcmPopup popup = Robolectric.buildActivity(ActivityGcmPopup.class, popupIntent).setup().get();
		assertEquals("New lesson", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
		// One confirm click both cancels the notification and starts home, which the following
		// steps check in that order.
		popup.findViewById(R.id.btn_confirm).performClick();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		Intent homeIntent = nextStarted();
		assertTrue(opens(homeIntent, ActivityHome.class));
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class, homeIntent).setup().get();
		// Home reads the intent the popup built, selects the my-study tab for this link, and then
		// hands the link on as a further started activity.
		assertEquals(HomeTabManager.TAB_MYSTUDY, ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		Intent link = nextStarted();
		assertEquals("brametro://attendance/my", link.getDataString());
	}

	@Test
	public void aPushWithoutDataLeavesTheForegroundRefreshOn() {
		loadServiceInfo();
		ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
		// The free-study tab is made current so that its badge can clear once service info is
		// acted on.
		home.get().mTabHost.setCurrentTabByTag(HomeTabManager.TAB_FREESTUDY);
		// An empty data map gives the listener no title, message or link to show.
		receive(new RemoteMessage("push-server", new ArrayMap<>()));
		// Leaving and returning drives the same activity through restart, the path on which the
		// badge is checked again.
		home.pause().stop().restart().start().resume();
		waitFor("service info acted on", () -> home.get().tab3Badge.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void pushIsDroppedWhenAlarmsAreOff() {
		// Alarms are switched off before the message arrives. The same message that shows a
		// notification and a popup in the second test then leaves both queues empty.
		GCM.setAlarmInfo(context, false);
		receive(push("New lesson", "brametro://attendance/my"));

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static RemoteMessage push(String title, String urlScheme) {
		ArrayMap<String, String> data = new ArrayMap<>();
		data.put("title", title);
		data.put("message", "Today's lecture is open");
		data.put("urlScheme", urlScheme);
		return new RemoteMessage("push-server", data);
	}

	private static void receive(RemoteMessage message) {
		// Each call builds and creates a fresh listener service and calls onMessageReceived
		// directly, so no Firebase delivery is involved.
		Robolectric.buildService(CTGcmListenerService.class).create().get().onMessageReceived(message);
	}
}
