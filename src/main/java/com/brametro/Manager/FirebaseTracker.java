/*
 * Returns the FirebaseAnalytics instance for the context. Analytics collection is turned off when
 * DeviceUtil reports debug mode and on otherwise. Each call fetches the instance again, overwrites
 * the static field and reapplies the collection setting.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Utils.DeviceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    private static FirebaseAnalytics mFirebaseAnalytics;

    public synchronized static FirebaseAnalytics getInstance(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        if(DeviceUtil.isDebugMode()) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        } else {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
		return mFirebaseAnalytics;
	}
}
