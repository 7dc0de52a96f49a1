package com.brametro.Activities;

import android.os.Bundle;

/**
 * Opened by the notification of AudioPlayerService while news or commute audio plays. Starting
 * it brings the app's task to the front, and it closes at once, which uncovers the player screen
 * that started the service as it was, still playing.
 */
public class ActivityPendingBlank extends CActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
