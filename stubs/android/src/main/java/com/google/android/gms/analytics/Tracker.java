// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker, for local runs under
// Robolectric.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the values set on it and, for each send, the hit (those values plus the hit's own, in the
 * SDK's "&xx" keys) in a list a test can read; sends nothing anywhere.
 */
public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		values.put("&tid", trackingId);
	}

	public synchronized void set(String key, String value) {
		values.put(key, value);
	}

	public synchronized String get(String key) {
		return values.get(key);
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

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(values);
		hit.putAll(params);
		sentHits.add(hit);
	}

	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(sentHits);
	}
}
