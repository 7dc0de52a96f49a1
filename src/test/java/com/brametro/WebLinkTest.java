package com.brametro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.brametro.Activities.ActivitySignin;
import com.brametro.Activities.ActivityWebpage;
import com.brametro.VideoPlayer.VideoViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebLinkTest extends AppTest {

	private String page(String name) {
		// Turns the media base URL into the server's page URL for name, so pages and media share
		// one host.
		return server.mediaUrl().replace("/media", "/page/" + name);
	}

	@Test
	public void findAccountOpensItsPageThroughTheWebpageScreen() {
		loadServiceInfo();
		ActivitySignin signin = Robolectric.buildActivity(ActivitySignin.class).setup().get();
		signin.findViewById(R.id.btn_find_account).performClick();
		Intent open = nextStarted();
		assertTrue(opens(open, ActivityWebpage.class));

		ActivityWebpage webpage = Robolectric.buildActivity(ActivityWebpage.class, open).setup().get();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The app adds agent and appVersion query parameters to the page URL.
		assertEquals(page("findAccount") + "?agent=app_android&appVersion=3.3.9", view.getDataString());
		assertTrue(webpage.isFinishing());
	}

	@Test
	public void webviewLinkOpensItsPageInABrowserOnly() {
		ActivityWebpage webpage = Robolectric.buildActivity(ActivityWebpage.class,
				link("brametro://webview?link=" + Uri.encode(page("terms")) + "&title=" + Uri.encode("이용약관"))).setup().get();
		Intent view = nextStarted();
		assertEquals(page("terms"), view.getDataString());
		// The view intent has the browsable category and no component, so the system picks the app
		// that handles it, and the webpage screen finishes after handing off.
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull(view.getComponent());
		assertTrue(webpage.isFinishing());
	}

	@Test
	public void webviewLinkWithNoAppToOpenItJustCloses() {
		// With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
		// resolves the intent; the screen still finishes.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no browser installed
		ActivityWebpage webpage = Robolectric.buildActivity(ActivityWebpage.class,
				link("brametro://webview?link=" + Uri.encode(page("terms")))).setup().get();
		assertTrue(webpage.isFinishing());
	}

	@Test
	public void videoLinkPlaysOnceThePlayerIsPrepared() {
		String video = server.mediaUrl() + "/lecture_video.avi";
		VideoViewActivity screen = Robolectric.buildActivity(VideoViewActivity.class, link("brametro://video?link=" + Uri.encode(video))).setup().get();
		VideoView player = screen.findViewById(R.id.videoview);
		// The link parameter is decoded and set as the video URI, and the progress view shows
		// until the player is prepared.
		assertEquals(video, shadowOf(player).getVideoURIString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.proc_video).getVisibility());

		// The prepared callback is called directly; it starts playback and hides the progress
		// view.
		shadowOf(player).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
		assertEquals(View.GONE, screen.findViewById(R.id.proc_video).getVisibility());

		// Without a link parameter the activity finishes during setup.
		assertTrue("a link without a video closes", Robolectric.buildActivity(VideoViewActivity.class, link("brametro://video")).setup().get().isFinishing());
	}
}
