package com.brametro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brametro.Activities.ActivityDataRoomDetail;
import com.brametro.Activities.ActivityDataRoomsList;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Activities.ActivityWebpage;
import com.brametro.Response.ResDataRoom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataRoomTest extends AppTest {

	/**
	 * A detail screen counts as loaded once its title text is non-empty.
	 */
	private static ActivityDataRoomDetail detail(Intent intent) {
		ActivityDataRoomDetail screen = Robolectric.buildActivity(ActivityDataRoomDetail.class, intent).setup().get();
		waitFor("the material", () -> text(screen, R.id.tv_data_room_detail_title).length() > 0);
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The listed materials' ids. */
	private static String ids(ListView list) {
		// Example: items 806, 807 and 808 give "806 807 808"; the trailing space is trimmed.
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.append(((ResDataRoom.DataRoomItem) list.getAdapter().getItem(i)).getId()).append(' ');
		}
		return ids.toString().trim();
	}

	/** Taps the material's attachment; what it opens. */
	private static Intent openAttachment(ActivityDataRoomDetail screen) {
		((ViewGroup) screen.findViewById(R.id.view_container_data_room_detail_attach)).getChildAt(0).performClick();
		// Returns what the tap started: sign-in, or a viewer for the file.
		return nextStarted();
	}

	@Test
	public void pagedListByCategoryOpensMaterialWithTextAndCover() {
		ActivityDataRoomsList screen = Robolectric.buildActivity(ActivityDataRoomsList.class).setup().get();
		ListView list = screen.findViewById(R.id.lv_data_room);
		LinearLayout pages = screen.findViewById(R.id.ll_index_layout);
		waitFor("the first page", () -> list.getAdapter().getCount() > 0);
		// The first page holds five materials, and two page numbers are shown, so eight materials
		// make two pages.
		assertEquals("801 802 803 804 805", ids(list));
		assertEquals(2, pages.getChildCount());
		// The left arrow is hidden on the first page, and the right arrow on the last one.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_left).getVisibility());

		pages.getChildAt(1).findViewById(R.id.tv_index).performClick();
		waitFor("the second page", () -> ids(list).equals("806 807 808"));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_right).getVisibility());

		screen.findViewById(R.id.ll_spinner_category).performClick();
		Dialog categories = ShadowDialog.getLatestDialog();
		((ListView) categories.findViewById(R.id.lv_items)).performItemClick(null, 3, 3); // all, 1, 2, 3
		// The chosen category only takes effect on save.
		categories.findViewById(R.id.btn_save).performClick();
		waitFor("category 3", () -> ids(list).equals("805 806 807"));
		// Category 3 holds three materials, which fit on one page, so only one page number
		// remains.
		assertEquals(1, pages.getChildCount());
		assertEquals("HSK 자료", text(screen, R.id.tv_category));

		list.performItemClick(null, 0, 0);
		Intent open = nextStarted();
		assertTrue(opens(open, ActivityDataRoomDetail.class));
		ActivityDataRoomDetail detail = detail(open);
		assertEquals("HSK 3급 단어장 PDF", text(detail, R.id.tv_data_room_detail_title));
		assertEquals("2025.04.10", text(detail, R.id.tv_data_room_detail_date));
		assertEquals("수강생", text(detail, R.id.tv_data_room_detail_free));
		assertTrue(text(detail, R.id.tv_data_room_detail_text).startsWith("HSK 3급 필수"));
		ImageView cover = detail.findViewById(R.id.iv_data_room_detail_cover);
		// The cover image loads on its own after the text, so it is waited for separately.
		waitFor("the cover", () -> cover.getDrawable() != null);
	}

	@Test
	public void mp3IsDownloadedThenPlays() {
		ActivityDataRoomDetail screen = detail(new Intent().putExtra("dataID", 802));
		// Opening material 802 downloads its one MP3; the play button is only tapped after that
		// download finishes.
		waitFor("the MP3", () -> finishDownloads() == 1);
		screen.findViewById(R.id.btn_controller_play).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// After 2.1 s the labels show whole seconds: 2100 ms reads 00:02, against a total of
		// 00:04.
		assertEquals("00:02", text(screen, R.id.tv_controller_time_current));
		assertEquals("00:04", text(screen, R.id.tv_controller_time_total));
	}

	@Test
	public void attachmentsNeedSignInAndPaidOnesAnOrder() {
		ActivityDataRoomDetail free = detail(new Intent().putExtra("dataID", 801));
		// Signed out, even a free material's attachment opens sign-in, tagged with signupType
		// DATAROOM.
		Intent signin = openAttachment(free);
		assertTrue(opens(signin, ActivitySignin.class));
		assertEquals("DATAROOM", signin.getStringExtra("signupType"));

		signIn("brametro01");
		assertTrue(openAttachment(free).getDataString().endsWith("/media/pinyin_table.pdf"));
		ActivityDataRoomDetail paid = detail(new Intent().putExtra("dataID", 805));
		// brametro01 can open the free attachment but is sent to sign-in for paid material 805.
		assertTrue(opens(openAttachment(paid), ActivitySignin.class));

		signIn("brametro02"); // holds a conversation ticket
		Intent view = openAttachment(paid);
		// The paid file opens through an ACTION_VIEW intent on its media URL.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/media/hsk3_words.pdf"));
	}

	@Test
	public void videoCoverOpensItsPageThroughTheWebpageScreen() {
		ActivityDataRoomDetail screen = detail(new Intent().putExtra("dataID", 804));
		// The video cover's play button opens the web page screen, which in turn starts an
		// ACTION_VIEW for the video page and finishes itself.
		screen.findViewById(R.id.iv_data_room_detail_youtube_play_btn).performClick();
		Intent open = nextStarted();
		assertTrue(opens(open, ActivityWebpage.class));
		ActivityWebpage page = Robolectric.buildActivity(ActivityWebpage.class, open).setup().get();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/page/video?id=804"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void linksOpenACategoryAndAMaterial() {
		// A categoryid link opens the list already filtered, here to materials 803 and 804.
		ActivityDataRoomsList screen = Robolectric.buildActivity(ActivityDataRoomsList.class, link("brametro://dataroom?categoryid=2")).setup().get();
		ListView list = screen.findViewById(R.id.lv_data_room);
		waitFor("category 2", () -> ids(list).equals("803 804"));
		ActivityDataRoomDetail detail = detail(link("brametro://dataroomdetail?dataroomid=803"));
		assertEquals("카페 주문 표현 모음", text(detail, R.id.tv_data_room_detail_title));
		// A link without the material's id opens the screen, which asks for id 0.
		Robolectric.buildActivity(ActivityDataRoomDetail.class, link("brametro://dataroomdetail")).setup();
	}
}
