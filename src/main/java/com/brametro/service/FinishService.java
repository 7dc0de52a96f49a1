/*
 * Unbound service that reacts when the user removes the app's task. It marks the introduction as
 * shown through TutorialManager, then stops itself.
 */
package com.brametro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brametro.Manager.TutorialManager;

/**
 * Remove service
 */
public class FinishService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        TutorialManager.setShowdIntroduce(getApplicationContext());
        stopSelf(); // stop service
    }
}
