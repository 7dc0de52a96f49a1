/*
 * Checks what the home screen does with service info each time it comes back to the foreground:
 * event popups, tab badges, version checks and token validity. Each test sets a run count and
 * loads service info before building home. The tests then drive that same home activity through
 * leaving and returning and wait for the outcome. Popups show once, and a badge clears only for
 * the tab that is current on return. An installed version below the latest is offered the store,
 * and one below the required version gets an exit button. A token the server rejects clears the
 * stored account and leads to sign-in.
 */
package com.brametro;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brametro.Activities.ActivityEventPopup;
import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Manager.BadgeManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What each coming of the app to the foreground brings: service info read again and acted on. */
public class ServiceInfoTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Home on the app's run-th run (event popups show from the second run on). */
	private ActivityController<ActivityHome> home(int run) {
		// Run count and service info are stored before setup(), so the home screen's first create
		// and resume already see them.
		UserManager.setRunCount(app, run);
		loadServiceInfo();
		return Robolectric.buildActivity(ActivityHome.class, new Intent(app, ActivityHome.class)).setup();
	}

	/** The user leaves the app and comes back to home. */
	private static void backAndForth(ActivityController<ActivityHome> home) {
		// The same activity goes through pause and stop, then restart, start and resume, as when
		// the user returns, instead of a new home being created.
		home.pause().stop();
		home.restart().start().resume();
	}

	@Test
	public void eventPopupsShowOnceAndBadgesGoOnceTheirTabIsSeen() {
		// The daily tab was seen at its update of 11:00; the server's is of 12:30.
		BadgeManager.setLatestUpdateTime(app, "tab_freestudy", "2025-05-01 11:00:00");
		ActivityController<ActivityHome> home = home(2);
		// The first tab's badge is hidden while the daily tab's badge shows, since the update time
		// seen for the daily tab is older than the server's.
		assertEquals(View.INVISIBLE, home.get().tab1Badge.getVisibility());
		assertEquals(View.VISIBLE, home.get().tab3Badge.getVisibility());

		// Robolectric hands back the latest start first.
		Intent couponIntent = CouponTest.eventPopup(503);
		// The image popup has no action button; tapping its body opens its link and closes the
		// popup.
		ActivityController<ActivityEventPopup> image = Robolectric.buildActivity(ActivityEventPopup.class, CouponTest.eventPopup(501)).setup();
		assertEquals(View.INVISIBLE, image.get().findViewById(R.id.btn_action).getVisibility());
		image.get().findViewById(R.id.rl_popup_con).performClick();
		assertEquals("brametro://main/free", nextStarted().getDataString());
		assertTrue(image.get().isFinishing());
		// The coupon popup shows its action button, and its close button finishes it.
		ActivityController<ActivityEventPopup> coupon = Robolectric.buildActivity(ActivityEventPopup.class, couponIntent).setup();
		assertEquals(View.VISIBLE, coupon.get().findViewById(R.id.btn_action).getVisibility());
		coupon.get().findViewById(R.id.btn_popup_close).performClick();
		assertTrue(coupon.get().isFinishing());
		image.pause().stop().destroy();
		coupon.pause().stop().destroy();

		// Back again on the daily tab: its badge goes once service info is acted on; no popup again.
		home.get().mTabHost.setCurrentTabByTag("tab_freestudy");
		backAndForth(home);
		// The badge clears only after the fresh service info is handled, hence the wait. The
		// fourth tab, which is not current, keeps its badge, and no popup starts again.
		waitFor("service info acted on", () -> home.get().tab3Badge.getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, home.get().tab4Badge.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anOlderVersionIsOfferedTheUpdateAndBelowTheRequiredOneMustLeave() {
		// The installed version name is changed in Robolectric's package info. 3.2.0 is below the
		// latest version but not below the required one, so only an offer appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2.0";
		home(1);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("업데이트 안내", shadowOf(offer).getTitle().toString());
		assertEquals(app.getString(R.string.next), offer.getButton(BUTTON_NEGATIVE).getText().toString());
		offer.getButton(BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.brametro", nextStarted().getDataString());

		// 2.9.0 falls below the required version, so the dialog's negative button becomes exit
		// instead of next.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.9.0";
		ActivityHome old = home(1).get();
		AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit), required.getButton(BUTTON_NEGATIVE).getText().toString());
		required.getButton(BUTTON_NEGATIVE).performClick();
		// The main looper is idled so that work posted by the click has run before finishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(old.isFinishing());
	}

	@Test
	public void anUnusableTokenSignsTheUserOutOnReturn() {
		signIn("brametro01");
		ActivityController<ActivityHome> home = home(1);
		// With a valid token, no dialog comes up on the first resume.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Replacing the stored token with one the server does not know makes the next foreground
		// check fail.
		ServiceManager.setUserToken(app, "a-token-the-server-no-longer-knows");
		backAndForth(home);
		waitFor("the token guide", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("로그인 정보가 만료되었습니다. 다시 로그인해 주세요.", shadowOf(guide).getMessage().toString());
		// The token and member info are already cleared while the guide is showing, before the
		// user confirms.
		assertNull(ServiceManager.getUserToken(app));
		assertNull(ServiceManager.getMemberInfo(app));
		guide.getButton(BUTTON_POSITIVE).performClick();
		assertEquals("USEABLE_TOKEN", started(ActivitySignin.class).getStringExtra("signupType"));
	}
}
