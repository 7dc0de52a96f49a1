// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker, for local runs under
// Robolectric.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes the values set on it and the hits sent; keeps nothing and sends nothing anywhere.
 */
public class Tracker {

	Tracker(String trackingId) {
	}

	public void set(String key, String value) {
	}

	public void setClientId(String clientId) {
		set("&cid", clientId);
	}

	public void setAppName(String appName) {
		set("&an", appName);
	}

	public void setAppVersion(String appVersion) {
		set("&av", appVersion);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> params) {
	}
}
