// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), for local runs
// under Robolectric.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the events the app logs where a test can read them, and sends nothing anywhere. One
 * instance per application, as getInstance in the SDK.
 */
public final class FirebaseAnalytics {

	public static class Param {
		public static final String SOURCE = "source";
		public static final String MEDIUM = "medium";
		public static final String CAMPAIGN = "campaign";
		public static final String TERM = "term";
		public static final String CONTENT = "content";
	}

	/** One logEvent call. */
	public static final class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	private static FirebaseAnalytics instance;

	private final Context application;
	private final List<LoggedEvent> events = new ArrayList<LoggedEvent>();

	private FirebaseAnalytics(Context application) {
		this.application = application;
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.application != application) {
			instance = new FirebaseAnalytics(application);
		}
		return instance;
	}

	public synchronized void logEvent(String name, Bundle params) {
		events.add(new LoggedEvent(name, params));
	}

	public void setUserProperty(String name, String value) {
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
	}

	public synchronized List<LoggedEvent> getLoggedEvents() {
		return new ArrayList<LoggedEvent>(events);
	}
}
