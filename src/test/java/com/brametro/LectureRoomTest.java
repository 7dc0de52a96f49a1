/*
 * Each test either signs in a test account or only loads the service info, then builds real
 * activities with Robolectric and checks what they start, show or store. Views are found by their
 * shown text or their ids. Server-side effects are checked through ServiceManager.hasOrder or by
 * reopening a list. The attendance test stops the server partway through to check the failure
 * path. The paging and new-question tests count the account's existing questions together with
 * those the test adds.
 */
package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brametro.Activities.ActivityAttendanceState;
import com.brametro.Activities.ActivityFreepass;
import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.ActivityLectureList;
import com.brametro.Activities.ActivityMemberInfoModify;
import com.brametro.Activities.ActivityQnA;
import com.brametro.Activities.ActivitySetting;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.Response.ResQNAInfos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lecture-room tab of home (profile, my study, my tickets, my answers) and the screens behind
 * the same data: freepass registration, attendance and Q&A.
 */
public class LectureRoomTest extends AppTest {
	/**
	 * Robolectric's application, used both to build explicit intents and to read ServiceManager
	 * state.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Home switched to its lecture-room tab (Robolectric's TabHost keeps no tab views to tap); the tab's view. */
	private View lectureRoom() {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class, new Intent(app, ActivityHome.class)).setup().get();
		home.mTabHost.setCurrentTabByTag("tab_mystudy");
		// Idling the main looper runs the tab switch's pending fragment transaction; without it,
		// findFragmentByTag could find no fragment yet.
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentByTag("tab_mystudy").getView();
	}

	private <T extends Activity> T open(Class<T> screen, String link) {
		// A null link gives a plain intent, and any other link gives an ACTION_VIEW intent
		// carrying the deep link. Either way, setClassName pins the target screen.
		Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		return Robolectric.buildActivity(screen, intent.setClassName(app, screen.getName())).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void myStudyTicketsAndAnswers() {
		signIn("brametro02");
		View room = lectureRoom();
		assertTrue(shownText(room, "이두리") != null && shownText(room, "1,500") != null);

		waitFor("my courses", () -> shownText(room, "기초 발음 완성") != null);
		View course = shownText(room, "기초 발음 완성");
		// Climbs from the label to the nearest ancestor that has a click listener, since the label
		// itself may not listen.
		while (!course.hasOnClickListeners()) {
			course = (View) course.getParent();
		}
		course.performClick();
		Intent lectures = nextStarted();
		assertTrue(opens(lectures, ActivityLectureList.class));
		assertEquals("101", lectures.getStringExtra("INTENT_COURSE_ID"));
		assertTrue(lectures.getBooleanExtra("is_mystudy", false));

		ViewPager pages = room.findViewById(R.id.viewpager);
		// Turns the pager to its second page; the ticket text only appears once that page has
		// loaded its data, hence the wait.
		pages.setCurrentItem(1);
		waitFor("my tickets", () -> shownText(room, "차이나탄 회화 30일 이용권") != null);
		room.findViewById(R.id.tvAttendanceHistory).performClick();
		Intent attendance = nextStarted();
		assertTrue(opens(attendance, ActivityAttendanceState.class));
		assertEquals(1, attendance.getIntExtra("cateId", -1));

		pages.setCurrentItem(2);
		waitFor("my questions", () -> shownText(room, "발음 질문") != null);
		// This account is expected to show exactly two rows under rvAnswers.
		assertEquals(2, ((RecyclerView) room.findViewById(R.id.rvAnswers)).getAdapter().getItemCount());
		room.findViewById(R.id.tvModify).performClick();
		assertTrue(opens(nextStarted(), ActivityMemberInfoModify.class));
		room.findViewById(R.id.ivSetting).performClick();
		assertTrue(opens(nextStarted(), ActivitySetting.class));
	}

	@Test
	public void signedOutRoomAsksToSignIn() {
		loadServiceInfo();
		View room = lectureRoom();
		assertTrue(shownText(room, "로그인이 필요합니다.") != null);
		// While signed out, the edit link is hidden and the top block leads to sign-in instead.
		assertFalse(room.findViewById(R.id.tvModify).isShown());
		room.findViewById(R.id.llTop).performClick();
		assertTrue(opens(nextStarted(), ActivitySignin.class));
		((ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(2);
		waitFor("the guide", () -> shownText(room, "학습권이 없습니다.") != null);
	}

	/** Types the serial part by part, each in its focused field. */
	private static void typeSerial(ActivityFreepass screen, String serial) {
		// The serial is split on '-' and needs at least four parts, one per field; a shorter
		// serial throws ArrayIndexOutOfBoundsException at the missing index.
		int[] fields = {R.id.ed_coupon_0, R.id.ed_coupon_1, R.id.ed_coupon_2, R.id.ed_coupon_3};
		for (int i = 0; i < 4; i++) {
			EditText field = screen.findViewById(fields[i]);
			field.requestFocus();
			// requestFocus alone does not set the activity's current focus here, so the shadow's
			// current focus is set to match the field.
			shadowOf(screen).setCurrentFocus(field);
			field.setText(serial.split("-")[i]);
		}
		screen.findViewById(R.id.btn_coupon_reg).performClick();
	}

	@Test
	public void freepassSerialBecomesTicket() {
		signIn("brametro01");
		// Order "1" is checked both before and after, so the test shows that the registration
		// itself created it.
		assertFalse(ServiceManager.hasOrder(app, "1"));
		ActivityFreepass screen = open(ActivityFreepass.class, null);
		typeSerial(screen, "CONV-FREE-PASS-0001");
		// alertMessage is null-checked first, because no alert exists until the server answers.
		waitFor("the success message", () -> alertMessage() != null && alertMessage().startsWith("차이나탄 회화 30일 이용권이 등록되었습니다."));
		assertTrue(ServiceManager.hasOrder(app, "1"));
		// Dismissing the success alert with its negative button finishes the freepass screen.
		tapAlertButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void freepassRefusesEmptyFieldAndUnknownSerial() {
		signIn("brametro01");
		ActivityFreepass screen = open(ActivityFreepass.class, null);
		// All fields are empty, so the refusal message is checked at once, with no wait for the
		// server.
		screen.findViewById(R.id.ed_coupon_0).requestFocus();
		screen.findViewById(R.id.btn_coupon_reg).performClick();
		assertEquals("쿠폰 정보를 입력해 주시기 바랍니다.", alertMessage());

		typeSerial(screen, "CONV-FREE-PASS-9999");
		waitFor("the server's failure", () -> alertMessage().startsWith("등록되지 않은 쿠폰 번호입니다."));
		// Once the server refuses the serial, tv_guide_valid is shown and no order has been added.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_guide_valid).getVisibility());
		assertFalse(ServiceManager.hasOrder(app, "1"));
	}

	@Test
	public void freepassSignedOutPromptsSignInOrSignUp() {
		loadServiceInfo();
		// The link's coupon query fills the four fields; the third part is checked as a sample.
		ActivityFreepass screen = open(ActivityFreepass.class, "brametro://freepass?coupon=CONV-FREE-PASS-0002");
		assertEquals("PASS", text(screen, R.id.ed_coupon_2));
		screen.findViewById(R.id.btn_coupon_reg).performClick();
		assertEquals("무료 회원 가입 후 등록해 주시면 감사하겠습니다!", alertMessage());
		// Because no one is signed in, the positive button leads to sign-in instead of registering
		// the coupon.
		tapAlertButton(AlertDialog.BUTTON_POSITIVE);
		Intent signin = nextStarted();
		assertTrue(opens(signin, ActivitySignin.class));
		assertEquals("REG_FREEPASS", signin.getStringExtra("signupType"));
	}

	@Test
	public void attendanceTotalsAndDaysPerCategoryAndMonth() {
		signIn("brametro02");
		ActivityAttendanceState screen = open(ActivityAttendanceState.class, null);
		RecyclerView days = screen.findViewById(R.id.recyclerView);
		// The current month lists one row per day up to today, so on the 5th it holds five rows.
		waitFor("this month's days", () -> days.getAdapter().getItemCount() == LocalDate.now().getDayOfMonth());
		DateTimeFormatter label = DateTimeFormatter.ofPattern("yyyy.MM");
		assertEquals(YearMonth.now().format(label), text(screen, R.id.tv_month));
		assertEquals("누적 출석 5일", text(screen, R.id.tvThirdTitle) + " " + text(screen, R.id.tvThirdValue));

		screen.findViewById(R.id.tv_examination).performClick();
		// Switching to the tv_examination category changes the cumulative value, so the wait ends
		// only once the new totals are shown.
		waitFor("the HSK totals", () -> "1일".equals(text(screen, R.id.tvThirdValue)));

		screen.findViewById(R.id.ll_spinner_month).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView months = picker.findViewById(R.id.lv_items);
		// Three months are offered; position 2 is YearMonth.now().minusMonths(2), the oldest of
		// them.
		assertEquals(3, months.getAdapter().getCount());
		months.performItemClick(null, 2, 2);
		picker.findViewById(R.id.btn_save).performClick();
		YearMonth earliest = YearMonth.now().minusMonths(2);
		assertEquals(earliest.format(label), text(screen, R.id.tv_month));
		// A past month lists every one of its days, so a 30-day month gives 30 rows, unlike the
		// current month, which stops at today.
		waitFor("that month's days", () -> days.getAdapter().getItemCount() == earliest.lengthOfMonth());

		// Another category while the network is down: the failure is told, and no days are left shown under it.
		server.stop();
		screen.findViewById(R.id.tv_conversation).performClick();
		waitFor("the failure", () -> "네트워크 상태 확인 후 다시 시도해주세요.".equals(ShadowToast.getTextOfLatestToast()));
		// getChildCount counts rows laid out on screen, so zero means the earlier month's days
		// were cleared rather than left standing under the new category.
		assertEquals(0, days.getChildCount());
	}

	private static int questionRows(ActivityQnA screen) {
		ListView list = screen.findViewById(R.id.lv_qa_list);
		// The list has no adapter until the first page arrives; counting that as zero lets the
		// waits poll before then.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void myQuestionsArePaged() {
		signIn("brametro02");
		// Nine more questions than the account's two: eleven, one more than a page.
		int[] asked = new int[1];
		for (int i = 0; i < 9; i++) {
			// Results arrive through the callbacks, so the count is awaited below; any error fails
			// the test.
			new APIModule().registQuestion(app, 10124, "질문 " + i, "내용", response -> asked[0]++, error -> fail("not asked"));
		}
		waitFor("nine questions", () -> asked[0] == 9);

		// A link whose view type is left empty opens the list too.
		ActivityQnA screen = open(ActivityQnA.class, "brametro://qna?viewtype=");
		ListView list = screen.findViewById(R.id.lv_qa_list);
		// Eleven rows here are the ten questions of a page plus the more row at position 10.
		waitFor("a page and the more row", () -> questionRows(screen) == 11);
		// Clicking position 10, the more row, loads the next page. The count stays 11, but
		// position 10 then holds a question, so the instanceof check tells the two states apart.
		list.performItemClick(null, 10, 10);
		waitFor("the next page", () -> questionRows(screen) == 11 && list.getAdapter().getItem(10) instanceof ResQNAInfos.QAInfo);
		assertEquals("성조 질문", ((ResQNAInfos.QAInfo) list.getAdapter().getItem(10)).subject);
	}

	@Test
	public void askAGeneralQuestion() {
		signIn("brametro02");
		ActivityQnA screen = open(ActivityQnA.class, "brametro://qna?viewtype=1");
		// viewtype=1 opens the form for a general question, with the lecture field already filled
		// in.
		assertEquals("일반질문", text(screen, R.id.ed_qa_lecture));
		((EditText) screen.findViewById(R.id.ed_qa_subject)).setText("교재 문의");
		screen.findViewById(R.id.btn_qa_reg).performClick();
		// With only a subject filled in, registration is refused at once and no wait is needed.
		assertEquals("제목과 질문을 모두 입력해 주세요.", alertMessage());

		((EditText) screen.findViewById(R.id.ed_qa_contents)).setText("교재는 어디서 받나요?");
		screen.findViewById(R.id.btn_qa_reg).performClick();
		waitFor("the server's answer", () -> alertMessage().startsWith("질문이 등록되었습니다."));
		tapAlertButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());

		ActivityQnA box = open(ActivityQnA.class, "brametro://qna");
		// The account's two earlier questions plus the new one make three, and position 0 holds
		// the newest.
		waitFor("three questions", () -> questionRows(box) == 3);
		assertEquals("교재 문의", ((ResQNAInfos.QAInfo) ((ListView) box.findViewById(R.id.lv_qa_list)).getAdapter().getItem(0)).subject);
	}
}
