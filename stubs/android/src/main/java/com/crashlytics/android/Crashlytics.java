// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), for local runs under Robolectric.
package com.crashlytics.android;

import android.util.Log;

/**
 * The crash-reporting kit given to Fabric.with. Exceptions the app reports are logged; nothing is
 * sent anywhere.
 */
public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.w("Crashlytics", "logException", throwable);
	}
}
