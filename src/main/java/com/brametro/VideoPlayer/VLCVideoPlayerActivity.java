/*
 * Plays the video URL passed in the launching intent through LibVLC in a full-screen,
 * screenshot-blocked window, with optional SRT captions and horizontal-swipe seeking. onCreate
 * parses the captions, builds the controller and registers a headset receiver. It then starts
 * playback, or lets a LastProgressManager dialog choose between restarting and resuming.
 * createPlayer releases any previous LibVLC instance before building a new one, and the
 * PlayerListener seeks to the saved time once the length is known while isContinue is set. A
 * Handler polls every 100 ms to binary-search the caption list; onPause saves the position and
 * onDestroy stops polling and releases everything.
 */
package com.brametro.VideoPlayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.GoogleTracker;
import com.brametro.Manager.LastProgressManager;
import com.brametro.R;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.STRParser;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Serves as the MediaPlayerControl that VideoControllerView calls back into; the SurfaceHolder
 * callbacks are left empty.
 */
public class VLCVideoPlayerActivity extends Activity implements
		SurfaceHolder.Callback, VideoControllerView.MediaPlayerControl {
	private SurfaceView mSurface;
	private SurfaceHolder holder;
	private LibVLC libvlc;
	private MediaPlayer player = null;
	private VideoControllerView controller;
	private String vedioUrl; // video url
	private Context context;

	private FirebaseAnalytics mFirebaseAnalytics;
	GoogleTracker tracker;

	private RelativeLayout surfaceContainer;
	private TextView mTvSubtitle, mTvJump;
	private RelativeLayout.LayoutParams subtitleParams;
	private ImageButton mBtnPlay;

	/**
	 * Built when the activity is constructed, so updateSubtitle runs on the main thread and can
	 * touch mTvSubtitle directly.
	 */
	private Handler subtitleHandler = new Handler();
	/**
	 * Replaced by the parser's result in parseSRT and may become null, which updateSubtitle checks
	 * before searching.
	 */
	private ArrayList<STRParser.SubtitleObj> arrSubtitles = new ArrayList<STRParser.SubtitleObj>();
	/**
	 * Set only in parseSRT, which runs before the controller is constructed with this value.
	 */
	private boolean hasSubtitle = false; // set caption show or hidden
	private VideoControllerView.SUBTITLE_TYPE mSubtitleType = VideoControllerView.SUBTITLE_TYPE.CN_KR;
	/**
	 * Kept here because startPlay builds a fresh player, and continuePlayListener reapplies this
	 * rate to it.
	 */
	private float selectedRate = 1.0f;
	/**
	 * While true, the next LengthChanged event seeks to the saved time; setLastProgressTime clears
	 * it so that seek happens once.
	 */
	private boolean isContinue = false;

	/**
	 * Refreshed in onCreate and on configuration changes; the touch code reads its dpi and pixel
	 * sizes.
	 */
	DisplayMetrics dm = new DisplayMetrics();

	HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * The centre button that onPause shows: it rebuilds the player, resumes from the saved
	 * position and restores the chosen rate on the new player.
	 */
	View.OnClickListener continuePlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isContinue = true;
			startPlay();
			if (player != null && controller != null) {
				player.setRate(selectedRate);
				if (selectedRate == 1.0f) {
					controller.setTextRateBtn("1.0");
				} else {
					controller.setTextRateBtn("" + selectedRate);
				}
			}
			mBtnPlay.setVisibility(View.GONE);
		}
	};

	/**
	 * btn_first restarts from the beginning; any other button resumes at the saved time.
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LastProgressManager.hideDialog();
			if (v.getId() == R.id.btn_first) {
				isContinue = false;
			} else {
				isContinue = true;
			}
			startPlay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays, together with
		// setSecure on the SurfaceView.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		context = this;
		tracker = GoogleTracker.getInstance(this);
		mFirebaseAnalytics = FirebaseTracker.getInstance(context);

		Intent intent = getIntent();
		vedioUrl = intent.getStringExtra("URL");
		String strSubtitle = intent.getStringExtra("SRT");
		mTvJump = findViewById(R.id.tv_jump);
		surfaceContainer = findViewById(R.id.videoSurfaceContainer);

		// used for secure SurfaceView
		mSurface = findViewById(R.id.videoSurface);
		mBtnPlay = findViewById(R.id.btn_center_play);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mSurface.setSecure(true);
		}

		// caption text view
		if (mTvSubtitle != null) {
			mTvSubtitle.setVisibility(View.GONE);
		}
		mTvSubtitle = findViewById(R.id.tvSubtitleView);
		subtitleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTvSubtitle.setLayoutParams(subtitleParams);
		// The rules go onto the params object already set on the view, so they apply at the next
		// layout pass.
		subtitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTvSubtitle.setVisibility(View.VISIBLE);
		mBtnPlay.setOnClickListener(continuePlayListener);

		// Must run before the controller is constructed, because hasSubtitle is passed to it.
		parseSRT(strSubtitle);

		controller = new VideoControllerView(this, hasSubtitle);
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Nothing plays unless the screen is on and a URL was given; with a saved position the
		// dialog's listener calls startPlay instead.
		if (CommonUtil.isScreenOn(this)) {
			if (vedioUrl != null) {
				if (!LastProgressManager.hasLastProgressTime(this, vedioUrl)) {
					startPlay();
				} else {
					LastProgressManager.checkContinueDialog(this, dialogClickListener);
				}
			}
		}
	}

	private void parseSRT(String strSubtitle) {
		// A null or empty string leaves the empty list and hasSubtitle false.
		if (strSubtitle != null && !strSubtitle.equals("")) {
			arrSubtitles = STRParser.parseSRT(strSubtitle,
					STRParser.SRT_TYPE.SRT_VOD_CAPTION);
			if (arrSubtitles != null) {
				hasSubtitle = true; // 자막이 있을때: true, 없을때: false
			}
		}
	}

	/**
	 * Every call rebuilds the player through createPlayer, so any current playback is discarded.
	 */
	public void startPlay() {
		createPlayer();
		player.play();
		controller.updatePausePlay(true);
	}

	/**
	 * Called from PlayerListener once the length is known; clearing isContinue stops later length
	 * changes from seeking back again.
	 */
	public void setLastProgressTime() {
		int lastVideoTime = LastProgressManager.getLastVideoTime(this, vedioUrl);
		player.setTime(lastVideoTime);
		isContinue = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (player != null) {
			// update configs
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// discard unfinished touch action
			mTouchAction = TOUCH_NONE;
			mInitTouchY = 0;
			mInitTouchX = 0;
			mTouchY = -1;
			mTouchX = -1;
			if (mTvSubtitle != null) {
				mTvSubtitle.setVisibility(View.GONE);
			}
			mTvSubtitle = findViewById(R.id.tvSubtitleView);
			subtitleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mTvSubtitle.setLayoutParams(subtitleParams);
			subtitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mTvSubtitle.setVisibility(View.VISIBLE);

			// notify vlc
			final IVLCVout vlcVout = player.getVLCVout();
			// The container and VLC window are resized to the new device size, as in createPlayer.
			int sw = CommonUtil.getDeviceWidth(context);
			int sh = CommonUtil.getDeviceHeight(context);
			surfaceContainer.setLayoutParams(new LinearLayout.LayoutParams(sw, sh));
			vlcVout.setWindowSize(sw, sh);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Screen tracking is reported only when the screen is not in portrait.
		if (!CommonUtil.isScreenPortrait(this)) {
			tracker.setScreenName(this.getClass().getSimpleName());
			mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		int pos = getCurrentPosition();
		// A position of 0 (no player, or not started) is not saved, so an earlier saved time
		// survives.
		if (pos > 0) {
			LastProgressManager.setLastVideoTime(this, vedioUrl, pos);
		}
		controller.doPause();
		controller.hide();
		// Shows the centre button so the user can resume through continuePlayListener.
		mBtnPlay.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Polling is stopped before the player is released, so updateSubtitle does not query a
		// released player.
		if (subtitleHandler != null) {
			subtitleHandler.removeCallbacks(updateSubtitle);
			subtitleHandler = null;
		}
		if (controller != null) {
			controller.hide();
		}
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
		releasePlayer();
	}

	/**
	 * Holds the activity weakly so a listener kept by the player does not keep the activity alive;
	 * events after collection are dropped.
	 */
	private static class PlayerListener implements MediaPlayer.EventListener {
		private WeakReference<VLCVideoPlayerActivity> mOwner;

		public PlayerListener(VLCVideoPlayerActivity owner) {
			mOwner = new WeakReference<>(owner);
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			VLCVideoPlayerActivity activity = mOwner.get();

			if (activity == null) {
				return;
			}

			switch (event.type) {
				// The first point where the length is known, so seeking to the saved time takes
				// effect here.
				case MediaPlayer.Event.LengthChanged:
					if (activity.isContinue) {
						if (activity.getDuration() > 0) {
							activity.setLastProgressTime();
						}
					}
					break;
				case MediaPlayer.Event.EndReached:
					// Rebuilds the player on the same media without calling play, leaving it
					// stopped at the start.
					activity.createPlayer();
					break;
			}
		}
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	/*************
	 * Surface
	 *************/
	private void createPlayer() {
		releasePlayer();
		try {
			// Create a new media player
			final ArrayList<String> options = new ArrayList<String>();
			// OpenSL ES audio output, time stretching so speech keeps its pitch at other rates,
			// and verbose logging.
			options.add("--aout=opensles");
			options.add("--audio-time-stretch");
			options.add("-vvv");
			libvlc = new LibVLC(this, options);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mSurface.setSecure(true);
			}
			holder = mSurface.getHolder();
			holder.addCallback(this);
			holder.setKeepScreenOn(true);

			player = new MediaPlayer(libvlc);
			player.setEventListener(mPlayerListener);

			final IVLCVout vlcVout = player.getVLCVout();
			vlcVout.setVideoView(mSurface);
			// Window size is set before attachViews so VLC lays out video for the full device
			// size.
			final int sw = CommonUtil.getDeviceWidth(context);
			final int sh = CommonUtil.getDeviceHeight(context);
			surfaceContainer.setLayoutParams(new LinearLayout.LayoutParams(sw, sh));
			vlcVout.setWindowSize(sw, sh);
			vlcVout.attachViews();

			if (vedioUrl != null) {
				final Uri uri = Uri.parse(vedioUrl);
				final Media m = new Media(libvlc, uri);
				player.setMedia(m);
			}

			controller.setMediaPlayerController(this);
			controller.setAnchorView(surfaceContainer, R.layout.media_controller);

			controller.setEnabled(true);

			// Subtitle 구현
			if (hasSubtitle)
				subtitleHandler.post(updateSubtitle);

			subtitleEnable(hasSubtitle);
		} catch (Exception e) {
			Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void releasePlayer() {
		// A null libvlc means nothing was created yet, so there is nothing to release.
		if (libvlc == null)
			return;
		if (player != null) {
			// The player is stopped and its views detached before release, and libvlc is released
			// last because the player was built from it.
			player.stop();
			final IVLCVout vlcVout = player.getVLCVout();
			vlcVout.detachViews();
			player.release();
			player = null;
		}
		holder = null;
		libvlc.release();
		libvlc = null;
	}

	/**
	 * Assumes captions are sorted by time and do not overlap. right starts at size, not size - 1,
	 * so mid can reach size, which the guard below catches. Example with [0-1000], [2000-3000],
	 * [4000-5000]: 2500 hits index 1 at once, while 1500 narrows to left 1, right 0 and shows
	 * nothing.
	 */
	private Runnable updateSubtitle = new Runnable() {
		@Override
		public void run() {
			int position = getCurrentPosition();
			if (arrSubtitles != null && arrSubtitles.size() > 0) {
				hideSubtitle();
				int left = 0;
				int right = arrSubtitles.size();
				int mid = 0;

				while (true) {
					if (left > right) {
						break;
					}
					mid = (left + right) / 2;
					if (mid >= arrSubtitles.size()) {
						break;
					}

					STRParser.SubtitleObj obj = arrSubtitles.get(mid);
					long startTime = obj.startTime;
					long endTime = obj.endTime;
					if (position >= startTime && position <= endTime) {
						showSubTitle(obj);
						break;
					} else if (position > endTime) {
						left = mid + 1;
					} else {
						right = mid - 1;
					}
				}
			}

			// Reposts itself every 100 ms until removeCallbacks is called.
			subtitleHandler.postDelayed(this, 100);
		}
	};

	void showSubTitle(STRParser.SubtitleObj obj) {
		String str = "";
		// Any other type leaves an empty string, but the view is still made visible.
		if (mSubtitleType == VideoControllerView.SUBTITLE_TYPE.CN) {
			str = obj.subtitleCN;
		} else if (mSubtitleType == VideoControllerView.SUBTITLE_TYPE.KR) {
			str = obj.subtitleKR;
		} else if (mSubtitleType == VideoControllerView.SUBTITLE_TYPE.CN_KR) {
			str = obj.subtitleCN + "\n" + obj.subtitleKR;
		}
		mTvSubtitle.setVisibility(View.VISIBLE);
		mTvSubtitle.setText(str);
	}

	void hideSubtitle() {
		mTvSubtitle.setVisibility(View.INVISIBLE);
	}

	void subtitleEnable(boolean enable) {
		if (enable) {
			mTvSubtitle.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the caption from layout, unlike the INVISIBLE used in
			// hideSubtitle.
			mTvSubtitle.setVisibility(View.GONE);
		}
	}

	/***********
	 * gestures
	 *************/
	private int TOUCH_NONE = 0, TOUCH_VOLUME = 1, TOUCH_BRIGHTNESS = 2,
			TOUCH_MOVE = 3, TOUCH_SEEK = 4, TOUCH_IGNORE = 5;
	private float MIN_FOV = 20, MAX_FOV = 150;
	/**
	 * Becomes TOUCH_SEEK only inside doSeekTouch and returns to TOUCH_NONE on each ACTION_DOWN.
	 */
	private int mTouchAction = TOUCH_NONE;
	private float mInitTouchY = 0, mInitTouchX = 0;
	// Touch Events
	private float mTouchY = -1f, mTouchX = -1f;

	/**
	 * Created in a field initializer, so it exists before createPlayer first needs it.
	 */
	private MediaPlayer.EventListener mPlayerListener = new PlayerListener(this);


	/**
	 * Handle touch event: show/hide control and seek
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		float x_changed, y_changed;
		float distance_cm;

		action = event.getAction();

		// Handle motion event locally
		x_changed = mTouchX != -1f && mTouchY != -1f ? event.getRawX()
				- mTouchX : 0f;
		// A value of -1 in mTouchX or mTouchY marks no active drag, which gives zero deltas.
		y_changed = x_changed != 0f ? event.getRawY() - mTouchY : 0f;
		// With no horizontal change both deltas are 0 and slope is NaN; NaN > 2.0 is false, so
		// such a move still takes the seek branch.
		float slope = Math.abs(y_changed / x_changed);
		// Pixels divided by dpi give inches, times 2.54 gives cm: 320 px at 320 dpi is 2.54 cm.
		distance_cm = x_changed / dm.xdpi * 2.54f;
		// Equals twice the vertical drift in inches plus 1, at least 1: one inch of drift gives 3,
		// cutting the jump to a third.
		float coef = Math.max(1f, (Math.abs(mInitTouchY - event.getRawY()) / dm.xdpi + 0.5f) * 2f);
		int x = Math.round(event.getRawX());
		int y = Math.round(event.getRawY());

		switch (action) {
			// Mouse events for the core
			case MotionEvent.ACTION_UP:
				sendMouseEvent(MotionEvent.ACTION_UP, x, y);
				// A finished seek gesture applies its jump; any other release counts as a tap and
				// toggles the controller.
				if (mTouchAction == TOUCH_SEEK) {
					doSeekTouch(Math.round(coef), distance_cm, true);
				} else {
					if (controller.isShowing()) {
						controller.hide();
					} else {
						controller.show();
					}
				}
				mTouchX = -1f;
				mTouchY = -1f;
				mTvJump.setText("");
				mTvJump.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_DOWN:
				mInitTouchY = event.getRawY();
				mInitTouchX = event.getRawX();
				mTouchY = mInitTouchY;
				mTouchAction = TOUCH_NONE;
				// Seek
				mTouchX = event.getRawX();

				sendMouseEvent(MotionEvent.ACTION_DOWN, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				sendMouseEvent(MotionEvent.ACTION_MOVE, x, y);
				// Mostly horizontal moves, or any move once seeking, preview the jump; mTouchX
				// stays at the down point, so distance accumulates.
				if (mTouchAction == TOUCH_SEEK || !(slope > 2.0)) {
					// Touches starting in the rightmost 5% of the width never seek.
					if (mInitTouchX < dm.widthPixels * 0.95) {
						mTvJump.setVisibility(View.VISIBLE);
						doSeekTouch(Math.round(coef), distance_cm, false);
					}
				} else {
					// Steep moves shorter than 5% of the shorter screen side are ignored; longer
					// ones move the reference point.
					if (Math.abs(y_changed / (float) Math.min(dm.widthPixels, dm.heightPixels)) < 0.05)
						return false;
					mTouchY = event.getRawY();
					mTouchX = event.getRawX();
				}
				break;
		}
		// Reports the touch as handled only while a seek gesture holds it.
		return mTouchAction != TOUCH_NONE;
	}


	/**
	 * Mouse events for the core
	 *
	 * @param action MotionEvent.ACTION_*
	 * @param x      raw x coordinate
	 * @param y      raw y coordinate
	 */
	void sendMouseEvent(int action, int x, int y) {
		// No-op before a player exists.
		if (player == null) return;
		final IVLCVout vlcVout = player.getVLCVout();
		vlcVout.sendMouseEvent(action, 0, x, y);
	}


	/**
	 * Handle Seek when touch
	 */
	private void doSeekTouch(int coef, float gesturesize, boolean seek) {
		// Guards the division below.
		if (coef == 0) coef = 1;
		// No seek action if gesturesize < 1cm
		if (Math.abs(gesturesize) < 1.f) return;

		if (player == null || !player.isSeekable()) return;

		// The first qualifying call claims the gesture, and other gesture types block it.
		if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK) return;
		mTouchAction = TOUCH_SEEK;

		// The jump in ms is sign × (600000 × (cm / 8)^4 + 3000) / coef: 4 cm right with coef 1
		// gives 37500 + 3000 = 40500.
		final long length = player.getLength();
		long time = player.getTime();

		// Size of the jump, growing with the fourth power of the gesture size
		int jump = (int) ((Math.signum(gesturesize) * ((600000 * Math.pow((gesturesize / 8), 4)) + 3000)) / coef);

		// Adjust the jump
		if ((jump > 0) && ((time + jump) > length))
			jump = (int) (length - time);
		// Clamps backward jumps to zero; a seek landing exactly on the length is then pulled back
		// 1000 ms.
		if ((jump < 0) && ((time + jump) < 0))
			jump = (int) -time;

		//Jump !
		if (seek && length > 0)
			seekTo((int) (time + jump) == length ? (int) (time + jump) - 1000 : (int) (time + jump));

		//Show the jump's size
		if (length > 0) {
			final long timeTo = time + jump;
			String text = ((jump > 0) ? "+" : "") +
					CommonUtil.millisToString(jump, false, true) + " (" +
					CommonUtil.millisToString(timeTo, false, true) + ')';
			mTvJump.setText(text);
		} else {
			// A length that is not positive means the duration is unknown, so no seek happens and
			// only this label shows.
			mTvJump.setText("Unseekable stream");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void start() {
		// Resumes the existing player, unlike startPlay, which rebuilds it.
		if (player != null)
			player.play();
	}

	@Override
	public void pause() {
		if (player != null)
			player.pause();
	}

	@Override
	public int getDuration() {
		// LibVLC reports milliseconds, cast to int; 0 without a player.
		if (player != null)
			return (int) player.getLength();
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (player != null)
			return (int) player.getTime();
		return 0;
	}

	@Override
	public void seekTo(int pos) {
		// Positions on a stream that cannot seek are ignored.
		if (player != null && player.isSeekable()) {
			player.setTime(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		if (player != null)
			return player.isPlaying();
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public void selectedSubtitle(VideoControllerView.SUBTITLE_TYPE type) {
		mSubtitleType = type;
		// HIDE stops polling; any other type restarts it so the new language shows within 100 ms.
		if (type ==  VideoControllerView.SUBTITLE_TYPE.HIDE) {
			subtitleHandler.removeCallbacks(updateSubtitle);
			hideSubtitle();
		} else {
			subtitleHandler.post(updateSubtitle);
		}
	}

	@Override
	public void changedSubtitleSize(final int sp) {
		// sp is scaled to px and added to the base size: sp 4 at scaledDensity 2 on a 36 px base
		// gives 44 px.
		final float scaledDensity = (float)sp * getResources().getDisplayMetrics().scaledDensity;
		final float baseSize = getResources().getDimensionPixelSize(R.dimen.subtitle_text_size);
		mTvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize + scaledDensity);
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

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {
	}

	@Override
	public void toggleScript(View v) {
	}

	@Override
	public void selectedRate(float rate) {
		// Stored so continuePlayListener can reapply it after the player is rebuilt.
		this.selectedRate = rate;
		player.setRate(rate);
	}

	@Override
	public void onPlayLoop(View v) {

	}

	@Override
	public void onPlayLoopAll(View v) {

	}

	@Override
	public void onShowControll() {
		if (null == subtitleParams) {
			return;
		}
		// Lifts captions above the shown controller by changing the shared params object in place.
		subtitleParams.bottomMargin = CommonUtil.getPx(this, 55);
	}

	@Override
	public void onHideControll() {
		if (null == subtitleParams) {
			return;
		}
		subtitleParams.bottomMargin = CommonUtil.getPx(this, 0);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; as an inner class it reaches the
	 * activity's player and controller.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// Pausing goes through the controller so its play/pause state stays in step.
				switch (intent.getIntExtra("state", -1)) {
					case 0: // 이어폰 연결 끊어지면 잠시 재생 멈춤. 재생화면 켜져있는 경우에만
						if (isPlaying()) {
							controller.doPause();
						}
						break;
					case 1: // 이어폰이 연결되었을때

						break;
				}
			}
		}
	}

	/**
	 * Left empty; the video output is attached through IVLCVout in createPlayer.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
