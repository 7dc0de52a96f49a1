/*
 * Runs the app's start as one Robolectric test that prints what each screen shows rather than
 * asserting it. It builds the launcher activity from the package's launch intent, waits for a
 * dialog and taps its confirm button, grants four permissions and answers the launcher's last
 * permission request as granted. It then drains the queue of started activities to find the intent
 * that opens ActivityHome, builds that screen and prints its visible text once some appears. print
 * and texts walk a view tree depth first, so the printed lines follow child order.
 */
package com.brametro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.ActivityLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start for a person (./start): the replacement server is up, the launcher intent opens
 * ActivityLauncher, the user grants the permissions it asks for, and the home screen it opens is
 * shown; what it shows is printed.
 */
public class StartApp extends AppTest {
	@Test
	public void start() {
		System.out.println("Replacement API server: " + server.baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brametro");
		Activity launcher = Robolectric.buildActivity(ActivityLauncher.class, launch).setup().get();
		print("Splash", launcher.getWindow().getDecorView());
		// The guide is read as the latest dialog, so the test first waits until one exists.
		waitFor("the permission guide", () -> ShadowDialog.getLatestDialog() != null);
		Dialog guide = ShadowDialog.getLatestDialog();
		print("Permission guide", guide.getWindow().getDecorView());
		guide.findViewById(R.id.btn_confirm).performClick();
		// Permissions are granted on the shadow application before the result is delivered, so a
		// check the launcher makes afterwards sees them as granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		// Request code 33 and four zeros, PackageManager.PERMISSION_GRANTED, answer the launcher's
		// last request as fully granted, one zero per permission granted above.
		launcher.onRequestPermissionsResult(33, shadowOf(launcher).getLastRequestedPermission().requestedPermissions, new int[]{0, 0, 0, 0});

		Intent home = null;
		// Every intent started so far is taken off the queue; the last one that opens ActivityHome
		// is kept, and home stays null if none does.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null) {
				System.out.println("Started: " + next.getComponent().getShortClassName());
			}
			if (opens(next, ActivityHome.class)) {
				home = next;
			}
		}
		Activity screen = Robolectric.buildActivity(ActivityHome.class, home).setup().get();
		waitFor("the course list", () -> texts(screen.getWindow().getDecorView(), new StringBuilder()).length() > 0);
		// Once some text has appeared, another half second of wall time passes so that later
		// answers can fill the screen before it is printed.
		long settled = System.currentTimeMillis() + 500;
		waitFor("the other answers of the home screen", () -> System.currentTimeMillis() > settled);
		print("Home", screen.getWindow().getDecorView());
	}

	private static void print(String title, View screen) {
		System.out.println("== " + title);
		System.out.println(texts(screen, new StringBuilder()));
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// A hidden view and its whole subtree are skipped, so a GONE or INVISIBLE container adds
		// nothing even when its children are VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty TextViews are left out, so a screen with no text yields an empty builder, which is
		// the condition the course-list wait checks.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
