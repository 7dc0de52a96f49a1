package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametro.Activities.ActivityCalledFromCamp;
import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.ActivityLectureList;
import com.brametro.Activities.ActivitySetting;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Activities.ActivityStudy;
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
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LectureListTest extends AppTest {

	/** Moves the clock a frame at a time until done holds (frames wait for the clock once paused). */
	static void waitFrames(String what, BooleanSupplier done) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	static View find(View v, Predicate<View> p) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown TextView with this text under root, or null. */
	static TextView text(View root, String text) {
		return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
	}

	/** Clicks the view or the nearest ancestor that listens for clicks. */
	static void click(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The nearest view of this type holding v. */
	static <T extends View> T parent(View v, Class<T> type) {
		while (!type.isInstance(v)) {
			v = (View) v.getParent();
		}
		return type.cast(v);
	}

	/**
	 * LectureStudyItemView's reveal on the next study restarts on its end, once a second on a device.
	 * Robolectric runs a frame as soon as one is asked for (its vsync moves the clock), so that loop
	 * would never let the looper idle: from here frames wait for the clock, which waitFrames moves
	 * (a pending layout then holds back other messages until a frame runs).
	 */
	private static ActivityLectureList lectureList(Intent intent) {
		ShadowChoreographer.setPaused(true);
		ActivityLectureList list = Robolectric.buildActivity(ActivityLectureList.class, intent).setup().get();
		waitFrames("the lectures", () -> list.findViewById(R.id.prog_lecture_list).getVisibility() == View.GONE
				&& text(list.getWindow().getDecorView(), "성조 익히기") != null);
		return list;
	}

	@Test
	public void myStudyCourseListsLecturesAndOpensAStudy() {
		signIn("brametro02");
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class, new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class)).setup().get();
		HomeTabManager.tabHost.setCurrentTabByTag("tab_mystudy");
		View homeRoot = home.getWindow().getDecorView();
		waitFrames("my courses", () -> text(homeRoot, "기초 발음 완성") != null);
		click(text(homeRoot, "기초 발음 완성"));
		Intent listIntent = nextStarted();
		assertTrue(opens(listIntent, ActivityLectureList.class));

		ActivityLectureList list = lectureList(listIntent);
		View root = list.getWindow().getDecorView();
		assertNotNull("the course name as title", text(root, "기초 발음 완성"));
		// The paid lecture is open with brametro02's conversation ticket.
		assertFalse(parent(text(root, "자기소개"), LectureItemView.class).findViewById(R.id.iv_lectures_item_lock).isShown());

		click(text(root, "성조 익히기"));
		waitFrames("the lecture's studies", () -> text(root, "단어 테스트") != null);
		// Done studies say so; only the first one not done carries the point.
		View ebook = parent(text(root, "전자책 강의"), LectureStudyItemView.class);
		View video = parent(text(root, "동영상 강의"), LectureStudyItemView.class);
		assertEquals("완료", ((TextView) ebook.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals("대기", ((TextView) video.findViewById(R.id.tv_progress)).getText().toString());
		assertFalse(ebook.findViewById(R.id.rl_point_circle).isShown());
		assertTrue(video.findViewById(R.id.rl_point_circle).isShown());
		assertFalse(parent(text(root, "단어 테스트"), LectureStudyItemView.class).findViewById(R.id.rl_point_circle).isShown());

		click(text(root, "단어 학습"));
		Intent study = nextStarted();
		assertTrue(opens(study, ActivityStudy.class));
		assertEquals("word", study.getStringExtra("INTENT_LECTURE_STUDYTYPE"));
		assertEquals(10113, study.getIntExtra("INTENT_LECTURE_STUDYID", -1));
		assertEquals("단어 학습", study.getStringExtra("study_name"));
		assertEquals("기초 발음 완성", study.getStringExtra("INTENT_COURSE_NAME"));
	}

	@Test
	public void paidLectureStaysClosedWithoutTicket() {
		signIn("brametro01");
		// As FragmentMyStudy opens a course of the conversation sort.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLectureList.class)
				.putExtra("is_mystudy", true).putExtra("sort_id", 2).putExtra("INTENT_COURSE_ID", "101");
		ActivityLectureList list = lectureList(intent);
		View root = list.getWindow().getDecorView();
		View paid = parent(text(root, "자기소개"), LectureItemView.class);
		assertTrue(paid.findViewById(R.id.iv_lectures_item_lock).isShown());
		click(paid);
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		assertTrue("shown as expired from my study", guide.findViewById(R.id.ll_txt_expired).isShown());
		assertNull("no study list opens", text(root, "단어 테스트"));

		// Its study, as the list would open it, gets the server's refusal and no study screen.
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, StudyVideoTest.studyIntent("sound", 10131, "듣기")).setup().get();
		waitFrames("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != guide);
		assertEquals("이용권이 있어야 볼 수 있는 강의입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(study.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
	}

	/** The started intent that opens screen, passing over the event popups the app may open meanwhile. */
	static Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName(), () -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (opens(i, screen)) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static ActivityController<ActivityCalledFromCamp> camp(String uninum) {
		return Robolectric.buildActivity(ActivityCalledFromCamp.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityCalledFromCamp.class).putExtra("lecture_uninum", uninum)).setup();
	}

	@Test
	public void campEntryOpensItsLecture() {
		signIn("brametro02");
		// Coming to the foreground refreshes the service info, which starts the camp flow.
		ActivityController<ActivityCalledFromCamp> camp = camp("CAMP-123-01");
		Intent intent = started(ActivityLectureList.class);
		assertTrue(camp.get().isFinishing());
		camp.pause().stop().destroy();

		View root = lectureList(intent).getWindow().getDecorView();
		// Lecture 1012 opens with its studies; the other lectures stay closed.
		assertNotNull(text(root, "발음 분석"));
		assertNotNull(text(root, "대화 연습"));
		assertNull(text(root, "전자책 강의"));
	}

	@Test
	public void campNeedsSignInAnOrderAndAKnownLecture() {
		ActivityController<ActivityCalledFromCamp> camp = camp("CAMP-123-01");
		Intent signin = started(ActivitySignin.class);
		assertEquals("OUT_CAMP", signin.getStringExtra("signupType"));
		assertEquals("선행학습을 위해 로그인 해주세요.", ShadowToast.getTextOfLatestToast());
		camp.pause().stop().destroy();

		signIn("brametro01");
		camp = camp("CAMP-123-01");
		waitFor("the guide", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(guide).getMessage().toString().startsWith("수강생 전용 서비스입니다."));
		guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(ActivitySetting.class);
		camp.pause().stop().destroy();

		signIn("brametro02");
		camp = camp("CAMP-999-99");
		ActivityCalledFromCamp unknown = camp.get();
		waitFor("the refusal", unknown::isFinishing);
		assertEquals(unknown.getString(R.string.alert_error_message_null), ShadowToast.getTextOfLatestToast());
		camp.pause().stop().destroy();
	}
}
