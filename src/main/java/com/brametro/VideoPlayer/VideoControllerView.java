package com.brametro.VideoPlayer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brametro.R;

import java.util.Locale;

/**
 * Control bar for the app's players. setAnchorView inflates one of the media_controller layouts
 * into this view, and show() lays it along the bottom of the anchor. Its buttons drive a
 * MediaPlayerControl: play/pause, seek bar with elapsed and total time, playback rate, subtitle
 * language and size, loop, loop all and script choice; a layout holds only the buttons its
 * screen uses. No layout has a full-screen button, as every player's screen is fixed (their
 * toggleFullScreen does nothing). While shown, the progress is refreshed every second; a hideable
 * controller shown with a timeout hides itself after it.
 */
public class VideoControllerView extends FrameLayout {

	/**
	 * What the controller drives. The player answers the state queries and reacts to the buttons.
	 */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isFullScreen();

		void toggleFullScreen();

		void selectedRate(float rate);

		void selectedSubtitle(SUBTITLE_TYPE type);

		/**
		 * size is added in sp to the base subtitle size.
		 */
		void changedSubtitleSize(int size);

		void onShowControll();

		void onHideControll();

		/**
		 * v is the loop Button; the player keeps its selected state.
		 */
		void onPlayLoop(View v);

		void onPlayLoopAll(View v);

