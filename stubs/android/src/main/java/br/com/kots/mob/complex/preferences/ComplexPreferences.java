// Stand-in for the ComplexPreferences library (br.com.kots.mob.complex.preferences), for local runs
// under Robolectric.
package br.com.kots.mob.complex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Objects kept as JSON (Gson) strings in the named SharedPreferences. putObject stages the value;
 * commit writes it.
 */
public class ComplexPreferences {
	private static final Gson GSON = new Gson();
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	private ComplexPreferences(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
		editor = preferences.edit();
	}

	public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
		return new ComplexPreferences(context, name, mode);
	}

	public void putObject(String key, Object object) {
		editor.putString(key, GSON.toJson(object));
	}

	public boolean commit() {
		return editor.commit();
	}

	/** The stored object read back as the class asked for, or null when none is stored. */
	public <T> T getObject(String key, Class<T> type) {
		String json = preferences.getString(key, null);
		return json == null ? null : GSON.fromJson(json, type);
	}
}
