// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService, for
// local runs under Robolectric.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers a push as the SDK's service does when started with it: the start intent's "from" extra
 * and its other string extras (the data) become a RemoteMessage handed to onMessageReceived, here
 * on the thread that starts the service.
 */
public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			Map<String, String> data = new HashMap<String, String>();
			for (String key : extras.keySet()) {
				if (!key.equals("from") && extras.get(key) instanceof String) {
					data.put(key, extras.getString(key));
				}
			}
			onMessageReceived(new RemoteMessage(extras.getString("from"), data));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
