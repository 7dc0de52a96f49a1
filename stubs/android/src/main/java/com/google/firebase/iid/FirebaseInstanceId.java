// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), for local runs
// under Robolectric.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install a push token: made once, kept in the application's SharedPreferences, the same
 * on every later call. getInstance() takes no context, as in the SDK (which gets the application
 * from its init provider); here the application is the process's current one.
 */
public class FirebaseInstanceId {
	private static final String PREFS = "com.google.firebase.iid";
	private static final String KEY_TOKEN = "token";

	private final Context application;

	private FirebaseInstanceId(Context application) {
		this.application = application;
	}

	public static FirebaseInstanceId getInstance() {
		return new FirebaseInstanceId(ActivityThread.currentApplication());
	}

	public synchronized String getToken() {
		SharedPreferences preferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = preferences.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
