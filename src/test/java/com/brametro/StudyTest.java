/*
 * Exercises the study screen for ebook, video, word and listening lectures, and the VLC player
 * that video lectures open, against the test server with the main looper moved by hand. study
 * signs in as brametro02 and builds ActivityStudy from the same extras ActivityLectureList sends;
 * pass advances the looper clock, so timed playback, subtitles and highlights move forward only as
 * the test allows. Video paths go through playerAfterCaption: the mobile-data warning is
 * confirmed, the single caption download is finished, and the next started intent must open
 * VLCVideoPlayerActivity with the lecture's video URL and the caption file's path. Listening tests
 * finish two script downloads and then follow the highlighted line as playback time passes.
 */
package com.brametro;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.brametro.Activities.ActivityDailyWordFavo;
import com.brametro.Activities.ActivityStudy;
import com.brametro.Activities.StudyFragment.FragmentVideoPhone;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.Response.ResWordBook;
import com.brametro.VideoPlayer.VLCVideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.MediaPlayer;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StudyTest extends AppTest {

	/** The intent ActivityLectureList sends for a study row of course 101. */
	static Intent studyIntent(String type, int studyId, String name) {
		// Every study here belongs to the same course, so the course name is fixed; the method is
		// static and not private, so other test classes in the package can build the same intent.
		return new Intent(RuntimeEnvironment.getApplication(), ActivityStudy.class).putExtra("INTENT_LECTURE_STUDYTYPE", type)
				.putExtra("INTENT_LECTURE_STUDYID", studyId).putExtra("study_name", name).putExtra("INTENT_COURSE_NAME", "기초 발음 완성");
	}

	private static ActivityStudy study(String type, int studyId, String name) {
		// Signs in before building, so every study opened through this helper is seen by a member.
		signIn("brametro02");
		return Robolectric.buildActivity(ActivityStudy.class, studyIntent(type, studyId, name)).setup().get();
	}

	static void pass(long ms) {
		// Runs each main-looper task that falls due within ms of looper time; pass(0) runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Confirms the mobile-data warning (Robolectric's network is mobile); the player opens once the caption is in. */
	private static Intent playerAfterCaption() throws IOException {
		// Robolectric reports a mobile connection, so the video path stops at this warning until
		// its positive button is clicked.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("데이터 네트워크 상태 입니다."));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the downloads are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one download, the caption, must be pending, and the player intent is read only
		// after it finishes.
		assertEquals(1, finishDownloads());
		Intent player = nextStarted();
		assertTrue(opens(player, VLCVideoPlayerActivity.class));
		assertTrue(player.getStringExtra("URL").endsWith("/lecture_video.avi"));
		return player;
	}

	@Test
	public void ebookPagesFollowTheSeekBarAndPlayAPageVideo() throws IOException {
		ActivityStudy study = study("ebook_video", 10111, "전자책 강의");
		waitFor("the pages", () -> study.findViewById(R.id.pager) != null && ((ViewPager) study.findViewById(R.id.pager)).getAdapter() != null);
		ViewPager pager = study.findViewById(R.id.pager);
		SeekBar seekBar = study.findViewById(R.id.sb_ebook);
		assertEquals(3, pager.getAdapter().getCount());
		// Three pages give a seek bar from 0 to 2, one step per page; setProgress(2) moves the
		// pager to index 2 and setCurrentItem(1) moves the bar back to 1, so the link holds both
		// ways.
		assertEquals(2, seekBar.getMax());
		seekBar.setProgress(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, seekBar.getProgress());
		// Page 2 has no video; page 3 has one.
		FragmentVideoPhone ebook = (FragmentVideoPhone) study.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		// mPages index 1 is page 2, whose video button is gone; index 2 is page 3, whose caption
		// file name ends in the study id and page number 3.
		assertEquals(View.GONE, ebook.mPages.get(1).findViewById(R.id.btn_video).getVisibility());
		ebook.mPages.get(2).findViewById(R.id.btn_video).performClick();
		assertEquals("caption_10111_3.srt", new File(playerAfterCaption().getStringExtra("SRT")).getName());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void ebookOnATabletListsPagesAndPlaysAPageVideo() throws IOException {
		ActivityStudy study = study("ebook_video", 10111, "전자책 강의");
		waitFor("the pages", () -> study.findViewById(R.id.rv_electic) != null
				&& ((RecyclerView) study.findViewById(R.id.rv_electic)).getAdapter() != null);
		RecyclerView pages = study.findViewById(R.id.rv_electic);
		assertEquals(3, pages.getAdapter().getItemCount());
		SeekBar seekBar = study.findViewById(R.id.sb_ebook);
		assertFalse("the seek bar only shows where the list is", seekBar.isEnabled());
		// On the tablet layout the bar is disabled, and its max is 1 for three pages rather than
		// the phone's 2.
		assertEquals(1, seekBar.getMax());
		pages.scrollToPosition(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The row of page 3 bound to page 2, which has no video, as the list reuses rows: a tap plays nothing.
		RecyclerView.ViewHolder row = pages.findViewHolderForAdapterPosition(2);
		// bindViewHolder binds the same row to another position, as reuse would; after binding
		// index 1 a click must show no dialog, so the click follows the row's current binding.
		pages.getAdapter().bindViewHolder(row, 1);
		row.itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pages.getAdapter().bindViewHolder(row, 2);
		row.itemView.performClick();
		assertEquals("caption_10111_3.srt", new File(playerAfterCaption().getStringExtra("SRT")).getName());
	}

	/** The video lecture's player intent, as the study screen opens it with the caption downloaded. */
	private Intent videoLecture() throws IOException {
		ActivityStudy study = study("video", 10112, "동영상 강의");
		// The video study starts its own flow, so the test only waits for the warning.
		waitFor("the data warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Intent player = playerAfterCaption();
		assertTrue("the study screen gives way to the player", study.isFinishing());
		File caption = new File(player.getStringExtra("SRT"));
		assertEquals("caption_10112_0.srt", caption.getName());
		// The caption on disk must equal the served lecture_video.srt byte for byte.
		try (InputStream served = new URL(server.mediaUrl() + "/lecture_video.srt").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(caption.toPath()));
		}
		return player;
	}

	@Test
	public void videoNeedsANetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected, so the study sees no network of either
		// kind.
		for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		study("video", 10112, "동영상 강의");
		waitFor("the network guide", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크를 연결 후 사용하시기 바랍니다.", shadowOf(offline).getMessage().toString());
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens Wi-Fi settings, and a request count of zero shows that no
		// caption download was queued.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
		assertEquals("nothing downloaded", 0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class)).getRequestCount());
	}

	private static String subtitle(Activity player) {
		TextView view = player.findViewById(R.id.tvSubtitleView);
		// Null stands for a hidden subtitle view; carriage returns are dropped so that cues stored
		// with CR LF compare equal to the expected strings.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString().replace("\r", "") : null;
	}

	@Test
	public void vlcPlayerPlaysPausesSeeksChangesRateAndSubtitles() throws IOException {
		VLCVideoPlayerActivity player = Robolectric.buildActivity(VLCVideoPlayerActivity.class, videoLecture()).setup().get();
		// After 700 ms of looper time the player is playing and the first cue shows in both
		// languages.
		pass(700);
		assertTrue(player.isPlaying());
		assertEquals("大家好！\n여러분 안녕하세요!", subtitle(player));

		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)); // a tap shows the controller
		View play = player.findViewById(R.id.btn_controller_play);
		play.performClick();
		// Pausing freezes the position: 500 ms later it is unchanged.
		int stopped = player.getCurrentPosition();
		pass(500);
		assertFalse(player.isPlaying());
		assertEquals(stopped, player.getCurrentPosition());

		// Dragged to 2.5% of the minute.
		SeekBar bar = player.findViewById(R.id.sb_controller_progress);
		// The listener is called directly with fromUser set to true; progress 25 lands at 1500 ms,
		// that is 25/1000 of a 60000 ms video.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
		pass(100);
		assertEquals(1500, player.getCurrentPosition());
		Button language = player.findViewById(R.id.btn_controller_subtitle);
		// Each click moves to the next subtitle mode: Chinese only, Korean only, hidden (null),
		// then both again.
		String[] shown = {"我们学习声调。", "성조를 배워 봅시다.", null, "我们学习声调。\n성조를 배워 봅시다."};
		for (String expected : shown) {
			language.performClick();
			pass(300);
			assertEquals(expected, subtitle(player));
		}

		TextView text = player.findViewById(R.id.tvSubtitleView);
		float base = player.getResources().getDimensionPixelSize(R.dimen.subtitle_text_size);
		assertEquals(base, text.getTextSize(), 0.01);
		player.findViewById(R.id.btn_controller_subtitle_size).performClick();
		// One click on the size button adds 2 sp, checked as twice scaledDensity in pixels over
		// the base dimension.
		assertEquals(base + 2 * player.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);

		Button rate = player.findViewById(R.id.btn_controller_rate);
		rate.performClick();
		// The first rate click gives 1.2; resumed from 1500 ms, one second at 1.2x reaches about
		// 1500 + 1200 = 2700 ms, within 60 ms.
		assertEquals("1.2", rate.getText().toString());
		play.performClick();
		pass(1000);
		assertEquals(2700, player.getCurrentPosition(), 60);
		pass(900);
		// Another 900 ms at 1.2x is about 3780 ms, where the closing cue shows.
		assertEquals("谢谢观看\n시청해 주셔서 감사합니다", subtitle(player));
	}

	@Test
	public void vlcPlayerOffersToResumeWhereItStopped() throws IOException {
		Intent intent = videoLecture();
		ActivityController<VLCVideoPlayerActivity> first = Robolectric.buildActivity(VLCVideoPlayerActivity.class, intent).setup();
		pass(2000);
		// The position after two seconds is kept for the later resume, and the player instance is
		// kept to check that it is released with its screen.
		int stopped = first.get().getCurrentPosition();
		MediaPlayer played = first.get().getPlayer();
		first.pause().stop().destroy();
		assertTrue("the player goes with its screen", played.isReleased());

		ActivityController<VLCVideoPlayerActivity> second = Robolectric.buildActivity(VLCVideoPlayerActivity.class, intent).setup();
		// With a saved position, the second opening waits on a dialog instead of playing.
		assertFalse("nothing plays before the choice", second.get().isPlaying());
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Continue resumes at the saved position, and the dialog is closed once the looper has
		// run.
		prompt.findViewById(R.id.btn_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertEquals(stopped, second.get().getCurrentPosition());
		pass(500);
		// After a pause and resume, the center play button builds a new MediaPlayer, and the one
		// taken here must be released.
		second.pause().resume();
		played = second.get().getPlayer();
		second.get().findViewById(R.id.btn_center_play).performClick();
		assertTrue("the play button's new player replaces it", played.isReleased());
		second.pause().stop().destroy();

		VLCVideoPlayerActivity third = Robolectric.buildActivity(VLCVideoPlayerActivity.class, intent).setup().get();
		// The first-play choice starts from the beginning, within 50 ms of zero.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(third.isPlaying());
		assertEquals(0, third.getCurrentPosition(), 50);
	}

	@Test
	public void vlcPlayerOpenedWithTheScreenOffTakesADrag() throws IOException {
		Intent intent = videoLecture();
		ShadowPowerManager power = shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class));
		// The screen is off while the activity is built and is turned back on before the drag.
		power.turnScreenOn(false);
		VLCVideoPlayerActivity player = Robolectric.buildActivity(VLCVideoPlayerActivity.class, intent).setup().get();
		power.turnScreenOn(true);
		// A drag of 500 px to the right at the same height, 50 ms apart; afterwards the player
		// must still not be playing.
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		player.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 600, 300, 0));
		assertFalse(player.isPlaying());
	}

	private static ListView words(ActivityStudy study) {
		// A one-element array lets the lambda store the list it finds, since a captured local must
		// be effectively final.
		ListView[] words = new ListView[1];
		waitFor("the words", () -> (words[0] = study.findViewById(R.id.lv_words)) != null
				&& words[0].getAdapter() != null && words[0].getAdapter().getCount() == 6 && words[0].getChildCount() > 2);
		return words[0];
	}

	private static void tap(ListView list, int position) {
		// The item click goes through the shadow, and idling then runs the work it posts.
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wordListPlaysAWordAndSavesCheckedWordsToTheWordBook() {
		List<DataSource> played = new ArrayList<>();
		// Every data source given to a ShadowMediaPlayer is recorded, and each is reported as 800
		// ms long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(800, 0);
		});
		ActivityStudy study = study("word", 10113, "단어 학습");
		ListView words = words(study);
		assertEquals("谢谢", ((TextView) words.getChildAt(1).findViewById(R.id.tv_word_item_chinese)).getText().toString());
		tap(words, 1);
		assertEquals(DataSource.toDataSource(server.mediaUrl() + "/word.mp3"), played.get(0));
		// The speaker icon's background turns to the selected drawable when the word plays.
		assertEquals(R.drawable.word_speaker_selected, shadowOf(words.getChildAt(1).findViewById(R.id.iv_speaker).getBackground()).getCreatedFromResId());

		// After this menu item, taps on rows 1 and 2 choose the two words that the save then
		// reports.
		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_study_word));
		tap(words, 1);
		tap(words, 2);
		study.findViewById(R.id.btn_word_save).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("2개의 단어를 단어장에 저장했습니다.", ShadowToast.getTextOfLatestToast());
		// Read back through the app's own call.
		ResWordBook[] book = new ResWordBook[1];
		// The word book is read through APIModule with the study as context; the callback stores
		// the response in the array.
		new APIModule().getWordBook(study, response -> book[0] = (ResWordBook) response, null);
		waitFor("the word book", () -> book[0] != null);
		Set<Integer> ids = new HashSet<>();
		book[0].words.forEach(w -> ids.add(w.dictId));
		// Five dictionary ids are expected: the two saved words together with what the book
		// already held for this member.
		assertEquals(new HashSet<>(Arrays.asList(5001, 5002, 5003, 5004, 5007)), ids);
	}

	@Test
	public void wordSavingAndMenusFollowTheirRules() {
		ActivityStudy study = study("word", 10113, "단어 학습");
		ListView words = words(study);
		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_study_word));
		View save = study.findViewById(R.id.btn_word_save);
		// Saving with nothing chosen is refused with a dialog.
		save.performClick();
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("저장할 단어를 선택해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(words, 0); // 你好 is in brametro02's word book already
		// Saving a word already in the book is answered with a toast instead.
		save.performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("이미 단어장에 있는 단어입니다.", ShadowToast.getTextOfLatestToast());

		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_option));
		Dialog options = ShadowDialog.getLatestDialog();
		// The two option rows are toggled before saving, after which each row shows only its
		// Chinese text.
		options.findViewById(R.id.ll_pin).performClick();
		options.findViewById(R.id.ll_kr).performClick();
		options.findViewById(R.id.btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(words.getChildAt(0).findViewById(R.id.tv_word_item_chinese).isShown());
		assertFalse(words.getChildAt(0).findViewById(R.id.tv_word_item_pinyin).isShown());
		assertFalse(words.getChildAt(0).findViewById(R.id.tv_word_item_translate).isShown());

		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_mywords));
		// Signed in, My Words opens ActivityDailyWordFavo; signed out, it starts sign-in with
		// signupType WORDBOOK.
		assertTrue(opens(nextStarted(), ActivityDailyWordFavo.class));
		ServiceManager.removeAccountInfo(study); // signed out
		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_mywords));
		assertEquals("WORDBOOK", nextStarted().getStringExtra("signupType"));
	}

	@Test
	public void menusDoNothingWhileTheStudyIsNotThere() {
		signIn("brametro02");
		// The server is stopped before the study is built, so loading fails with the network toast
		// and no study data arrives.
		server.stop(); // offline
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, studyIntent("word", 10113, "단어 학습")).setup().get();
		waitFor("the failure", () -> "네트워크 상태 확인 후 다시 시도해주세요.".equals(ShadowToast.getTextOfLatestToast()));
		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_study_word));
		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_option));
		// Neither menu item shows a dialog while nothing is loaded.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The listening study of lecture 1012 once its two scripts are downloaded. */
	private static ActivityStudy listen() throws IOException {
		ActivityStudy study = study("sound", 10121, "듣기");
		// The sound study queues two script downloads, and both are finished before the list is
		// read.
		waitFor("the script downloads", () -> shadowOf(study.getSystemService(DownloadManager.class)).getRequestCount() == 2);
		assertEquals(2, finishDownloads());
		ListView lines = study.findViewById(R.id.lv_listens);
		// Four script lines and at least two laid-out rows are needed before any row is read.
		waitFor("the script", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 4 && lines.getChildCount() > 1);
		return study;
	}

	private static String line(ListView lines, int position) {
		// Children are numbered from the first visible position, so subtracting
		// getFirstVisiblePosition picks the row on screen.
		return ((TextView) lines.getChildAt(position - lines.getFirstVisiblePosition()).findViewById(R.id.tv_listen_item_chinese)).getText().toString().trim();
	}

	/** The highlighted line, or -1. */
	private static int highlighted(ListView lines) {
		for (int i = 0; i < lines.getChildCount(); i++) {
			// A row counts as highlighted when its Chinese text has the highlight colour; only
			// laid-out children are searched, so a highlight off screen reads as -1.
			if (((TextView) lines.getChildAt(i).findViewById(R.id.tv_listen_item_chinese)).getCurrentTextColor() == Color.parseColor("#c62c34")) {
				return lines.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	@Test
	public void listenPlaysTheAudioWithItsScriptInStep() throws IOException {
		ActivityStudy study = listen();
		ListView lines = study.findViewById(R.id.lv_listens);
		assertEquals("你好，欢迎光临。", line(lines, 0));
		// No line is highlighted before playback starts.
		assertEquals(-1, highlighted(lines));
		study.findViewById(R.id.btn_controller_play).performClick();
		pass(1000);
		assertTrue(study.fragmentListen.isPlaying());
		assertEquals(0, highlighted(lines));
		pass(1500);
		assertEquals(1, highlighted(lines));

		// A tap on a line plays from its start.
		shadowOf(lines).performItemClick(2);
		assertEquals(4090, study.fragmentListen.getCurrentPosition(), 50);
		pass(0);
		assertEquals(2, highlighted(lines));
		pass(2300);
		assertEquals(3, highlighted(lines));
	}

	@Test
	public void listenLoopsAndTogglesItsScripts() throws IOException {
		ActivityStudy study = listen();
		ListView lines = study.findViewById(R.id.lv_listens);
		Button loop = study.findViewById(R.id.btn_controller_loop);
		// With loop on, 9 s after play the audio has started again and is under 2 s; with loop
		// off, 8 s later it has stopped and the button is back to its play description.
		loop.performClick();
		assertTrue(loop.isSelected());
		study.findViewById(R.id.btn_controller_play).performClick();
		pass(9000);
		assertTrue("played again from the start", study.fragmentListen.isPlaying());
		assertTrue(study.fragmentListen.getCurrentPosition() < 2000);
		loop.performClick();
		pass(8000);
		assertFalse("stopped at the end", study.fragmentListen.isPlaying());
		assertEquals("재생", study.findViewById(R.id.btn_controller_play).getContentDescription().toString());

		assertTrue("two scripts to choose from", study.findViewById(R.id.ll_script_toggle).isShown());
		study.findViewById(R.id.btn_script_toggle_hd).performClick();
		pass(100);
		assertEquals("今天学点饮料。", line(lines, 0));
		assertEquals(0, highlighted(lines));
		study.findViewById(R.id.btn_script_toggle_interview).performClick();
		pass(100);
		assertEquals("你好，欢迎光临。", line(lines, 0));
	}
}
