// Stand-in for TarsosDSP's be.tarsos.dsp.io.android.AudioDispatcherFactory, for local runs under
// Robolectric.
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioDispatcherFactory {

	/**
	 * A dispatcher over the microphone through android.media.AudioRecord, 16-bit mono, recording from
	 * this call on (under Robolectric the samples come from ShadowAudioRecord's source). Unlike
	 * TarsosDSP's, the stream ends when the thread reading it is interrupted, so a dispatcher thread
	 * stops on Thread.interrupt().
	 */
	public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, audioBufferSize * 2));
		final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
		record.startRecording();
		return new AudioDispatcher(new TarsosDSPAudioInputStream() {
			@Override
			public int read(byte[] b, int off, int len) {
				if (Thread.currentThread().isInterrupted()) {
					return -1;
				}
				return record.read(b, off, len);
			}

			@Override
			public void close() {
				record.stop();
				record.release();
			}

			@Override
			public TarsosDSPAudioFormat getFormat() {
				return format;
			}
		}, audioBufferSize, bufferOverlap);
	}
}
