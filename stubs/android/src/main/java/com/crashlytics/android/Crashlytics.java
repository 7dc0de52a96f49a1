// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), for local runs under Robolectric.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The crash-reporting kit given to Fabric.with. Exceptions the app reports are logged and kept
 * where a test can read them; nothing is sent anywhere.
 */
public class Crashlytics {
	private static final List<Throwable> loggedExceptions = new ArrayList<Throwable>();

	public static synchronized void logException(Throwable throwable) {
		Log.w("Crashlytics", "logException", throwable);
		loggedExceptions.add(throwable);
	}

	public static synchronized List<Throwable> getLoggedExceptions() {
		return new ArrayList<Throwable>(loggedExceptions);
	}
}
