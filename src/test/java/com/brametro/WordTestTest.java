/*
 * Robolectric tests that drive the word-test screens end to end: a lecture word test, a free word
 * test with its result, review and replay, a link to a missing test, and the word book for a
 * member and for a guest. The answer helper reads the word on the current question page, looks up
 * its meaning in WORDS and taps the right or a wrong choice. The other helpers wait on Volley
 * requests and media players. answered and players only see what happens after they are called, so
 * each test calls them before the request or the playback it waits for.
 */
package com.brametro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.brametro.Activities.*;
import com.brametro.Constants.Constants;
import com.brametro.Manager.lectureManager;
import com.brametro.Network.*;
import com.brametro.Response.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Word tests (in a lecture and free from home), their result and review, and my word book. */
public class WordTestTest extends AppTest {
	/** What the learner knows: the meanings of the words asked (data.json's dictionary). */
	private static final List<String> WORDS = Arrays.asList("你好", "안녕하세요", "谢谢", "감사합니다", "再见", "안녕히 가세요",
			"名字", "이름", "高兴", "기쁘다", "朋友", "친구", "咖啡", "커피", "茶", "차", "水", "물", "多少钱", "얼마예요");

	/** The intent ActivityLectureList sends for a study of course 101. */
	static Intent study(String type, int id) {
		// The study name extra is given the type string itself.
		return new Intent(RuntimeEnvironment.getApplication(), ActivityStudy.class).putExtra(Constants.INTENT_LECTURE_STUDYTYPE, type)
				.putExtra(Constants.INTENT_LECTURE_STUDYID, id).putExtra("study_name", type).putExtra(Constants.INTENT_COURSE_NAME, "기초 발음 완성");
	}

	/** True once a request to the path has had its answer. */
	static BooleanSupplier answered(String path) {
		// A one-element array lets the listener lambda set the flag, and |= keeps it true once any
		// finished request's URL contains the path.
		boolean[] done = new boolean[1];
		VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
				.addRequestFinishedListener(r -> done[0] |= r.getUrl().contains(path));
		return () -> done[0];
	}

	/** The players the app makes from now on; each plays whatever it is given. */
	static List<ShadowMediaPlayer> players() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every data source reports a 1000 ms duration and no preparation delay, so whatever URL
		// the app sets can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	static void waitForPlaying(List<ShadowMediaPlayer> players, String url) {
		// Only the newest player counts: it must be started and must hold the expected URL.
		waitFor("playing " + url, () -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(url).equals(players.get(players.size() - 1).getDataSource()));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static View row(ListView list, int position) {
		// The adapter builds a fresh row view, so this works even when the ListView has laid out
		// no children.
		return list.getAdapter().getView(position, null, list);
	}

