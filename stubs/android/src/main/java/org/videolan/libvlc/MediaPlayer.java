// Stand-in for LibVLC's org.videolan.libvlc.MediaPlayer, for local runs under Robolectric (the
// native library cannot load here).
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

/**
 * A player that plays nothing audible but keeps what LibVLC's does: media, length (the Media's),
 * time, rate and playing state. While playing, time runs with SystemClock.uptimeMillis() times the
 * rate (so it moves when a Robolectric test advances the clock), TimeChanged is sent every 250 ms of
 * play, and when the time reaches the length the player stops at the end and sends EndReached.
 * Events go to the listener on the main Looper; those caused by a call (Playing, LengthChanged, Vout,
 * Paused, Stopped, TimeChanged after setTime, EncounteredError) are posted, as LibVLC's arrive
 * after the call returns. Event type numbers are LibVLC's.
 */
public class MediaPlayer {

	public static class Event {
		public static final int Playing = 0x104;
		public static final int Paused = 0x105;
		public static final int Stopped = 0x106;
		public static final int EndReached = 0x109;
		public static final int EncounteredError = 0x10a;
		public static final int TimeChanged = 0x10b;
		public static final int LengthChanged = 0x111;
		public static final int Vout = 0x112;

		public final int type;

		Event(int type) {
			this.type = type;
		}
	}

	public interface EventListener {
		void onEvent(Event event);
	}

	private static final long TICK_MS = 250;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Vout vout = new Vout();
	private EventListener listener;
	private Media media;
	private long length = 0;
	/** The time when not playing; while playing, the time at clockStart. */
	private long time = 0;
	private long clockStart;
	private float rate = 1f;
	private boolean playing = false;
	private boolean lengthSent = false;
	private boolean released = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (getTime() >= length) {
				time = length;
				playing = false;
				deliver(Event.EndReached);
			} else {
				deliver(Event.TimeChanged);
				scheduleTick();
			}
		}
	};

	public MediaPlayer(LibVLC libVLC) {
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public IVLCVout getVLCVout() {
		return vout;
	}

	/** Replaces the media: the player stops (quietly) at time 0 with the new media's length. */
	public void setMedia(Media media) {
		handler.removeCallbacks(tick);
		playing = false;
		time = 0;
		lengthSent = false;
		this.media = media;
		length = media == null ? 0 : media.getDuration();
	}

	public void play() {
		if (released || media == null || playing) {
			return;
		}
		if (length < 0) {
			send(Event.EncounteredError);
			return;
		}
		// After the end, play starts over.
		if (time >= length) {
			time = 0;
		}
		playing = true;
		clockStart = SystemClock.uptimeMillis();
		send(Event.Playing);
		if (!lengthSent) {
			lengthSent = true;
			send(Event.LengthChanged);
		}
		if (vout.areViewsAttached()) {
			send(Event.Vout);
		}
		scheduleTick();
	}

	public void pause() {
		if (!playing) {
			return;
		}
		time = getTime();
		playing = false;
		handler.removeCallbacks(tick);
		send(Event.Paused);
	}

	public void stop() {
		handler.removeCallbacks(tick);
		boolean wasActive = playing || time > 0;
		playing = false;
		time = 0;
		if (wasActive) {
			send(Event.Stopped);
		}
	}

	public void release() {
		handler.removeCallbacks(tick);
		playing = false;
		listener = null;
		released = true;
	}

	public boolean isReleased() {
		return released;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isSeekable() {
		return media != null && length > 0;
	}

	/** Length of the media in ms: 0 without media, -1 when the media cannot be opened. */
	public long getLength() {
		return length;
	}

	/** Current time in ms. */
	public long getTime() {
		if (!playing) {
			return time;
		}
		return Math.min(length, time + (long) ((SystemClock.uptimeMillis() - clockStart) * rate));
	}

	public void setTime(long newTime) {
		if (media == null || length <= 0) {
			return;
		}
		time = Math.max(0, Math.min(length, newTime));
		clockStart = SystemClock.uptimeMillis();
		send(Event.TimeChanged);
		if (playing) {
			scheduleTick();
		}
	}

	public void setRate(float newRate) {
		time = getTime();
		clockStart = SystemClock.uptimeMillis();
		rate = newRate;
		if (playing) {
			scheduleTick();
		}
	}

	/** Next TimeChanged in 250 ms of play, or at the end if that comes first. */
	private void scheduleTick() {
		handler.removeCallbacks(tick);
		long untilEnd = (long) Math.ceil((length - getTime()) / rate);
		handler.postDelayed(tick, Math.max(0, Math.min((long) Math.ceil(TICK_MS / rate), untilEnd)));
	}

	private void send(final int type) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(type);
			}
		});
	}

	private void deliver(int type) {
		if (listener != null) {
			listener.onEvent(new Event(type));
		}
	}

	private static class Vout implements IVLCVout {
		private boolean attached;

		@Override
		public void setVideoView(SurfaceView videoSurfaceView) {
		}

		@Override
		public void setWindowSize(int width, int height) {
		}

		@Override
		public void attachViews() {
			attached = true;
		}

		@Override
		public void detachViews() {
			attached = false;
		}

		@Override
		public boolean areViewsAttached() {
			return attached;
		}

		@Override
		public void sendMouseEvent(int action, int button, int x, int y) {
		}
	}
}
