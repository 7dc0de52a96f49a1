/*
 * Bound service that owns one libVLC MediaPlayer for audio playback. Clients bind, fetch the
 * instance through AudioPlayerBinder.getService, and call playerInit with a LibVLC before
 * setMedia, play and the other player calls. release ends the player. When started with an intent
 * on API 26 or later, it runs in the foreground with a notification chosen by the "class_name"
 * extra, which opens ActivityPendingBlank.
 */
package com.brametro.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.brametro.Activities.ActivityPendingBlank;
import com.brametro.R;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class AudioPlayerService extends Service {
    /**
     * One binder is handed to every client, and each one resolves to this same service instance.
     */
    private final IBinder binder = new AudioPlayerBinder();
    private MediaPlayer player = null;
    /**
     * NEWS and COMMUTEMODE are compared with the "class_name" extra to choose the notification
     * text.
     */
    final String NEWS = "ActivityNewsDetail";
    final String COMMUTEMODE = "ActivityCommuteDetail";

    String contentText;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent contentIntent, int flags, int startId) {
        // Below API 26 the service is not promoted to foreground and no notification is shown,
        // nor when the system restarts it without an intent (its player went with its process).
        if(contentIntent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String className = contentIntent.getStringExtra("class_name");
            // A switch on a null String throws NullPointerException, so a missing extra is mapped
            // to "" and lands in the default case.
            switch (className == null ? "" : className) {
                case NEWS:
                    contentText = getString(R.string.news_foreground_service_noti_guide);
                    break;

                case COMMUTEMODE:
                    contentText = getString(R.string.commutemode_foreground_service_noti_guide);
                    break;

                default:
                    contentText = getString(R.string.default_foreground_service_noti_guide);
                    break;
            }

            // The incoming intent is reused, so its extras travel into the activity the
            // notification opens.
            contentIntent.setClass(this, ActivityPendingBlank.class);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, contentIntent, PendingIntent.FLAG_ONE_SHOT);

            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "default_channel_id");
            builder.setSmallIcon(R.drawable.noti);
            builder.setContentText(contentText);
            builder.setContentIntent(pendingIntent);

            // Every start uses notification id 1, so later starts update the same foreground
            // notification.
            startForeground(1, builder.build());
        }
        return super.onStartCommand(contentIntent, flags, startId);
    }

    public class AudioPlayerBinder extends Binder{
        public AudioPlayerService getService(){
            return AudioPlayerService.this;
        }
    }

    public AudioPlayerService(){

    }

    /**
     * Returns false instead of throwing when playerInit has not run yet or release has cleared the
     * player.
     */
    public boolean isPlaying() {
        return player!=null && player.isPlaying();
    }

    /**
     * Precondition: the player must exist. Unlike isPlaying, this method does not check for null.
     */
    public boolean isReleased(){
        return player.isReleased();
    }

    public void setTime(int nTime){
        player.setTime(nTime);
    }

    /**
     * Returns libVLC's position in milliseconds, or 0 when there is no player.
     */
    public long getTime(){
        if(player!=null)
            return player.getTime();
        else
            return 0;
    }

    public void setRate(float rate){
        player.setRate(rate);
    }

    public long getLength(){
        if(player!=null)
            return player.getLength();
        else
            return 0;
    }

    public void setMedia(Media media) {
         player.setMedia(media);
    }

    public void play(){
         player.play();
    }

    public void pause(){
        player.pause();
    }

    public void stop(){
        if(player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * The existing native player is released before being replaced. Media and the event listener
     * set on the old player must be set again on the new one.
     */
    public void playerInit(LibVLC mLibVLC){
        if(player != null)
            player.release();
        player = new MediaPlayer(mLibVLC);
    }

    /**
     * Stops playback first if needed, then releases. Setting player to null makes isPlaying,
     * getTime and getLength fall back to false and 0. A second release without a new playerInit
     * needs the player to exist.
     */
    public void release(){
        if(player.isPlaying() ){
            player.stop();
        }
        player.release();
        player = null;
    }

    /**
     * The listener attaches only to the current player, so it must be set again after each
     * playerInit.
     */
    public void setEventListener(MediaPlayer.EventListener mEventListener){
        player.setEventListener(mEventListener);
    }
}
