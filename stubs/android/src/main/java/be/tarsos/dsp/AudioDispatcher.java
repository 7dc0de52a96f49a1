// Stand-in for TarsosDSP's be.tarsos.dsp.AudioDispatcher, for local runs under Robolectric.
package be.tarsos.dsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

/**
 * Reads a 16-bit little-endian mono stream in buffers of bufferSize samples, each starting
 * bufferSize - overlap samples after the one before (the last one zero padded), hands each buffer
 * to the processors in order, and calls processingFinished on all of them at the end of the stream
 * or on stop().
 */
public class AudioDispatcher implements Runnable {
	private final TarsosDSPAudioInputStream stream;
	private final int bufferSize;
	private final int overlap;
	private final List<AudioProcessor> audioProcessors = new ArrayList<AudioProcessor>();
	private volatile boolean stopped = false;

	public AudioDispatcher(TarsosDSPAudioInputStream stream, int bufferSize, int overlap) {
		this.stream = stream;
		this.bufferSize = bufferSize;
		this.overlap = overlap;
	}

	public void addAudioProcessor(AudioProcessor audioProcessor) {
		audioProcessors.add(audioProcessor);
	}

	public TarsosDSPAudioFormat getFormat() {
		return stream.getFormat();
	}

	@Override
	public void run() {
		float[] buffer = new float[bufferSize];
		AudioEvent audioEvent = new AudioEvent();
		// The first buffer is read whole; later ones keep the last overlap samples of the previous.
		int read = readSamples(buffer, 0, bufferSize);
		while (read > 0 && !stopped) {
			audioEvent.setFloatBuffer(buffer);
			for (AudioProcessor processor : audioProcessors) {
				if (!processor.process(audioEvent)) {
					break;
				}
			}
			int step = bufferSize - overlap;
			System.arraycopy(buffer, step, buffer, 0, overlap);
			read = readSamples(buffer, overlap, step);
		}
		if (!stopped) {
			stop();
		}
	}

	/** Ends the run after the buffer in hand: processingFinished on all processors, then the stream is closed. */
	public void stop() {
		stopped = true;
		for (AudioProcessor processor : audioProcessors) {
			processor.processingFinished();
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Fills buffer[offset, offset + count) and zero pads what the stream no longer has; returns the samples read. */
	private int readSamples(float[] buffer, int offset, int count) {
		byte[] bytes = new byte[count * 2];
		int total = 0;
		try {
			while (total < bytes.length) {
				int n = stream.read(bytes, total, bytes.length - total);
				if (n < 0) {
					break;
				}
				total += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		int samples = total / 2;
		for (int i = 0; i < count; i++) {
			buffer[offset + i] = i < samples ? (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8)) / 32768f : 0f;
		}
		return samples;
	}
}
