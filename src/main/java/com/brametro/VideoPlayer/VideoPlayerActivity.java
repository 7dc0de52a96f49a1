/*
 * Plays the video at the intent's "URL" extra with a MediaPlayer drawn on a SurfaceView, and can
 * show subtitles parsed from the file at the "SRT" extra. onCreate starts asynchronous
 * preparation, surfaceCreated attaches the display, and onPrepared anchors the controller, starts
 * playback, fits the surface to the video's aspect ratio and starts the subtitle loop. The
 * activity is itself the controller's MediaPlayerControl, forwarding calls to the player when it
 * is non-null. updateSubtitle polls the playback position every 100 ms on the main-thread Handler
 * until its callbacks are removed in selectedSubtitle or onDestroy.
 */
package com.brametro.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametro.Manager.GoogleTracker;
import com.brametro.R;
import com.brametro.Utils.STRParser;
import com.brametro.Utils.STRParser.SRT_TYPE;
import com.brametro.Utils.STRParser.SubtitleObj;
import com.brametro.Utils.ScreenUtil;
import com.brametro.VideoPlayer.VideoControllerView.SUBTITLE_TYPE;

import java.io.IOException;
import java.util.ArrayList;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, OnPreparedListener, VideoControllerView.MediaPlayerControl, OnBufferingUpdateListener,
		OnCompletionListener,OnInfoListener {
	private final String TAG = VideoPlayerActivity.class.getSimpleName();
	
	private MediaPlayer player;
	private VideoControllerView controller;
	private SurfaceView videoSurface;
	
	private TextView mTvSubtitle;
	/**
	 * Created during activity construction, so it posts to the main looper, the same thread as the
	 * player callbacks and UI updates.
	 */
	private Handler subtitleHandler = new Handler();
	/**
	 * The binary search in updateSubtitle needs cues sorted by start time and not overlapping; a
	 * null parse result leaves this field null.
	 */
	private ArrayList<SubtitleObj> arrSubtitles = new ArrayList<SubtitleObj>();
	/**
	 * True only when an SRT path was given and parsing returned a list; it decides what the
	 * controller is built with and whether onPrepared starts the subtitle loop.
	 */
	private boolean hasSubtitle = false;
	private SUBTITLE_TYPE mSubtitleType = SUBTITLE_TYPE.CN_KR; 
	
	private String mVideoURL;
	private String mSRTFileName;
	private String mSRTPath;
	
	private ImageButton mBtnPlay;
	
	GoogleTracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		Log.i(TAG, "onCreate()");	
		
		tracker = GoogleTracker.getInstance(this);		
		
		Intent intent = getIntent();
		mVideoURL = intent.getStringExtra("URL");
		mSRTPath = intent.getStringExtra("SRT");
		
		mTvSubtitle = (TextView)findViewById(R.id.tvSubtitleView);
		mBtnPlay = (ImageButton)findViewById(R.id.btn_center_play);
		// Resumes through the controller, hides the controls and then hides itself; onPause shows
		// it again so playback resumes only on a tap.
		mBtnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.doResume();
				controller.hide();
				
				mBtnPlay.setVisibility(View.GONE);
			}
		});
		
		if(mSRTPath != null && !mSRTPath.equals("")){			 
			// Parsing must finish before the controller is built below, because the controller
			// receives hasSubtitle in its constructor.
			if((arrSubtitles = STRParser.parseSRT(mSRTPath , SRT_TYPE.SRT_VOD_CAPTION)) != null)
				hasSubtitle = true;		
		}
		
		videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
		videoSurface.getHolder().addCallback(this);
		
		player = new MediaPlayer();
		controller = new VideoControllerView(this, hasSubtitle);

		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(this, Uri.parse(mVideoURL));
			player.setOnPreparedListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnInfoListener(this);
			// Returns at once and onPrepared follows later; if any call above throws, the
			// exception is only printed and onPrepared never runs.
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
	}

		
	@Override
	protected void onResume() {
		super.onResume();
		
		tracker.setScreenName(getClass().getSimpleName());		
		ScreenUtil.addKeepScreenOn(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		controller.doPause();
		controller.show(0);
		
		mBtnPlay.setVisibility(View.VISIBLE);
		
		ScreenUtil.clearKeepScreenOn(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(player != null){
			// stop() throws IllegalStateException while preparing or after the source failed;
			// release() takes any state.
			if(player.isPlaying())
				player.stop();
			player.release();
			// Once the player is null, the MediaPlayerControl getters return 0 or false; both
			// steps run in one main-thread call, so no queued updateSubtitle runs between them.
			player = null;
		}
		
		if(subtitleHandler != null){
			subtitleHandler.removeCallbacks(updateSubtitle);
			subtitleHandler = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change locks the screen to landscape, either way round, following the
		// sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each finger lift toggles the controller; returning false leaves the event unconsumed.
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(controller.isShowing()){
				controller.hide();
			}
			else{
				controller.show();
			}
		}
		return false;
	}
	
	/**
	 * Worked example: surface 1920x1080, video 640x480 gives wratio 3 and hratio 2.25, so the
	 * width shrinks to 1.333*1080 = 1440 and the height stays 1080; a 1280x720 video gives equal
	 * ratios and keeps 1920x1080.
	 */
	public void setVideoSurfaceSize(){

		int sw = videoSurface.getWidth();
		int sh = videoSurface.getHeight();

		float vw = (float)player.getVideoWidth();
		float vh = (float)player.getVideoHeight();
		float vratio = vw/vh;
		
		int nw = sw ;
		int nh = sh ;

		float wratio = sw/vw;
		float hratio = sh/vh;
		
		// Fit the video inside the surface while keeping its aspect ratio
		if(wratio > hratio){
			nw = (int) (vratio*sh);
		}else{
			nh = (int) (sw/vratio);
		}
		
		videoSurface.getHolder().setFixedSize(nw, nh);
		// The fixed size only sizes the buffer, which a full-size view stretches: the view itself
		// takes the fitted size, centered in its container (whole while no video size is known).
		if(nw > 0 && nh > 0){
			LayoutParams surfaceParams = videoSurface.getLayoutParams();
			surfaceParams.width = nw;
			surfaceParams.height = nh;
			videoSurface.setLayoutParams(surfaceParams);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The margins pin the subtitle to the fitted video's bottom and side edges; in the
		// 1440x1080 example they are 240 px left and right and 0 px at the bottom.
		params.bottomMargin = (sh-nh)/2;
		params.leftMargin = (sw-nw)/2;
		params.rightMargin = (sw-nw)/2;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		mTvSubtitle.setLayoutParams(params);
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged()");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated()");
		// The player can draw only once a surface exists, and this may run before or after
		// onPrepared.
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed()");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG, "onPrepared()");
		
		// The controller is anchored only after preparation, so the duration and position it reads
		// are valid.
		controller.setMediaPlayerController(this);
		controller.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer), R.layout.media_controller);
		player.start();
		setVideoSurfaceSize();
		
		if(hasSubtitle)
		subtitleHandler.post(updateSubtitle);
		
		subtitleEnable(hasSubtitle);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(controller != null)
			controller.setMediaBufferPecentage(percent);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onInfo what: " + what + ", extra: " + extra);

		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG, "onCompletion");
		
	}
	
	@Override
	public int getCurrentPosition() {
		if(player  != null )
			return player.getCurrentPosition();
		else
			return 0;
	}

	@Override
	public int getDuration() {
		if(player != null )
			return player.getDuration();
		else
			return 0;
	}

	@Override
	public boolean isPlaying() {
		if(player != null )
			return player.isPlaying();
		else
			return false;
		
	}

	@Override
	public void pause() {
		if(player != null)
			player.pause();
	}

	@Override
	public void seekTo(int pos) {
		if(player != null)
			player.seekTo(pos);
	}

	@Override
	public void start() {
		if(player != null )
			player.start();
	}

	@Override
	public void toggleFullScreen() {
		
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Buffer progress is pushed to the controller from onBufferingUpdate instead of being read
	 * through this method.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public void onShowControll() {

	}

	@Override
	public void onHideControll() {

	}

	@Override
	public void onPlayLoop(View v) {

	}

	@Override
	public void onPlayLoopAll(View v) {

	}
	
	@Override
	public void selectedSubtitle(SUBTITLE_TYPE type) {
		
		mSubtitleType = type;
		
		// HIDE stops the polling loop and hides the text; any other type posts the loop so the new
		// language shows at the next cue check.
		if(type == SUBTITLE_TYPE.HIDE){
			subtitleHandler.removeCallbacks(updateSubtitle);
			hideSubtitle();
		}else
			subtitleHandler.post(updateSubtitle);
		
	}
	
	@Override
	public void selectedRate(float rate) {
		
	}

	@Override
	public void toggleScript(View v) {
		
	}	
	
	// Binary-searches the subtitle for the current position and re-runs every 100 ms
	private Runnable updateSubtitle = new Runnable(){
		public void run(){
			
			long position = player.getCurrentPosition();
			
			if(arrSubtitles != null && arrSubtitles.size() > 0){
				// Hiding first means that a position falling between cues leaves nothing on
				// screen.
				hideSubtitle();
				
				// high starts at size rather than size - 1, so search can reach size; the check
				// below stops there. With 3 cues and a position past the last one, search goes 1,
				// 2, then 3 and breaks.
				int high = arrSubtitles.size();
				int low = 0;
				int search;
				
				while(low <= high){
					search = (high+low)/2;
					if(search >= arrSubtitles.size())
						break;
					
					SubtitleObj obj = arrSubtitles.get(search);
					
					long start = obj.startTime;
					long end = obj.endTime;
					
					if(position >= start && position <= end){
						showSubTitle(obj);
						break;
					}else if(position > end)
						low = search + 1;
					else if(position < start)
						high = search - 1;			
				}
			}			
			
			// Reschedules itself whether or not a cue matched, so the loop runs until its
			// callbacks are removed.
			subtitleHandler.postDelayed(this, 100);
		}
	};
	
	void showSubTitle(SubtitleObj obj){

		// A type other than CN, KR or CN_KR leaves the text empty, yet the view is still made
		// visible.
		String subText = "" ;

		if(mSubtitleType == SUBTITLE_TYPE.CN)
			subText = obj.subtitleCN;
		else if(mSubtitleType == SUBTITLE_TYPE.KR)
			subText = obj.subtitleKR;
		else if(mSubtitleType == SUBTITLE_TYPE.CN_KR)
			subText = obj.subtitleCN+"\n"+obj.subtitleKR;
		
		mTvSubtitle.setVisibility(View.VISIBLE);
		mTvSubtitle.setText(subText);
	}
	
	
	void hideSubtitle(){
		mTvSubtitle.setVisibility(View.INVISIBLE);
	}
	
	void subtitleEnable(boolean enable){
		if(enable){
			mTvSubtitle.setVisibility(View.VISIBLE);
		}else{
			// GONE, unlike the INVISIBLE used by hideSubtitle, removes the view from the layout
			// when there are no subtitles.
			mTvSubtitle.setVisibility(View.GONE);
		}
	}


	@Override
	public void changedSubtitleSize(int size) {
		
		// scaledDensity turns the sp step into pixels, which are added to the base dimension; with
		// density 2 and size 4, 8 px is added, so a 36 px base becomes 44 px.
		float density = getResources().getDisplayMetrics().scaledDensity;
		
		float scaledSize = (density*size);
		float origSize =  getResources().getDimensionPixelSize(R.dimen.subtitle_text_size); 		
		
		mTvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, origSize+scaledSize);
	}
}
