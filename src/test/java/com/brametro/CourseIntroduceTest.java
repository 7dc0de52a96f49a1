/*
 * Robolectric tests for the course introduction screen. It loads a course web page, posting the
 * user's token when signed in, and treats a payment link in that page specially. A signed-in
 * payment returns to home on the My Study tab. A signed-out payment goes through sign-in and then
 * posts the page again with the token. The PostingWebView shadow records each posted body, so the
 * tests can check what the page was loaded with.
 */
package com.brametro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brametro.Activities.ActivityCourseIntroduce;
import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Manager.ServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = CourseIntroduceTest.PostingWebView.class)
public class CourseIntroduceTest extends AppTest {
	/**
	 * The URL the course page's payment link points at. Tests feed it straight to the page's
	 * WebViewClient.
	 */
	private static final String PAYMENT = "chinatanproduct://purchase?app_action=logincheck&courseId=101";

	/** Robolectric's WebView keeps no posted page: this one keeps its address and body. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// The body is kept as text, then the page loads as a plain loadUrl so the shadow still
			// records it as the last loaded URL.
			posted = new String(postData);
			loadUrl(url);
		}
	}

	/** Home, and the course page its course tab opens for course 101. */
	private static Intent course(ActivityHome home) {
		// The course title's text view is not the clickable part; the loop climbs its parents up
		// to the row container and taps that.
		View row = HomeTest.text(home, "기초 발음 완성");
		while (row.getId() != R.id.rl_container) {
			row = (View) row.getParent();
		}
		row.performClick();
		return started(ActivityCourseIntroduce.class);
	}

	private static PostingWebView page(Activity introduce) {
		PostingWebView page = Shadow.extract(introduce.findViewById(R.id.web_page));
		// The course page counts as loaded only once the last loaded URL is the course page for id
		// 101 with an agent parameter.
		waitFor("the course page", () -> page.getLastLoadedUrl() != null && page.getLastLoadedUrl().contains("/page/course?courseId=101&agent="));
		return page;
	}

	/** The user taps the page's payment link. */
	private static Intent pay(Activity introduce) {
		WebView web = introduce.findViewById(R.id.web_page);
		// Calls the WebViewClient's shouldOverrideUrlLoading as a tap on the link would; whatever
		// the screen starts in response is returned.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAYMENT);
		return nextStarted();
	}

	@Test
	public void aSignedInPaymentEndsOnMyStudy() {
		signIn("brametro01");
		ActivityHome home = HomeTest.home(new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class));
		Intent course = course(home);
		ActivityCourseIntroduce introduce = Robolectric.buildActivity(ActivityCourseIntroduce.class, course).setup().get();
		// Signed in, the page is posted with a body of exactly "token=" plus the stored user
		// token.
		assertEquals("token=" + ServiceManager.getUserToken(introduce), page(introduce).posted);

		Intent store = pay(introduce);
		assertEquals(PAYMENT, store.getDataString());
		// A successful purchase result finishes the introduction screen. Its result is then handed
		// to home with the original request intent, which switches home to the My Study tab.
		shadowOf(introduce).receiveResult(store, Activity.RESULT_OK, null);
		assertTrue(introduce.isFinishing());
		shadowOf(home).receiveResult(course, shadowOf(introduce).getResultCode(), shadowOf(introduce).getResultIntent());
		assertEquals("tab_mystudy", home.mTabHost.getCurrentTabTag());
	}

	@Test
	public void aSignedOutPaymentAsksForSignInThenPostsThePageAgain() {
		ActivityHome home = HomeTest.home(new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class));
		ActivityCourseIntroduce introduce = Robolectric.buildActivity(ActivityCourseIntroduce.class, course(home)).setup().get();
		// Signed out, the page is loaded without a post, so nothing is recorded.
		assertNull(page(introduce).posted);

		Intent signIn = pay(introduce);
		assertTrue(opens(signIn, ActivitySignin.class));
		assertEquals("PAYMENT", signIn.getStringExtra("signupType"));
		signIn("brametro01");
		((WebView) introduce.findViewById(R.id.web_page)).loadUrl("about:blank");
		// The blank page loaded just before clears the last loaded URL, so page() waits for the
		// load that follows sign-in instead of matching the first one.
		shadowOf(introduce).receiveResult(signIn, Activity.RESULT_OK, null);
		assertEquals("token=" + ServiceManager.getUserToken(introduce), page(introduce).posted);
	}
}