	/** The question on screen: the first page whose choices still take a tap. */
	private static View question(Activity screen) {
		ViewGroup pager = screen.findViewById(R.id.viewpager_words);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) { // none until the test's words arrive
			View first = ((ViewGroup) pager.getChildAt(i).findViewById(R.id.ll_distractor_box)).getChildAt(0);
			// Pages already answered no longer take taps, so the first page whose first choice has
			// a click listener is the current question.
			if (first != null && first.hasOnClickListeners()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the right meaning, or a wrong one, then waits until the screen moves on. */
	private static void answer(Activity screen, boolean right) {
		waitFor("a question", () -> question(screen) != null);
		View page = question(screen);
		// WORDS alternates word and meaning, so the meaning sits one index after the word; for
		// example 谢谢 at index 2 gives 감사합니다 at 3.
		String meaning = WORDS.get(WORDS.indexOf(text(page.findViewById(R.id.tv_dailyword_page_chinese))) + 1);
		ViewGroup choices = page.findViewById(R.id.ll_distractor_box);
		int i = 0;
		// With right true this stops at the first choice showing the meaning; with right false it
		// stops at the first choice that does not.
		while (meaning.equals(text(choices.getChildAt(i).findViewById(R.id.tv_distractor))) != right) {
			i++;
		}
		choices.getChildAt(i).performClick();
		// Advances the main looper by 2.1 s of virtual time so the screen moves on to the next
		// question.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void lectureWordTestSendsItsScoreAndReplays() {
		signIn("brametro02");
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, study("word_test", 10114)).setup().get();
		for (int q = 0; q < 10; q++) {
			// Only the fourth question (q == 3) is answered wrong: 9 right and 1 wrong give the
			// score 90 checked below.
			answer(study, q != 3);
		}
		// After the tenth answer the study screen opens the result screen and finishes itself.
		Intent resultIntent = started(ActivityTestWordResult.class);
		assertTrue(study.isFinishing());
		// The listener goes on before the result screen is built, so it is already in place when
		// the score is sent.
		BooleanSupplier sent = answered("Lecture/wordTestResult");
		Activity result = Robolectric.buildActivity(ActivityTestWordResult.class, resultIntent).setup().get();
		assertEquals("90 9 1 훌륭합니다", text(result.findViewById(R.id.tv_score)) + " " + text(result.findViewById(R.id.tv_answer_count))
				+ " " + text(result.findViewById(R.id.tv_incorrect_count)) + " " + text(result.findViewById(R.id.tv_score_guide)));
		waitFor("the score sent", sent);

		// Replay opens the study again; its test now carries the member's average: the 90 sent.
		result.findViewById(R.id.rl_btn_replay).performClick();
		// Builds the study screen from the intent that replay started.
		Robolectric.buildActivity(ActivityStudy.class, started(ActivityStudy.class)).setup();
		Object[] again = new Object[1];
		// Polls until the lecture detail for word_test can be read back, keeping it in the array
		// for the check.
		waitFor("the test again", () -> (again[0] = lectureManager.getLectureDetail(result, "word_test", ResLectureDetail.WordTestStudy.class)) != null);
		assertEquals(90, ((ResLectureDetail.WordTestStudy) again[0]).cateAvgScore);
	}

	@Test
	public void freeWordTestChecksAnswersThenReviewsAndReplays() {
		signIn("brametro02");
		List<ShadowMediaPlayer> players = players();
		ActivityTestWord test = Robolectric.buildActivity(ActivityTestWord.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityTestWord.class).putExtra("wordLevel", 30).putExtra("title", "연습 테스트")).setup().get();
		waitFor("a question", () -> question(test) != null);
		question(test).findViewById(R.id.btn_dailyword_page_speaker).performClick();
		waitForPlaying(players, server.mediaUrl() + "/word.mp3");
		for (int q = 0; q < 10; q++) {
			// The first three answers (q = 0, 1, 2) are wrong and the other seven right, giving
			// 70.
			answer(test, q > 2);
			assertEquals(q > 2 ? "정답입니다." : "오답노트에 등록되었습니다.", ShadowToast.getTextOfLatestToast());
		}
		BooleanSupplier sent = answered("freewordTestResult");
		Activity result = Robolectric.buildActivity(ActivityTestWordResult.class, started(ActivityTestWordResult.class)).setup().get();
		assertEquals("70", text(result.findViewById(R.id.tv_score)));
		waitFor("the score sent", sent);
		ResWordTestCate[] cates = new ResWordTestCate[1];
		new APIModule().getWordTestCate(result, r -> cates[0] = (ResWordTestCate) r, null);
		waitFor("the test boxes", () -> cates[0] != null);
		// Box index 2 is the one expected to show the 70 just sent.
		assertEquals("70점", cates[0].wordTestCate.get(2).displayScore.get(0).score);

		// Review pages the three words answered wrong; the second (谢谢) goes to the word book.
		result.findViewById(R.id.rl_btn_review).performClick();
		Activity review = Robolectric.buildActivity(ActivityTestWordReview.class, started(ActivityTestWordReview.class)).setup().get();
		waitFor("the review", () -> review.findViewById(R.id.btn_word_register).getVisibility() == View.VISIBLE);
		// Moves the review from the first wrong word to the second, 谢谢, which the next tap
		// registers.
		review.findViewById(R.id.iv_next).performClick();
		review.findViewById(R.id.btn_word_register).performClick();
		waitFor("the word saved", () -> "1개의 단어를 단어장에 저장했습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// The book had three words before this test, so 谢谢 becomes the fourth row (position 3).
		assertEquals("谢谢", text(row(book(4), 3).findViewById(R.id.tv_word_item_chinese)));

		result.findViewById(R.id.rl_btn_replay).performClick();
		// Replay starts a new free test at the same word level, 30.
		assertEquals(30, started(ActivityTestWord.class).getIntExtra("wordLevel", 0));
	}

	@Test
	public void aLinkToAMissingWordTestIsTold() {
		Activity test = Robolectric.buildActivity(ActivityTestWord.class, link("brametro://wordtest?cateid=99")).setup().get();
		waitFor("the answer", () -> alertMessage() != null);
		assertEquals("없는 단어 테스트입니다: 99", alertMessage());
		// Once the error is shown, the progress overlay is hidden again.
		assertEquals(View.INVISIBLE, test.findViewById(R.id.view_prog_container).getVisibility());
	}

	/** My word book as the app's menus open it, once it lists count rows. */
	private static ListView book(int count) {
		ListView list = Robolectric.buildActivity(ActivityDailyWordFavo.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityDailyWordFavo.class)).setup().get().findViewById(R.id.lv_word_favorites);
		// Waits for the list to reach exactly count rows.
		waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
		return list;
	}

	private static String words(ListView list) {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View chinese = row(list, i).findViewById(R.id.tv_word_item_chinese);
			// A row without a Chinese word is read from its tv_more text instead.
			words.append(text(chinese != null ? chinese : row(list, i).findViewById(R.id.tv_more))).append(' ');
		}
		return words.toString().trim();
	}

	@Test
	public void wordBookPlaysAndDeletesCheckedWords() {
		signIn("brametro02");
		List<ShadowMediaPlayer> players = players();
		ListView list = book(3);
		assertEquals("你好 名字 咖啡", words(list));
		// Taps the second row (名字), whose audio is expected from word.mp3.
		list.performItemClick(null, 1, 1);
		waitForPlaying(players, server.mediaUrl() + "/word.mp3");

		ActivityDailyWordFavo book = (ActivityDailyWordFavo) list.getContext();
		shadowOf(book).clickMenuItem(R.id.action_favo_edit);
		// In edit mode, taps on rows 0 and 2 check 你好 and 咖啡, leaving only 名字 after the delete.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		book.btnDelete.performClick();
		waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("2개의 단어를 삭제했습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		waitFor("the list again", () -> words(list).equals("名字"));
	}

	@Test
	public void wordBookAsksAGuestToSignIn() {
		// No sign-in here, so the guest's book waits for zero rows and the sign-in screen is
		// expected with signupType WORDBOOK.
		book(0);
		assertEquals("WORDBOOK", started(ActivitySignin.class).getStringExtra("signupType"));
	}
}
