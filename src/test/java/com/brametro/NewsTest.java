/*
 * Exercises the news list and news detail screens together with a bound AudioPlayerService:
 * opening a month's news from the list, paging between items, deep links to existing and missing
 * news, the phone-state permission gate and the line-display options. openAprilNews performs the
 * shared setup. After it, tests drive playback through the player directly and read script lines
 * by building rows from the list's adapter. finishDownloads is polled so the news' MP3 and script
 * can arrive, and its count shows how many files a step fetched.
 */
package com.brametro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brametro.Activities.ActivityNews;
import com.brametro.Activities.ActivityNewsDetail;
import com.brametro.service.AudioPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {
	/**
	 * Bound before each test so the tests can call the service's onStartCommand and read its
	 * playback state directly.
	 */
	private AudioPlayerService player;

	@Before
	public void bindPlayer() {
		player = serviceForBind(AudioPlayerService.class);
	}

	private static void grantPhoneState() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** The news list as the daily tab opens it, turned to April; the row tapped opens the detail. */
	private static ActivityNewsDetail openAprilNews(int row) {
		// Granted first, because without it the detail screen fetches nothing until a permission
		// result arrives, as the last test shows.
		grantPhoneState();
		ActivityNews news = Robolectric.buildActivity(ActivityNews.class).setup().get();
		RecyclerView rows = news.findViewById(R.id.rv_news);
		waitFor("the latest month's news", () -> rows.getAdapter().getItemCount() > 0);
		assertEquals("2025.05", ((TextView) news.findViewById(R.id.tv_month)).getText().toString());
		news.findViewById(R.id.ll_spinner_month).performClick();
		Dialog months = ShadowDialog.getLatestDialog();
		((ListView) months.findViewById(R.id.lv_items)).performItemClick(null, 1, 1); // 2025.05, .04, .03
		months.findViewById(R.id.btn_save).performClick();
		waitFor("April's news", () -> rows.getAdapter().getItemCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lays the rows out
		// Tapping the row only records a start, so the recorded intent is then used to build the
		// detail activity by hand.
		rows.findViewHolderForAdapterPosition(row).itemView.performClick();
		Intent open = nextStarted();
		assertTrue(opens(open, ActivityNewsDetail.class));
		ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, open).setup().get();
		// Both downloads, the MP3 and the script, must finish before the detail is handed back.
		waitFor("the news' MP3 and script", () -> finishDownloads() == 2);
		return detail;
	}

	private static String title(ActivityNewsDetail screen) {
		return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString();
	}

	private static TextView line(ActivityNewsDetail screen, int index, int part) {
		ListView lines = screen.findViewById(R.id.lv_news_detail_srt);
		// Builds a fresh row from the adapter instead of reading the laid-out list, so any index
		// can be checked without scrolling.
		return lines.getAdapter().getView(index, null, lines).findViewById(part);
	}

	private static String chinese(ActivityNewsDetail screen, int index) {
		TextView line = line(screen, index, R.id.tv_news_srt_item_chinese);
		// A line drawn in this colour is prefixed with "*", so assertions can tell the marked line
		// from the rest by its text alone.
		return (line.getCurrentTextColor() == 0xFFC62C34 ? "*" : "") + line.getText().toString().trim();
	}

	@Test
	public void monthListOpensNewsPlayingWithItsScriptInStep() {
		ActivityNewsDetail detail = openAprilNews(0);
		assertEquals("앱 새 버전 안내", title(detail));
		assertEquals("新版本已经发布了。", chinese(detail, 0));
		// The detail starts the player with an intent carrying class_name; the test hands that
		// same intent to the bound service itself, since the start was only recorded.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.filter(intent -> intent.hasExtra("class_name")).findFirst().get();
		player.onStartCommand(started, 0, 1);
		assertEquals(detail.getString(R.string.news_foreground_service_noti_guide),
				shadowOf(shadowOf(player).getLastForegroundNotification()).getContentText());
		player.onStartCommand(null, 0, 2); // a sticky service's restart after its process was killed

		detail.findViewById(R.id.btn_controller_play).performClick();
		// After 2.5 seconds on the clock, the time label reads 00:02 and the second line is the
		// marked one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(player.isPlaying());
		assertEquals("新版本已经发布了。", chinese(detail, 0));
		assertTrue(chinese(detail, 1).startsWith("*"));
		assertEquals("00:02", ((TextView) detail.findViewById(R.id.tv_controller_time_current)).getText().toString());

		((ListView) detail.findViewById(R.id.lv_news_detail_srt)).performItemClick(null, 2, 2);
		assertTrue(player.getTime() >= 4050); // the third line's start
		// Tapping the third line seeks to its start and moves the mark onto it.
		assertTrue(chinese(detail, 2).startsWith("*"));
	}

	@Test
	public void nextAndPreviousPageThroughTheMonthFetchingOnlyNewFiles() {
		ActivityNewsDetail detail = openAprilNews(0);
		View previous = detail.findViewById(R.id.iv_pre), next = detail.findViewById(R.id.iv_next);
		// On the month's first item there is nothing before it, so previous is invisible.
		assertEquals(View.INVISIBLE, previous.getVisibility());
		detail.findViewById(R.id.btn_controller_play).performClick();

		next.performClick();
		// Moving on stops playback, and next stays disabled until the new item's files are in.
		assertFalse(player.isPlaying());
		assertFalse(next.isEnabled());
		waitFor("the next news' files", () -> finishDownloads() == 2);
		assertEquals("오늘의 표현: 加油", title(detail));
		assertEquals("今天学习说加油。", chinese(detail, 0));
		assertEquals(View.VISIBLE, previous.getVisibility());
		// The month holds two items, so on the second one next is hidden and previous is shown.
		assertEquals(View.INVISIBLE, next.getVisibility());

		// A news opened over this one by its link, then closed, leaves this screen on its item.
		ActivityController<ActivityNewsDetail> other = Robolectric.buildActivity(ActivityNewsDetail.class, link("brametro://news?newsid=301")).setup();
		waitFor("the other news' files", () -> finishDownloads() == 2);
		other.pause().stop().destroy();
		previous.performClick();
		// The wait also requires next to be enabled again; the zero count below shows that the
		// first item's files were still on hand and nothing new was fetched.
		waitFor("the first news again", () -> title(detail).equals("앱 새 버전 안내") && next.isEnabled());
		assertEquals(0, finishDownloads());
		assertEquals("新版本已经发布了。", chinese(detail, 0));
	}

	@Test
	public void newsShowsOnceBothItsFilesAreThere() {
		ActivityNewsDetail detail = openAprilNews(0);
		View loading = detail.findViewById(R.id.prog_news_detail_load);
		detail.findViewById(R.id.iv_next).performClick();
		// Only the .srt download is let through, leaving the MP3 pending, so the loading indicator
		// must still be showing.
		waitFor("the next news' script", () -> finishDownloads(file -> file.getName().endsWith(".srt")) == 1);
		assertEquals(View.VISIBLE, loading.getVisibility());

		// The same news opened by its link before its MP3 is in: the script is kept, the MP3 asked for.
		ActivityNewsDetail again = Robolectric.buildActivity(ActivityNewsDetail.class, link("brametro://news?newsid=401")).setup().get();
		// Each poll finishes whatever downloads are pending, and the wait ends once this screen's
		// loading indicator hides.
		waitFor("the news", () -> finishDownloads() >= 0 && !again.findViewById(R.id.prog_news_detail_load).isShown());
		assertEquals("今天学习说加油。", chinese(again, 0));
	}

	@Test
	public void aLinkToAMissingNewsIsTold() {
		grantPhoneState();
		ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, link("brametro://news?newsid=999")).setup().get();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("없는 소식입니다: 999", ShadowToast.getTextOfLatestToast());
		// The loading indicator is left invisible after the missing-news answer, rather than still
		// showing.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.prog_news_detail_load).getVisibility());
	}

	@Test
	public void linkOpensNewsOnceThePhonePermissionIsGrantedAndHidesLinesByLanguage() {
		ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, link("brametro://news?newsid=301")).setup().get();
		// Without the phone permission the link fetches nothing; the granted result below is what
		// starts both downloads.
		assertEquals(0, finishDownloads());
		grantPhoneState();
		// A result of 0 is PackageManager.PERMISSION_GRANTED for the single requested permission.
		detail.onRequestPermissionsResult(33, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
		waitFor("the news' MP3 and script", () -> finishDownloads() == 2);
		assertEquals("새 학기 회화 강좌가 열렸어요", title(detail));
		// A news item opened by link has no next item to page to.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_next).getVisibility());

		// Korean unticked and cancelled is not saved with the next change.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_option));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_kr).performClick();
		// Korean is toggled and then cancelled, so reopening the options must start from the saved
		// choices.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).performClick();
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_option));
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.ll_pin).performClick();
		options.findViewById(R.id.btn_save).performClick();
		// Only pinyin was toggled and saved, so its rows are gone while the translations stay
		// visible.
		assertEquals(View.GONE, line(detail, 0, R.id.tv_news_srt_item_pinyin).getVisibility());
		assertEquals(View.VISIBLE, line(detail, 0, R.id.tv_news_srt_item_translate).getVisibility());
	}
}
