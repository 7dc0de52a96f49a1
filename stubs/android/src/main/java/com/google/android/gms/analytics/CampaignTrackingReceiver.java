// Stand-in for Google Analytics' com.google.android.gms.analytics.CampaignTrackingReceiver, for
// local runs under Robolectric.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The SDK hands the install referrer to its analytics service here; there is none, so the
 * referrer is only logged.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("CampaignTrackingReceiver", "referrer: " + intent.getStringExtra("referrer"));
	}
}
