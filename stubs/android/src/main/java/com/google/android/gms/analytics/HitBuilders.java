// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders, for local runs under
// Robolectric.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hits as maps in the SDK's "&xx" keys, for Tracker.send.
 */
public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder> {
		final Map<String, String> map = new HashMap<String, String>();

		/** Takes the utm_* parameters (and gclid) of a URL or a bare query string as campaign values. */
		@SuppressWarnings("unchecked")
		public T setCampaignParamsFromUrl(String utmParams) {
			Uri uri = Uri.parse(utmParams.contains("?") ? utmParams : "?" + utmParams);
			String[][] keys = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
					{"utm_term", "&ck"}, {"utm_content", "&cc"}, {"gclid", "&gclid"}};
			for (String[] key : keys) {
				String value = uri.getQueryParameter(key[0]);
				if (value != null) {
					map.put(key[1], value);
				}
			}
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			map.put("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			map.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			map.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			map.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			map.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			map.put("&ev", Long.toString(value));
			return this;
		}
	}
}
