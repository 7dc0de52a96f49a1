package com.brametro.voicerecoglib.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.PipedAudioStream;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;
import be.tarsos.dsp.io.android.AndroidFFMPEGLocator;

/**
 * Plays an audio file on its own thread: the file is decoded the way RecordedDataExtractor reads
 * it (mono, 22050 Hz, 1024-sample buffers), each buffer goes to an AudioTrack and then to the
 * listener's process, and the listener's processingFinished runs on that thread when the file
 * ends or after stop.
 */
public class AudioPlayer {
	private static final int SAMPLE_RATE = 22050;
	private static final int BUFFER_SIZE = 1024;

	private final Context context;
	private final AudioProcessor listener;
	private Output output;

	public AudioPlayer(Context context, AudioProcessor listener) {
		this.context = context;
		this.listener = listener;
	}

	public void play(String path) {
		play(path, 1.0);
	}

	/**
	 * gain scales the samples before output, clipped to full scale: the record screens pass 1.0
	 * for the native speaker's file and 5.0 for the quieter microphone recording.
	 */
	public void play(String path, double gain) {
		stop();

		new AndroidFFMPEGLocator(context);
		TarsosDSPAudioInputStream stream = new PipedAudioStream(path).getMonoStream(SAMPLE_RATE, 0.0);
		AudioDispatcher dispatcher = new AudioDispatcher(stream, BUFFER_SIZE, 0);

		output = new Output(gain);
		dispatcher.addAudioProcessor(output);
		if (listener != null)
			dispatcher.addAudioProcessor(listener);

		new Thread(dispatcher, "Audio Player").start();
	}

	/**
	 * Silences the current file at once. Its thread reads the rest of the file without playing
	 * it and then reports processingFinished.
	 */
	public void stop() {
		if (output != null) {
			output.stop();
			output = null;
		}
	}

	/**
	 * Writes each buffer to a streaming AudioTrack as 16-bit PCM. Once stopped it returns false,
	 * which ends each later buffer's chain before the listener.
	 */
	private static class Output implements AudioProcessor {
		private final double gain;
		private final AudioTrack track;
		private boolean stopped = false;
		private boolean released = false;

		Output(double gain) {
			this.gain = gain;
			int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE * 4), AudioTrack.MODE_STREAM);
			track.play();
		}

		@Override
		public synchronized boolean process(AudioEvent audioEvent) {
			if (stopped)
				return false;
			float[] buffer = audioEvent.getFloatBuffer();
			short[] pcm = new short[buffer.length];
			for (int i = 0; i < buffer.length; i++) {
				double sample = Math.max(-1.0, Math.min(1.0, buffer[i] * gain));
				pcm[i] = (short) (sample * Short.MAX_VALUE);
			}
			track.write(pcm, 0, pcm.length);
			return true;
		}

		/**
		 * End of file: what was written still plays out.
		 */
		@Override
		public synchronized void processingFinished() {
			if (!stopped) {
				stopped = true;
				track.stop();
			}
		}

		synchronized void stop() {
			stopped = true;
			if (!released) {
				released = true;
				track.pause();
				track.flush();
				track.release();
			}
		}
	}
}