		/**
		 * v is the script Button pressed (btn_script_toggle_interview or btn_script_toggle_hd).
		 */
		void toggleScript(View v);
	}

	public enum SUBTITLE_TYPE {CN, KR, CN_KR, HIDE}

	private static final int sDefaultTimeout = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	private static final float[] RATES = {1.0f, 1.2f, 1.5f, 0.6f, 0.8f};
	private static final SUBTITLE_TYPE[] SUBTITLES = {SUBTITLE_TYPE.CN_KR, SUBTITLE_TYPE.CN, SUBTITLE_TYPE.KR, SUBTITLE_TYPE.HIDE};
	private static final String[] SUBTITLE_LABELS = {"중·한", "중국어", "한국어", "자막 끔"};
	private static final int[] SUBTITLE_SIZES = {0, 2, 4, 6};
	private static final int SCRIPT_ON_COLOR = Color.parseColor("#ed5059");

	private final Context mContext;
	private final boolean hasSubtitle;
	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private View mRoot;

	private SeekBar mProgress;
	private TextView mEndTime, mCurrentTime;
	private ImageView mPauseButton;
	private Button mRateButton;
	private Button mSubtitleButton;
	private Button mSubtitleSizeButton;
	private Button mLoopButton;
	private Button mLoopAllButton;
	private View mScriptToggle;
	private Button mScriptInterviewButton;
	private Button mScriptHdButton;

	private boolean mShowing = false;
	/**
	 * True while the seek bar is being dragged. The players read it to jump rather than scroll
	 * their script lists.
	 */
	public boolean mDragging = false;
	private boolean mHidealble = true;

	private int playResId = android.R.drawable.ic_media_play;
	private int pauseResId = android.R.drawable.ic_media_pause;
	private int mBufferPercent = 0;
	private int rateIndex = 0;
	private int subtitleIndex = 0;
	private int subtitleSizeIndex = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
					int pos = setProgress();
					// Reposted on the next whole second of playback while the bar is shown.
					if (!mDragging && mShowing && mPlayer != null) {
						sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
					}
					break;
			}
		}
	};

	/**
	 * hasSubtitle shows the subtitle language and size buttons.
	 */
	public VideoControllerView(Context context, boolean hasSubtitle) {
		super(context);
		mContext = context;
		this.hasSubtitle = hasSubtitle;
	}

	public void setMediaPlayerController(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * Inflates layoutId as the bar and makes view the place show() puts it. Called again, it
	 * replaces the bar and stays shown if it was.
	 */
	public void setAnchorView(ViewGroup view, int layoutId) {
		boolean wasShowing = mShowing;
		if (mShowing) {
			mAnchor.removeView(this);
			mShowing = false;
		}
		mAnchor = view;

		removeAllViews();
		mRoot = LayoutInflater.from(mContext).inflate(layoutId, this, false);
		initControllerView(mRoot);
		addView(mRoot);

		if (wasShowing)
			show();
	}

	private void initControllerView(View v) {
		mPauseButton = (ImageView) v.findViewById(R.id.btn_controller_play);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doPauseResume();
					show(sDefaultTimeout);
				}
			});
		}

		mProgress = (SeekBar) v.findViewById(R.id.sb_controller_progress);
		if (mProgress != null) {
			mProgress.setMax(1000);
			mProgress.setOnSeekBarChangeListener(mSeekListener);
		}
		mEndTime = (TextView) v.findViewById(R.id.tv_controller_time_total);
		mCurrentTime = (TextView) v.findViewById(R.id.tv_controller_time_current);

		mRateButton = (Button) v.findViewById(R.id.btn_controller_rate);
		if (mRateButton != null) {
			mRateButton.setText(String.valueOf(RATES[rateIndex]));
			mRateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rateIndex = (rateIndex + 1) % RATES.length;
					setTextRateBtn(String.valueOf(RATES[rateIndex]));
					if (mPlayer != null)
						mPlayer.selectedRate(RATES[rateIndex]);
					show(sDefaultTimeout);
				}
			});
		}

		mSubtitleButton = (Button) v.findViewById(R.id.btn_controller_subtitle);
		if (mSubtitleButton != null) {
			mSubtitleButton.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
			mSubtitleButton.setText(SUBTITLE_LABELS[subtitleIndex]);
			mSubtitleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					subtitleIndex = (subtitleIndex + 1) % SUBTITLES.length;
					mSubtitleButton.setText(SUBTITLE_LABELS[subtitleIndex]);
					if (mPlayer != null)
						mPlayer.selectedSubtitle(SUBTITLES[subtitleIndex]);
					show(sDefaultTimeout);
				}
			});
		}

		mSubtitleSizeButton = (Button) v.findViewById(R.id.btn_controller_subtitle_size);
		if (mSubtitleSizeButton != null) {
			mSubtitleSizeButton.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
			mSubtitleSizeButton.setText("자막 크기 " + (subtitleSizeIndex + 1));
			mSubtitleSizeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					subtitleSizeIndex = (subtitleSizeIndex + 1) % SUBTITLE_SIZES.length;
					mSubtitleSizeButton.setText("자막 크기 " + (subtitleSizeIndex + 1));
					if (mPlayer != null)
						mPlayer.changedSubtitleSize(SUBTITLE_SIZES[subtitleSizeIndex]);
					show(sDefaultTimeout);
				}
			});
		}

		// The players toggle the loop buttons' selected state; the colour shows it.
		ColorStateList selectedColors = new ColorStateList(
				new int[][]{{android.R.attr.state_selected}, {}},
				new int[]{SCRIPT_ON_COLOR, Color.WHITE});
		mLoopButton = (Button) v.findViewById(R.id.btn_controller_loop);
		if (mLoopButton != null) {
			mLoopButton.setTextColor(selectedColors);
			mLoopButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPlayer != null)
						mPlayer.onPlayLoop(v);
					show(sDefaultTimeout);
				}
			});
		}
		mLoopAllButton = (Button) v.findViewById(R.id.btn_controller_loop_all);
		if (mLoopAllButton != null) {
			mLoopAllButton.setTextColor(selectedColors);
			mLoopAllButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPlayer != null)
						mPlayer.onPlayLoopAll(v);
					show(sDefaultTimeout);
				}
			});
		}

		mScriptToggle = v.findViewById(R.id.ll_script_toggle);
		mScriptInterviewButton = (Button) v.findViewById(R.id.btn_script_toggle_interview);
		mScriptHdButton = (Button) v.findViewById(R.id.btn_script_toggle_hd);
		OnClickListener scriptListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both go back to the plain look; the player marks the one pressed.
				setScriptButton(mScriptInterviewButton, false);
				setScriptButton(mScriptHdButton, false);
				if (mPlayer != null)
					mPlayer.toggleScript(v);
				show(sDefaultTimeout);
			}
		};
		if (mScriptInterviewButton != null)
			mScriptInterviewButton.setOnClickListener(scriptListener);
		if (mScriptHdButton != null)
			mScriptHdButton.setOnClickListener(scriptListener);
	}

	private void setScriptButton(Button button, boolean on) {
		if (button == null)
			return;
		button.setBackgroundColor(on ? SCRIPT_ON_COLOR : Color.WHITE);
		button.setTextColor(on ? Color.WHITE : Color.DKGRAY);
	}

	/**
	 * Shows or hides the interview/HD script buttons. Shown, the interview script is marked, as
	 * the players start on it.
	 */
	public void setScriptToogleEnable(boolean enable) {
		if (mScriptToggle != null)
			mScriptToggle.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			setScriptButton(mScriptInterviewButton, true);
			setScriptButton(mScriptHdButton, false);
		}
	}

	public void setPlayButtonResourse(int playResId, int pauseResId) {
		this.playResId = playResId;
		this.pauseResId = pauseResId;
		updatePausePlay();
	}

	/**
	 * false keeps the bar on screen: hide() and the show timeout then do nothing.
	 */
	public void setmHidealble(boolean hidealble) {
		mHidealble = hidealble;
		if (!hidealble)
			mHandler.removeMessages(FADE_OUT);
	}

	public void setDisablePlayLoop() {
		if (mLoopButton != null)
			mLoopButton.setSelected(false);
	}

	public void setDisablePlayLoopAll() {
		if (mLoopAllButton != null)
			mLoopAllButton.setSelected(false);
	}

	/**
	 * For players that report buffering themselves; drawn as the seek bar's secondary progress.
	 */
	public void setMediaBufferPecentage(int percent) {
		mBufferPercent = percent;
		if (mProgress != null)
			mProgress.setSecondaryProgress(percent * 10);
	}

	public void setTextRateBtn(String text) {
		if (mRateButton != null)
			mRateButton.setText(text);
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * timeout 0 keeps the bar until hide(); otherwise a hideable bar hides after timeout ms.
	 */
	public void show(int timeout) {
		if (!mShowing && mAnchor != null) {
			setProgress();
			disableUnsupportedButtons();
			mAnchor.addView(this, anchorLayoutParams());
			mShowing = true;
			if (mPlayer != null)
				mPlayer.onShowControll();
		}
		updatePausePlay();

		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		mHandler.removeMessages(FADE_OUT);
		if (timeout != 0 && mHidealble) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void hide() {
		if (mAnchor == null || !mHidealble)
			return;
		if (mShowing) {
			mAnchor.removeView(this);
			mShowing = false;
			if (mPlayer != null)
				mPlayer.onHideControll();
		}
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
	}

	/**
	 * The bar lies along the bottom of the anchor. An anchor that wraps its content is the bar's
	 * own size: aligned to its bottom, the bar would stretch it over all the room it is offered.
	 */
	private ViewGroup.LayoutParams anchorLayoutParams() {
		if (mAnchor instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (mAnchor.getLayoutParams() == null || mAnchor.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT)
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			return params;
		}
		if (mAnchor instanceof FrameLayout) {
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		}
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Back to the start: empty seek bar, zero times and the play button.
	 */
	public void reset() {
		mBufferPercent = 0;
		if (mProgress != null) {
			mProgress.setProgress(0);
			mProgress.setSecondaryProgress(0);
		}
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(0));
		if (mEndTime != null)
			mEndTime.setText(stringForTime(0));
		updatePausePlay(false);
	}

	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * Moves the seek bar and times to the player's position, and returns that position.
	 */
	private int setProgress() {
		if (mPlayer == null || mDragging)
			return 0;

		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				mProgress.setProgress((int) (1000L * position / duration));
			}
			mProgress.setSecondaryProgress(Math.max(mBufferPercent, mPlayer.getBufferPercentage()) * 10);
		}
		if (mEndTime != null)
			mEndTime.setText(stringForTime(duration));
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(position));
		return position;
	}

	private void disableUnsupportedButtons() {
		if (mPlayer == null)
			return;
		if (mPauseButton != null)
			mPauseButton.setEnabled(mPlayer.canPause());
		if (mProgress != null)
			mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(sDefaultTimeout);
		return true;
	}

	/**
	 * The play button follows the player.
	 */
	public void updatePausePlay() {
		if (mPlayer == null)
			return;
		updatePausePlay(mPlayer.isPlaying());
	}

	/**
	 * For callers that know the state before the player reports it: true shows the pause button.
	 */
	public void updatePausePlay(boolean isPlaying) {
		if (mPauseButton == null)
			return;
		mPauseButton.setImageResource(isPlaying ? pauseResId : playResId);
		mPauseButton.setContentDescription(isPlaying ? "일시정지" : "재생");
	}

	/**
	 * Plays when paused and pauses when playing.
	 */
	public void doPauseResume() {
		if (mPlayer == null)
			return;
		boolean play = !mPlayer.isPlaying();
		if (play)
			mPlayer.start();
		else
			mPlayer.pause();
		updatePausePlay(play);
		if (play && mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}

	public void doPause() {
		if (mPlayer == null)
			return;
		if (mPlayer.isPlaying())
			mPlayer.pause();
		updatePausePlay(false);
	}

	public void doResume() {
		if (mPlayer == null)
			return;
		if (!mPlayer.isPlaying())
			mPlayer.start();
		updatePausePlay(true);
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		View[] views = {mPauseButton, mProgress, mRateButton, mSubtitleButton,
				mSubtitleSizeButton, mLoopButton, mLoopAllButton, mScriptInterviewButton, mScriptHdButton};
		for (View view : views) {
			if (view != null)
				view.setEnabled(enabled);
		}
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	/**
	 * Stops the progress and fade messages once the bar leaves the window, e.g. with its screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Kept on screen while dragging; the progress updates pause until release.
			show(3600000);
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (!fromUser || mPlayer == null)
				return;
			long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
			mPlayer.seekTo((int) newPosition);
			if (mCurrentTime != null)
				mCurrentTime.setText(stringForTime((int) newPosition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			setProgress();
			updatePausePlay();
			show(sDefaultTimeout);
		}
	};
}
