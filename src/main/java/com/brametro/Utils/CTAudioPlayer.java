/*
 * Wraps one android MediaPlayer for streaming audio, forwarding the prepared and completion events
 * to optional listeners. playerLoad creates a new player and prepares it asynchronously;
 * onPrepared then applies any pending seek and starts playback by itself. A seek requested while
 * not playing is stored in seekTimeCliked and used at the next onPrepared. When playback
 * completes, the player is stopped and released, and the getters then return 0 or false until the
 * next load.
 */
package com.brametro.Utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class CTAudioPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
	private final static String TAG = CTAudioPlayer.class.getSimpleName();
	
	private MediaPlayer player = null;
	private OnCTPreparedListener onCTPreparedListener;
	private OnCTCompletionListener onCTCompletionListener;
	/**
	 * Public flags set by playerLoad, playStart and playStop; callers read them to tell loading
	 * apart from playing.
	 */
	public boolean isPreparing=false;
	public boolean isStarted=false;
	/**
	 * Pending seek position in milliseconds; -1 means none.
	 */
	private int seekTimeCliked=-1;

	public CTAudioPlayer() {
		playerInit();
	}

	private void playerInit() {
		player = new MediaPlayer(); 
		player.setAudioStreamType(AudioManager.STREAM_MUSIC); 
		player.setOnPreparedListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnInfoListener(this);
	}
	
	public void setOnPrepareListener(OnCTPreparedListener onCTPreparedListener) {
		this.onCTPreparedListener = onCTPreparedListener;
	}
	
	public void setOnCompletionListner(OnCTCompletionListener onCTCompletionListener) {
		this.onCTCompletionListener = onCTCompletionListener;
	}
	
	public void setLooping(boolean loop) {
		player.setLooping(loop);
	}
	
	public void playerLoad(String audioPath){
		if(audioPath != null)
		{
			try
			{
				// A fresh player is built on every load, so looping set on the previous player
				// does not carry over and must be set again after this call.
				playerInit();
				player.setDataSource(audioPath);
				player.prepareAsync();
				// Set only when prepareAsync was reached; if any of the caught exceptions occurs,
				// it keeps its previous value.
				isPreparing=true;
			}  
			catch (IllegalArgumentException e)  
			{
				e.printStackTrace();
			} 
			catch (SecurityException e)  
			{
				e.printStackTrace();
			} 
			catch (IllegalStateException e)  
			{
				e.printStackTrace();
			}  
			catch (IOException e)  
			{
				e.printStackTrace();
			}	
		}
	}
	public void playStart(){
		if(player != null){
			player.start();
			isPreparing=false;
			isStarted=true;
		}
		
	}
	
	public void playPause(){
		if(player != null){
			player.pause();
		}
		
	}
	
	public void playStop(){
		if(player != null)
		{
			isPreparing = false;
			isStarted=false;
			player.stop();                      
			player.release();

			// Setting player to null turns the other methods into no-ops until playerLoad creates
			// a new one.
			player = null;
		}
		
	}
	
	public void moveToSeek(int seekTime) {
		if (player == null)
			return;
		
		seekTimeCliked = seekTime;
		// When not playing, the position stays pending and is applied by onPrepared after the next
		// load.
		if (player.isPlaying())
			player.seekTo(seekTimeCliked);
	}
	
	/**
	 * Records a seek to apply at the next onPrepared without touching the current player.
	 */
	public void preparToSeek(int seekTime) {
		seekTimeCliked = seekTime;
	}
	
	/**
	 * Returns the pending position once and resets it to -1, so it is applied only a single time.
	 */
	public int seekToMove(){
		int time=seekTimeCliked;
		seekTimeCliked=-1;
		return time;
	}
	
	public int getCurrentPosition() {
		if (player != null)
			return player.getCurrentPosition();
		
		return 0;
	}
	
	public int getDuration() {
		if (player != null)
			return player.getDuration();
		
		return 0;
	}
	
	public boolean isPlaying() {
		if (player != null)
			return player.isPlaying();
		
		return false;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.i(TAG, "MediaPlayer onBufferingUpdate");
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "MediaPlayer onInfo");
		// Returning false tells MediaPlayer the info event was not handled here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.i(TAG, "MediaPlayer onPrepared");
		// seekToMove() clears the pending position, so keep the returned one
		int seekTime = seekToMove();
		if(seekTime!=-1)
			player.seekTo(seekTime);
		// Playback starts automatically once prepared; the listener is notified after start.
		playStart();
		if (onCTPreparedListener != null)
			onCTPreparedListener.onCTPrepared(mediaplayer);
	
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG, "MediaPlayer onCompletion");
		// The player is released before the listener runs, so the listener sees isPlaying false
		// and a duration of 0.
		playStop();
		if (onCTCompletionListener != null)
			onCTCompletionListener.onCTCompletion(mp);
	}
	
	
	public interface OnCTPreparedListener {
		void onCTPrepared(MediaPlayer mediaPlayer);
	}

	public interface OnCTCompletionListener {
		void onCTCompletion(MediaPlayer mediaPlayer);
	}
}
