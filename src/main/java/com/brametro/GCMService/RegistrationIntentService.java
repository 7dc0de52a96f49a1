/*
 * Fetches the Firebase instance token in a background IntentService, saves it through GCM and
 * sends it to the server with APIModule. Local broadcasts mark the start of the work and its
 * completion, and the completion broadcast carries the token.
 */
package com.brametro.GCMService;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brametro.Network.APIModule;
import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed because GCM starts this service with startForegroundService on Android O and
            // later.
            startForeground(1, new Notification.Builder(this, "default_channel_id").build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent");

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_GENERATING));

        String token = FirebaseInstanceId.getInstance().getToken();
        // Locking on the constant TAG makes the save and the server registration run one thread at
        // a time within the process.
        synchronized (TAG) {

            GCM.setPushTokenInfo(RegistrationIntentService.this, token);
            new APIModule().registPushToken(getApplicationContext(), token, null, null);
            // 서버 등록
        }
        

        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);



    }
}
