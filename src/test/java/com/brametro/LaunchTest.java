/*
 * Drives the launcher activity from a launcher intent through three first-run paths: with all four
 * permissions granted, with the permission guide confirmed and every request denied, and with the
 * server stopped. Each test builds the launcher, then checks which activities it started or which
 * dialog it left.
 */
package com.brametro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.ActivityLauncher;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Manager.ServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
	/**
	 * Granted up front in the first test so the launcher has nothing left to ask for; the denial
	 * test grants none.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO};

	private static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("com.brametro", ActivityLauncher.class.getName());
		return intent;
	}

	@Test
	public void firstRunOpensHomeThenSignIn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		Robolectric.buildActivity(ActivityLauncher.class, launcherIntent()).setup();

		// Robolectric hands back the latest start first: sign-in opens over home.
		assertTrue(opens(nextStarted(), ActivitySignin.class));
		assertTrue(opens(nextStarted(), ActivityHome.class));
		// The launch must also have stored the service info, so ServiceManager can read it back.
		assertNotNull(ServiceManager.getCtrlInfo(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void firstRunMovesOnWhenThePermissionsAreDenied() {
		ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class, launcherIntent()).setup().get();
		waitFor("the permission guide", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// Answers the launcher's own last request with -1, PackageManager.PERMISSION_DENIED, once
		// for each of the four requested permissions; even fully denied, the launcher still goes
		// on to sign-in over home.
		launcher.onRequestPermissionsResult(33, shadowOf(launcher).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1, -1, -1});
		assertTrue(opens(nextStarted(), ActivitySignin.class));
		assertTrue(opens(nextStarted(), ActivityHome.class));
	}

	@Test
	public void serviceInfoFailureOffersRetry() {
		// Stopping the server before launch makes the service-info fetch fail, so the launcher has
		// to show the retry message instead of moving on.
		server.stop();
		Robolectric.buildActivity(ActivityLauncher.class, launcherIntent()).setup();

		waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.retry_get_serviceinfo_message),
				shadowOf(dialog).getMessage().toString());
	}
}
