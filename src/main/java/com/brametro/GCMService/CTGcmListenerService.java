package com.brametro.GCMService;

import android.os.Bundle;

import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.PushManager;
import com.brametro.Utils.DeviceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages and posts each one to the notification center and as a popup.
 */
public class CTGcmListenerService extends FirebaseMessagingService {

    static int notiId;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // When the alarm setting is off, messages are ignored entirely. The setting defaults to
        // on.
        if( GCM.getAlarmInfo( this ) ) {
            notiId = PushManager.getNotiId();

            PushManager.notifyToNotificationCenter( CTGcmListenerService.this.getApplicationContext(), message, notiId );

            // The popup over any screen (and the lock screen) cancels this notification by notiId;
            // while it is open, the foreground refresh waits for it (CApplication.getBasicInfo).
            // Only a message with data opens it.
            if (message.getData().size() > 0) {
                PushManager.setIsPopup( this, true );
                PushManager.increasePopupCount( this );
            }
            PushManager.notifyToPushPopup( getApplicationContext(), message, notiId );

            // A "push" analytics event with the message title is logged, except in debug mode.
            if (!DeviceUtil.isDebugMode()) {
                String title = message.getData().get("title");

                Bundle bundle = new Bundle();
                bundle.putString("title", title);

                FirebaseAnalytics firebaseAnalytics = FirebaseTracker.getInstance( this );
                firebaseAnalytics.logEvent("push", bundle);
            }
        }
    }

}
