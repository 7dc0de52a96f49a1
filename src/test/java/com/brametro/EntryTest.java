/*
 * Robolectric tests for how the app is entered from outside. An install referrer broadcast is
 * stored as campaign data and logged to Firebase Analytics, and a deferred app link's referrer,
 * posted to the launcher's handler, replaces it. A camp link opens its web page, and the Facebook
 * install entry starts the launcher. The referrer helper sends the broadcast to the install
 * receiver and waits until campaign data is stored. Later assertions read that data back through
 * CampaignManager.
 */
package com.brametro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brametro.Activities.ActivityCamp;
import com.brametro.Activities.ActivityForFbInstall;
import com.brametro.Activities.ActivityLauncher;
import com.brametro.Manager.CampaignManager;
import com.brametro.Manager.FirebaseTracker;
import com.brametro.Response.ResCampaign;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Install referrer and campaigns, and the entry points other apps and links use. */
public class EntryTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void installReferrerIsKeptOnceAndLogged() {
		// Referrers arrive URL-encoded: %3D stands for = and %26 for &. Only the first referrer is
		// kept, so the second one, with source "other", must not replace "blog".
		referrer("utm_source%3Dblog%26utm_medium%3Dpost%26utm_campaign%3Dspring");
		referrer("utm_source%3Dother");

		ResCampaign campaign = CampaignManager.getCampaignDataObject(context);
		assertEquals("blog", campaign.utmSource);
		assertEquals("post", campaign.utmMedium);
		assertEquals("spring", campaign.utmCampaign);
		// The first logged event must be campaign_details, carrying the stored source.
		FirebaseAnalytics.LoggedEvent logged = FirebaseTracker.getInstance(context).getLoggedEvents().get(0);
		assertEquals("campaign_details", logged.name);
		assertEquals("blog", logged.params.getString("source"));
	}

	@Test
	public void deferredAppLinkReferrerReplacesTheStoredCampaign() {
		referrer("utm_source%3Dblog");
		// The launcher is only created, not fully set up, so that its handler can be driven by
		// hand.
		ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).create().get();

		// What the Facebook SDK hands over when a deferred app link carries a referrer.
		launcher.getMHandler().obtainMessage(0, "utm_source%3Dfacebook%26utm_campaign%3Dad").sendToTarget();
		// The wait ends only when the stored source has changed to facebook. The check for null
		// avoids failing while nothing is stored yet.
		waitFor("the campaign", () -> CampaignManager.getCampaignDataObject(context) != null
				&& "facebook".equals(CampaignManager.getCampaignDataObject(context).utmSource));
		assertEquals("ad", CampaignManager.getCampaignDataObject(context).utmCampaign);
	}

	@Test
	public void campLinkOpensItsWebPageWithoutTheCampApp() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("brametro://camp?link=https%3A%2F%2Fcamp.example%2Fspring"));
		Robolectric.buildActivity(ActivityCamp.class, link).setup();

		// The camp link's URL-encoded link parameter is decoded and opened as a web page; no other
		// app is targeted.
		assertEquals("https://camp.example/spring", started(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getDataString());
	}

	@Test
	public void facebookInstallEntryStartsTheLauncher() {
		Robolectric.buildActivity(ActivityForFbInstall.class).setup();

		assertNotNull(started(ActivityLauncher.class));
	}

	private void referrer(String referrer) {
		// The broadcast names the receiver's component explicitly, so it reaches the install
		// receiver directly.
		Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER");
		broadcast.setComponent(new ComponentName(context, "com.brametro.service.InstallReceiver"));
		broadcast.putExtra("referrer", referrer);
		context.sendBroadcast(broadcast);
		// Waits until campaign data has been stored. The stored data stays as the first referrer
		// left it, so this also returns at once on a second call.
		waitFor("the referrer", () -> CampaignManager.getCampaignData(context) != null);
	}
}
