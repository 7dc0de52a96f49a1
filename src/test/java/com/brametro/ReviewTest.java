/*
 * Walks the review prompt once the usage rule is met: home shows the review popup, its register
 * button opens the store, and a return from the store after a long enough stay brings a reward
 * popup that takes a phone number and reports through a toast.
 */
package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brametro.Activities.ActivityHome;
import com.brametro.Manager.ReviewManager;
import com.brametro.Manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReviewTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Types a phone number into the reward popup. */
	private static AlertDialog phone(String first, String middle, String last) {
		// Reads the latest dialog on each call, so it must run while the reward popup is the
		// newest one; the second call in the test refills that same popup.
		AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reward.findViewById(R.id.edit_phone_1)).setText(first);
		((EditText) reward.findViewById(R.id.edit_phone_2)).setText(middle);
		((EditText) reward.findViewById(R.id.edit_phone_3)).setText(last);
		return reward;
	}

	private void send(AlertDialog reward, int toast) {
		// Toasts are cleared first so that a toast from before the click cannot satisfy the wait.
		ShadowToast.reset();
		reward.findViewById(R.id.btn_yes).performClick();
		waitFor(app.getString(toast), () -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Thirty-one days puts the first run a day past the rule. The L keeps the product long, since
	 * 31 × 24 × 3600 × 1000 = 2,678,400,000 is above the int maximum of 2,147,483,647.
	 */
	@Test
	public void afterAMonthOfUseTheReviewLeadsToTheStoreThenToAReward() {
		// The service info's rule: 30 days since the first run and 20 runs.
		UserManager.setFirstRunTime(app, String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		UserManager.setRunCount(app, 20);
		loadServiceInfo();
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class, new Intent(app, ActivityHome.class)).setup().get();

		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		review.findViewById(R.id.btn_pop_register).performClick();
		Intent store = nextStarted();
		// Started activities with a component are skipped; the first one with none is the store
		// view, opened by its data.
		while (store.getComponent() != null) {
			store = nextStarted();
		}
		assertEquals("market://details?id=com.brametro", store.getDataString());
		assertFalse(review.isShowing());

		// Ten seconds in the store, long enough to write a review.
		ReviewManager.setReviewWriteTime(app, String.valueOf(System.currentTimeMillis() - 10000));
		// The store hands back RESULT_CANCELED and the reward popup still follows, so the result
		// code does not need to be RESULT_OK for it to appear.
		shadowOf(home).receiveResult(store, Activity.RESULT_CANCELED, null);
		AlertDialog reward = phone("010", "55", "6666");
		// A two-digit middle part keeps the send button disabled and shows the wrong-number
		// message; the later four-digit one makes the number valid.
		assertFalse(reward.findViewById(R.id.btn_yes).isEnabled());
		assertEquals(app.getString(R.string.popup_review_reward_confirm_wrong), ((TextView) reward.findViewById(R.id.tv_confirm_msg)).getText().toString());
		phone("010", "5555", "6666");
		send(reward, R.string.popup_review_reward_generate_success);
		assertFalse(reward.isShowing());
	}
}
