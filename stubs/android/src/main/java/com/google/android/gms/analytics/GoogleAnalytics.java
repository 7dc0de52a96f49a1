// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), for local runs
// under Robolectric.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes Trackers that keep nothing (see Tracker) and takes the opt-out flag; sends nothing anywhere.
 * One instance per application, as getInstance in the SDK.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Context application;

	private GoogleAnalytics(Context application) {
		this.application = application;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.application != application) {
			instance = new GoogleAnalytics(application);
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void setAppOptOut(boolean optOut) {
	}
}
