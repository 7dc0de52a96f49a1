/*
 * Robolectric tests for commute mode. A member with a conversation order downloads a course's
 * lecture files into private storage and opens a lecture on the detail screen, where the script
 * follows playback. The tests cover HD and loop playback, pauses on a headset unplug or a call,
 * keeping one course at a time, deleting it, and cancelling a download. Each test starts from the
 * @Before step, which grants the phone-state permission and binds the audio player service. The
 * helpers must run in order: commuteMode signs in and waits for the course list, downloaded waits
 * for all eight files, and lecture opens the first study item of that course. Time passes only
 * through idle, which advances the main looper and with it the player.
 */
package com.brametro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brametro.Activities.ActivityCommuteDetail;
import com.brametro.Activities.ActivityCommuteMode;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Manager.lectureManager;
import com.brametro.service.AudioPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommuteTest extends AppTest {
	/**
	 * The bound player service. Tests read isPlaying and getTime from it to check what the
	 * screens' controls did.
	 */
	private AudioPlayerService player;

	@Before
	public void grantAndBind() {
		// Granted before each test, so the app may read the call state that
		// headsetUnplugAndIncomingCallPause drives through the shadow TelephonyManager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		player = serviceForBind(AudioPlayerService.class);
	}

	private static void idle(long ms) { // also the clock the player keeps time on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Signs the member in, opens commute mode and waits until its course list holds both courses,
	 * so later position lookups find rows.
	 */
	private static ActivityCommuteMode commuteMode(String member) {
		signIn(member);
		ActivityCommuteMode screen = Robolectric.buildActivity(ActivityCommuteMode.class).setup().get();
		RecyclerView courses = screen.findViewById(R.id.lv_commute_course);
		// Checking for exactly 2 also keeps the test waiting while the list is still empty or half
		// filled.
		waitFor("the courses", () -> courses.getAdapter().getItemCount() == 2);
		return screen;
	}

	/** A view of a course row, once the rows are laid out. */
	private static View course(ActivityCommuteMode screen, int position, int id) {
		// The 50 ms idle lets the RecyclerView lay out its rows; before that,
		// findViewHolderForAdapterPosition returns null and the chained call fails.
		idle(50);
		return ((RecyclerView) screen.findViewById(R.id.lv_commute_course)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	/**
	 * Lists the lecture folder inside the app's private "Brametro" directory, where finished
	 * downloads end up.
	 */
	private static String[] lectureFiles(Context context) {
		return new File(context.getDir("Brametro", Context.MODE_PRIVATE), "commuteMode/lectures").list();
	}

	/** The first course downloaded: two lectures with an interview and an HD sound each. */
	private static ActivityCommuteMode downloaded() {
		ActivityCommuteMode screen = commuteMode("brametro02");
		// Tapping download shows a progress dialog; its reference is taken now, because later
		// dialogs would replace the latest one.
		course(screen, 0, R.id.btn_commute_course_download).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Waits until finishDownloads reports eight finished files, then requires the progress
		// dialog to have closed by itself.
		waitFor("the course's scripts and MP3s", () -> finishDownloads() == 8);
		assertFalse(progress.isShowing());
		return screen;
	}

	/**
	 * Expands course 0, taps the first study entry, checks that the started intent targets the
	 * detail screen, and builds that screen from the same intent so it gets the lecture's extras.
	 */
	private static ActivityCommuteDetail lecture(ActivityCommuteMode screen) {
		course(screen, 0, R.id.btn_commute_course_expand).performClick();
		((ViewGroup) course(screen, 0, R.id.ll_study)).getChildAt(0).performClick();
		Intent open = nextStarted();
		assertTrue(opens(open, ActivityCommuteDetail.class));
		return Robolectric.buildActivity(ActivityCommuteDetail.class, open).setup().get();
	}

	private static String title(ActivityCommuteDetail screen) {
		// The title sits in the action bar's custom view, not in the activity's own layout.
		return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString();
	}

	/** The script's first line and the number of the highlighted line (-1: none). */
	private static String script(ActivityCommuteDetail screen) {
		ListView lines = screen.findViewById(R.id.lv_news_detail_srt);
		String first = null;
		int highlighted = -1;
		for (int i = lines.getAdapter().getCount() - 1; i >= 0; i--) {
			TextView line = lines.getAdapter().getView(i, null, lines).findViewById(R.id.tv_news_srt_item_chinese);
			highlighted = line.getCurrentTextColor() == 0xFFC62C34 ? i : highlighted;
			first = line.getText().toString().trim();
		}
		return first + " " + highlighted;
	}

	@Test
	public void downloadedCourseOpensItsLecturePlayingWithTheScriptInStep() {
		ActivityCommuteMode screen = downloaded();
		assertEquals(8, lectureFiles(screen).length);
		// The download folder in external storage must be empty, while the private folder checked
		// above holds all eight files.
		assertEquals(0, new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "commuteMode/lectures").list().length);
		// Once a course is stored, its download button is hidden rather than removed.
		assertEquals(View.INVISIBLE, course(screen, 0, R.id.btn_commute_course_download).getVisibility());

		ActivityCommuteDetail detail = lecture(screen);
		assertEquals("2강 카페에서 주문하기", title(detail));
		assertEquals("你好，欢迎光临。 -1", script(detail));
		detail.findViewById(R.id.btn_controller_play).performClick();
		idle(2500);
		assertTrue(player.isPlaying());
		assertEquals("你好，欢迎光临。 1", script(detail));
	}

	@Test
	public void scriptSwitchPlaysTheOtherSoundFromItsStartAndStopsAtItsEnd() {
		ActivityCommuteDetail detail = lecture(downloaded());
		detail.findViewById(R.id.btn_controller_play).performClick();
		idle(2500);
		detail.findViewById(R.id.btn_script_toggle_hd).performClick();
		idle(300);
		assertTrue(player.isPlaying());
		assertTrue(player.getTime() < 1000);
		assertEquals("今天学点饮料。 0", script(detail));

		idle(6000); // the HD sound lasts 5.5 s
		assertFalse(player.isPlaying());
		// After the HD sound ends, playback stops and the current-time label resets to 00:00
		// rather than staying at the end time.
		assertEquals("00:00", ((TextView) detail.findViewById(R.id.tv_controller_time_current)).getText().toString());
	}

	@Test
	public void loopRepeatsTheLectureAndLoopAllGoesOnToTheNext() {
		ActivityCommuteDetail detail = lecture(downloaded());
		View loop = detail.findViewById(R.id.btn_controller_loop), loopAll = detail.findViewById(R.id.btn_controller_loop_all);
		// Loop is chosen before playing. After 8.5 s, longer than the sound, the player must still
		// play and be back under 2 s, meaning it restarted.
		loop.performClick();
		detail.findViewById(R.id.btn_controller_play).performClick();
		idle(8500); // the interview sound lasts 7.7 s
		assertTrue(player.isPlaying());
		assertTrue(player.getTime() < 2000);

		// Loop-all turns loop off. The lecture then runs past its end and the next lecture, titled
		// 3강, starts playing.
		loopAll.performClick();
		assertFalse(loop.isSelected());
		idle(8000);
		assertTrue(player.isPlaying());
		assertEquals("3강 자기소개", title(detail));
	}

	@Test
	public void headsetUnplugAndIncomingCallPause() {
		ActivityCommuteDetail detail = lecture(downloaded());
		View play = detail.findViewById(R.id.btn_controller_play);
		play.performClick();
		// An ACTION_HEADSET_PLUG broadcast with state 0 is Android's unplug signal; the 500 ms
		// idle lets the receiver run before the check.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle(500);
		assertFalse(player.isPlaying());

		play.performClick();
		TelephonyManager phone = detail.getSystemService(TelephonyManager.class);
		// Ringing pauses playback and going back to idle resumes it, with no idling needed between
		// the state change and the checks.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
	}

	@Test
	public void oneCourseIsKeptAtATimeAndDeletingItRemovesItsFiles() {
		ActivityCommuteMode screen = downloaded();
		// With course 0 already stored, tapping download on course 1 only raises a dialog whose
		// title says one course can be downloaded at a time.
		course(screen, 1, R.id.btn_commute_course_download).performClick();
		assertEquals("한 코스씩만 다운로드 가능", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The delete button only appears in edit mode, which the options item switches on.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_commute_edit));
		course(screen, 0, R.id.btn_commute_course_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		// Confirming the delete removes every lecture file, clears the stored lecture list (null)
		// and shows the download button again.
		assertEquals(0, lectureFiles(screen).length);
		assertNull(lectureManager.getCommuteLectures(screen));
		assertEquals(View.VISIBLE, course(screen, 0, R.id.btn_commute_course_download).getVisibility());
	}

	@Test
	public void downloadNeedsAConversationOrderAndCancellingStopsIt() {
		// brametro01 has no conversation order, so the download tap opens sign-in with signupType
		// COMMUTEMODE instead of downloading.
		ActivityCommuteMode screen = commuteMode("brametro01");
		course(screen, 0, R.id.btn_commute_course_download).performClick();
		Intent open = nextStarted();
		assertTrue(opens(open, ActivitySignin.class));
		assertEquals("COMMUTEMODE", open.getStringExtra("signupType"));

		signIn("brametro02");
		course(screen, 0, R.id.btn_commute_course_download).performClick();
		DownloadManager downloads = screen.getSystemService(DownloadManager.class);
		// Eight download requests reach the shadow DownloadManager. Cancelling in the progress
		// popup must withdraw all of them and store nothing.
		waitFor("the downloads", () -> shadowOf(downloads).getRequestCount() == 8);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_pop_commute_cancel).performClick();
		assertEquals(0, shadowOf(downloads).getRequestCount());
		assertNull(lectureManager.getCommuteLectures(screen));
		assertEquals(View.VISIBLE, course(screen, 0, R.id.btn_commute_course_download).getVisibility());
	}
}
