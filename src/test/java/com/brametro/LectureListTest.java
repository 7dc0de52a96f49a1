package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brametro.Activities.*;
import com.brametro.Adapters.LectureItemView;
import com.brametro.Adapters.LectureStudyItemView;
import com.brametro.Manager.HomeTabManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LectureListTest extends AppTest {

	/** Moves the clock a frame at a time until done holds. */
	static void waitFrames(String what, BooleanSupplier done) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	/** The nearest view of this type holding v. */
	static <T extends View> T parent(View v, Class<T> type) {
		return type.isInstance(v) ? type.cast(v) : parent((View) v.getParent(), type);
	}

	/** Clicks the nearest view holding v that listens for clicks. */
	static void click(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * LectureStudyItemView's reveal on the next study restarts on its end, once a second on a device.
	 * Robolectric runs a frame as soon as one is asked for (its vsync moves the clock), so that loop
	 * would never let the looper idle: from here frames wait for the clock, which waitFrames moves
	 * (a layout waiting for its frame holds back other messages).
	 */
	private static View lectureList(Intent intent) {
		ShadowChoreographer.setPaused(true);
		View root = Robolectric.buildActivity(ActivityLectureList.class, intent).setup().get().getWindow().getDecorView();
		waitFrames("the lectures", () -> shownText(root, "성조 익히기") != null);
		return root;
	}

	@Test
	public void myStudyCourseListsLecturesAndOpensAStudy() {
		signIn("brametro02");
		View home = Robolectric.buildActivity(ActivityHome.class).setup().get().getWindow().getDecorView();
		HomeTabManager.tabHost.setCurrentTabByTag("tab_mystudy");
		waitFrames("my courses", () -> shownText(home, "기초 발음 완성") != null);
		click(shownText(home, "기초 발음 완성"));

		View root = lectureList(started(ActivityLectureList.class));
		assertNotNull("the course as title", shownText(root, "기초 발음 완성"));
		// The paid lecture is open with brametro02's conversation ticket.
		assertFalse(parent(shownText(root, "자기소개"), LectureItemView.class).findViewById(R.id.iv_lectures_item_lock).isShown());
		click(shownText(root, "성조 익히기"));
		waitFrames("its studies", () -> shownText(root, "단어 테스트") != null);
		// Done studies say so; only the first one not done carries the point.
		String[] progress = {"완료", "대기", "완료", "대기"};
		String[] names = {"전자책 강의", "동영상 강의", "단어 학습", "단어 테스트"};
		for (int i = 0; i < 4; i++) {
			View row = parent(shownText(root, names[i]), LectureStudyItemView.class);
			assertNotNull(shownText(row, progress[i]));
			assertEquals(names[i], i == 1, row.findViewById(R.id.rl_point_circle).isShown());
		}

		click(shownText(root, "단어 학습"));
		Intent study = started(ActivityStudy.class);
		assertEquals("word", study.getStringExtra("INTENT_LECTURE_STUDYTYPE"));
		assertEquals(10113, study.getIntExtra("INTENT_LECTURE_STUDYID", -1));
		assertEquals("단어 학습", study.getStringExtra("study_name"));
		assertEquals("기초 발음 완성", study.getStringExtra("INTENT_COURSE_NAME"));
	}

	@Test
	public void paidLectureStaysClosedWithoutTicket() {
		signIn("brametro01");
		// As FragmentMyStudy opens a course of the conversation sort.
		View root = lectureList(new Intent(RuntimeEnvironment.getApplication(), ActivityLectureList.class)
				.putExtra("is_mystudy", true).putExtra("sort_id", 2).putExtra("INTENT_COURSE_ID", "101"));
		View paid = parent(shownText(root, "자기소개"), LectureItemView.class);
		assertTrue(paid.findViewById(R.id.iv_lectures_item_lock).isShown());
		click(paid);
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue("shown as expired from my study", guide.findViewById(R.id.ll_txt_expired).isShown());

		// Its study, as the list would open it, gets the server's refusal and no study screen.
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, StudyTest.studyIntent("sound", 10131, "듣기")).setup().get();
		waitFrames("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != guide);
		assertEquals("이용권이 있어야 볼 수 있는 강의입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(study.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
	}

	/** The camp app's call; coming to the foreground refreshes the service info, which runs it. */
	private static ActivityController<ActivityCalledFromCamp> camp() {
		return Robolectric.buildActivity(ActivityCalledFromCamp.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityCalledFromCamp.class).putExtra("lecture_uninum", "CAMP-123-01")).setup();
	}

	@Test
	public void campEntryOpensItsLecture() {
		signIn("brametro02");
		ActivityController<ActivityCalledFromCamp> camp = camp();
		Intent intent = started(ActivityLectureList.class);
		assertTrue(camp.get().isFinishing());
		camp.pause().stop().destroy();

		View root = lectureList(intent);
		// Lecture 1012 is open on its studies; the others stay closed.
		assertNotNull(shownText(root, "발음 분석"));
		assertNull(shownText(root, "전자책 강의"));
	}

	@Test
	public void campNeedsSignInAndAnOrder() {
		ActivityController<ActivityCalledFromCamp> camp = camp();
		assertEquals("OUT_CAMP", started(ActivitySignin.class).getStringExtra("signupType"));
		assertEquals("선행학습을 위해 로그인 해주세요.", ShadowToast.getTextOfLatestToast());
		camp.pause().stop().destroy();

		signIn("brametro01");
		camp = camp();
		waitFor("the guide", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(guide).getMessage().toString().startsWith("수강생 전용 서비스입니다."));
		guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(ActivitySetting.class);
		camp.pause().stop().destroy();
	}
}
