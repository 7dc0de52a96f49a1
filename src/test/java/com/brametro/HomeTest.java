/*
 * Robolectric tests for the home screen. They cover its tabs for courses, daily content and
 * answers, the course rows reused by the list, back-press exit, the floating menus, and how links
 * and push notifications pick a tab. The static helpers are used by the other test files too: home
 * opens the screen as on a first run with service info loaded, and find and text wait for a shown
 * view to appear. Tabs are changed through mTabHost, idling the main looper so the chosen tab's
 * fragment is built before it is searched.
 */
package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametro.Activities.*;
import com.brametro.Manager.PushManager;
import com.brametro.Manager.UserManager;
import com.brametro.Network.APIModule;
import com.brametro.Response.ResServiceInfo;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Home as the launcher opens it on the first run, with its service info read. */
	static ActivityHome home(Intent intent) {
		// A run count of 1 makes this the first run, so home does not open the event popups that
		// later runs show.
		UserManager.setRunCount(RuntimeEnvironment.getApplication(), 1);
		loadServiceInfo();
		return Robolectric.buildActivity(ActivityHome.class, intent).setup().get();
	}

	private ActivityHome home() {
		return home(new Intent(app, ActivityHome.class));
	}

	/** The first shown view under root that matches, waiting for it. */
	static View find(View root, String what, Predicate<View> match) {
		// The one-element array lets the lambda keep the view it found, so the wait and the return
		// share a single search.
		View[] found = new View[1];
		waitFor(what, () -> (found[0] = search(root, match)) != null);
		return found[0];
	}

	private static View search(View view, Predicate<View> match) {
		// The search is depth-first and checks a view before its children. A hidden view is
		// neither matched nor descended into, so views in tabs or pages that are not shown are
		// skipped.
		View found = view.isShown() && match.test(view) ? view : null;
		// The loop stops at the first child subtree that yields a match.
		for (int i = 0; found == null && view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = search(((ViewGroup) view).getChildAt(i), match);
		}
		return found;
	}

	static View text(Activity screen, String text) {
		// Matches the whole text exactly; a view whose text only contains it does not match.
		return find(screen.getWindow().getDecorView(), text, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Robolectric's TabHost keeps no tab indicators to press: the tab is chosen as a press does. */
	private static void tab(ActivityHome home, int index) {
		home.mTabHost.setCurrentTab(index);
		// Idling the main looper runs the fragment work that the tab change queues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void courseTabPagesCategoriesShowsBannersAndOpensACourse() {
		ActivityHome home = home();
		View page = home.findViewById(android.R.id.tabcontent);
		// The category bar is the TabLayout with two tabs, which tells it apart from other tab
		// bars on the page.
		TabLayout categories = (TabLayout) find(page, "categories", v -> v instanceof TabLayout && ((TabLayout) v).getTabCount() == 2);
		ViewPager pager = page.findViewById(R.id.viewpager);
		assertEquals("입문 회화", categories.getTabAt(0).getText().toString());
		assertEquals("여행 회화", categories.getTabAt(1).getText().toString());
		// The next and previous buttons move the pager one page each way.
		page.findViewById(R.id.rl_next_tab).performClick();
		assertEquals(1, pager.getCurrentItem());
		page.findViewById(R.id.rl_pre_tab).performClick();
		assertEquals(0, pager.getCurrentItem());

		// Banner positions 11 (two banners) and 12 around the first category's rows.
		assertEquals("1/2", ((TextView) find(page, "banners", v -> v.getId() == R.id.tv_index)).getText().toString());
		text(home, "발음과 인사");
		((View) text(home, "생활 속 인사말").getParent().getParent()).findViewById(R.id.iv_course_item_corver_right).performClick();
		assertEquals("102", started(ActivityCourseIntroduce.class).getStringExtra("INTENT_COURSE_ID"));

		// Banner 12's button both switches home to My Study and starts its link.
		find(home.findViewById(R.id.course_second_banner_fragment), "banner 12", v -> v.getId() == R.id.btn_banner).performClick();
		assertEquals("tab_mystudy", home.mTabHost.getCurrentTabTag());
		assertEquals("brametro://main/my", nextStarted().getDataString());
	}

	@Test
	public void aReusedCourseRowShowsNoDetailsOfItsEarlierCourses() {
		ActivityHome home = home();
		tab(home, 1);
		// The list is picked by id and by showing the given course title, so a wait covers both
		// the tab loading and the rows binding.
		RecyclerView list = (RecyclerView) find(home.findViewById(android.R.id.tabcontent), "HSK 3급 courses",
				v -> v.getId() == R.id.course_list && shownText(v, "HSK 3급 어휘 완성") != null);
		// The row of two courses with their subtitles, teacher and price, bound to the last row (two courses in
		// preparation, with none of these) as the list reuses rows when it scrolls.
		RecyclerView.ViewHolder row = list.findContainingViewHolder(shownText(list, "HSK 3급 어휘 완성"));
		// Binding the last adapter position into that holder stands in for the reuse that
		// scrolling causes.
		list.getAdapter().bindViewHolder(row, list.getAdapter().getItemCount() - 1);
		assertNotNull(shownText(row.itemView, "HSK 3급 독해"));
		// assertNull gets the old text as its message, so a failure names the detail that stayed
		// on screen.
		for (String old : new String[]{"필수 어휘를 테스트로 굳히기", "대화 듣기 집중 훈련", "천밍 선생님", "45,000원"}) {
			assertNull(old, shownText(row.itemView, old));
		}
	}

	@Test
	public void dailyTabOpensNewsDataRoomAndWordTest() {
		ActivityHome home = home();
		tab(home, 2);
		// The news block counts as loaded once any text view in it has text.
		find(home.findViewById(R.id.fragment_news_container), "news", v -> v instanceof TextView && ((TextView) v).length() > 0);
		home.findViewById(R.id.tv_more_news).performClick();
		assertTrue(opens(nextStarted(), ActivityNews.class));
		home.findViewById(R.id.tv_more_data_room).performClick();
		assertTrue(opens(nextStarted(), ActivityDataRoomsList.class));
		// The word-test level views carry integer tags. The one tagged 0 must start the word test
		// with a level above 0.
		find(home.findViewById(R.id.fragment_word_container), "word-test levels", v -> Integer.valueOf(0).equals(v.getTag())).performClick();
		assertTrue(started(ActivityTestWord.class).getIntExtra("wordLevel", 0) > 0);
	}

	@Test
	public void myAnswersLoadTheNextPageOnMore() {
		signIn("brametro02");
		// Each successful registration bumps the counter in the array. The error callback does
		// nothing, so a failed registration keeps the count short of 11 and the wait unfinished.
		int[] asked = new int[1];
		for (int i = 0; i < 11; i++) {
			new APIModule().registQuestion(app, 10124, "질문 " + i, "내용 " + i, r -> asked[0]++, e -> { });
		}
		waitFor("questions", () -> asked[0] == 11);
		ActivityHome home = home();
		tab(home, 3);
		View room = home.findViewById(android.R.id.tabcontent);
		((ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(2);
		// 13 questions: a page of 10 and "more".
		RecyclerView answers = (RecyclerView) find(room, "answers", v -> v.getId() == R.id.rvAnswers && ((RecyclerView) v).getAdapter().getItemCount() == 11);
		// The more row is scrolled into view and waited for, so its view holder exists before the
		// tap.
		answers.scrollToPosition(10);
		find(answers, "more", v -> v instanceof TextView && "더보기".equals(((TextView) v).getText().toString()));
		answers.findViewHolderForAdapterPosition(10).itemView.performClick();
		// After the next page loads, the list holds all 13 questions and no more row.
		waitFor("the next page", () -> answers.getAdapter().getItemCount() == 13);
		assertEquals(0, answers.getAdapter().getItemViewType(12));
	}

	@Test
	public void backPressShowsTheExitPopupAndASecondPressExits() {
		ActivityHome home = home();
		home.onBackPressed();
		// The first back press only shows the press-again toast; the second finishes home and
		// opens exit popup 502.
		assertEquals("'뒤로'를 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		home.onBackPressed();
		assertTrue(home.isFinishing());

		Intent exit = started(ActivityEventPopup.class);
		assertEquals(502, ((ResServiceInfo.PopupInfo.Popup) exit.getParcelableExtra("popup_info")).id);
		Activity popup = Robolectric.buildActivity(ActivityEventPopup.class, exit).setup().get();
		// Back on the exit popup finishes the popup.
		popup.onBackPressed();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void floatingMenusOpenChatAndCallOrWordBookAndCommuteMode() {
		ActivityHome free = home();
		// Signed out, home shows the free floating menu and hides the member one; signed in it is
		// the other way round.
		assertEquals(View.GONE, free.fabMenu.getVisibility());
		free.fabMenuFree.toggle(false);
		free.fabKatalk.performClick();
		// The chat button opens the server's base URL with /studyapi/v4 replaced by /page/kakao.
		assertEquals(server.baseUrl().replace("/studyapi/v4", "/page/kakao"), nextStarted().getDataString());
		free.fabCall.performClick();
		assertEquals("고객센터(1588-0000)로 연결하시겠습니까?", alertMessage());
		// Confirming the call dialog dials the number it named.
		tapAlertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:1588-0000", nextStarted().getDataString());

		signIn("brametro02");
		ActivityHome member = home();
		assertEquals(View.GONE, member.fabMenuFree.getVisibility());
		member.fabMenu.toggle(false);
		member.fabMywords.performClick();
		assertTrue(opens(nextStarted(), ActivityDailyWordFavo.class));
		member.fabCommute.performClick();
		assertTrue(opens(nextStarted(), ActivityCommuteMode.class));
	}

	@Test
	public void schemeAndPushUrlChangeTheTab() {
		ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class, link("brametro://main/academy")).setup();
		ActivityHome home = controller.get();
		assertEquals("tab_examination", home.mTabHost.getCurrentTabTag());
		// A new intent delivered between pause and resume, as when a link is tapped on a popup,
		// switches the tab of the running home.
		controller.pause().newIntent(link("brametro://main/free")).resume(); // a link tapped on a popup over home
		assertEquals("tab_freestudy", home.mTabHost.getCurrentTabTag());

		PushManager.notifyToNotificationCenter(app, new RemoteMessage("server", Collections.singletonMap("urlScheme", "brametro://main/my")), 7);
		// The notification posted with id 7 is read back, and the intent saved in its
		// PendingIntent is what a tap would open.
		Intent opened = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7).contentIntent).getSavedIntent();
		ActivityHome pushed = Robolectric.buildActivity(ActivityHome.class, opened).setup().get();
		assertEquals("tab_mystudy", pushed.mTabHost.getCurrentTabTag());
		// The push's scheme both selects My Study and is started as a link. The GCM extra is gone
		// from the intent afterwards.
		assertEquals("brametro://main/my", nextStarted().getDataString());
		assertFalse(pushed.getIntent().hasExtra("GCM"));
	}

	@Test
	public void anEventPushWithoutAPackageOpensItsOwnPage() {
		// An event URL carrying "/app/package=" opens that package's store page. A plain event URL
		// is opened as it is.
		ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class, eventPush("https://event.example/app/package=com.example.other", 8)).setup();
		assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
		controller.pause().newIntent(eventPush("https://event.example/spring", 9)).resume();
		assertEquals("https://event.example/spring", nextStarted().getDataString());
	}

	/** What tapping the notification of a push with that event URL opens. */
	private Intent eventPush(String eventUrl, int id) {
		// Posts a push notification with the given id and returns the intent its tap would
		// deliver, read from its saved PendingIntent.
		PushManager.notifyToNotificationCenter(app, new RemoteMessage("server", Collections.singletonMap("eventURL", eventUrl)), id);
		return shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).contentIntent).getSavedIntent();
	}
}
