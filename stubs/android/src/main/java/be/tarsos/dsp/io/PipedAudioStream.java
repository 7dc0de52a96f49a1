// Stand-in for TarsosDSP's be.tarsos.dsp.io.PipedAudioStream, for local runs under Robolectric.
package be.tarsos.dsp.io;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * TarsosDSP pipes a file through ffmpeg, which is not here. This stand-in decodes WAV files only
 * (RIFF, 16-bit PCM, any channel count mixed down to mono, resampled linearly to the rate asked
 * for), whatever the file's name ends with. Anything else, or a file that cannot be read, gives an
 * empty stream (logged), as a failed ffmpeg pipe does.
 */
public class PipedAudioStream {
	private static final String TAG = "PipedAudioStream";
	private final String resource;

	public PipedAudioStream(String resource) {
		this.resource = resource;
	}

	/** 16-bit signed little-endian mono PCM at targetSampleRate, starting startTimeOffset seconds in. */
	public TarsosDSPAudioInputStream getMonoStream(int targetSampleRate, double startTimeOffset) {
		float[] samples = decodeWav(targetSampleRate);
		int skip = (int) Math.min(samples.length, Math.round(startTimeOffset * targetSampleRate));
		final byte[] pcm = new byte[(samples.length - skip) * 2];
		for (int i = skip; i < samples.length; i++) {
			int value = Math.max(-32768, Math.min(32767, Math.round(samples[i] * 32768f)));
			pcm[(i - skip) * 2] = (byte) value;
			pcm[(i - skip) * 2 + 1] = (byte) (value >> 8);
		}
		final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(targetSampleRate, 16, 1, true, false);
		final ByteArrayInputStream in = new ByteArrayInputStream(pcm);
		return new TarsosDSPAudioInputStream() {
			@Override
			public int read(byte[] b, int off, int len) {
				return in.read(b, off, len);
			}

			@Override
			public void close() {
			}

			@Override
			public TarsosDSPAudioFormat getFormat() {
				return format;
			}
		};
	}

	/** Mono samples (-1.0 to 1.0) at targetSampleRate; empty when the file is not a 16-bit PCM WAV. */
	private float[] decodeWav(int targetSampleRate) {
		byte[] wav;
		try {
			File file = new File(resource);
			wav = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(wav);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + resource, e);
			return new float[0];
		}
		if (wav.length < 12 || !"RIFF".equals(new String(wav, 0, 4)) || !"WAVE".equals(new String(wav, 8, 4))) {
			Log.w(TAG, "not a WAV file, only WAV is decoded here: " + resource);
			return new float[0];
		}
		int format = 0, channels = 0, sampleRate = 0, bits = 0, dataStart = -1, dataLength = 0;
		for (int pos = 12; pos + 8 <= wav.length; ) {
			String id = new String(wav, pos, 4);
			long size = le(wav, pos + 4, 4) & 0xffffffffL;
			long next = pos + 8 + size + (size & 1);
			if (id.equals("fmt ") && pos + 24 <= wav.length) {
				format = le(wav, pos + 8, 2);
				channels = le(wav, pos + 10, 2);
				sampleRate = le(wav, pos + 12, 4);
				bits = le(wav, pos + 22, 2);
			} else if (id.equals("data")) {
				dataStart = pos + 8;
				dataLength = (int) Math.min(size, wav.length - dataStart);
				break;
			}
			if (next > wav.length) {
				break;
			}
			pos = (int) next;
		}
		// 1 is PCM; 0xFFFE (extensible) carries PCM too when it says 16 bits.
		if ((format != 1 && format != 0xFFFE) || bits != 16 || channels < 1 || sampleRate < 1 || dataStart < 0) {
			Log.w(TAG, "only 16-bit PCM WAV is decoded here: " + resource);
			return new float[0];
		}
		int frames = dataLength / (2 * channels);
		float[] mono = new float[frames];
		for (int i = 0; i < frames; i++) {
			float sum = 0;
			for (int c = 0; c < channels; c++) {
				sum += (short) le(wav, dataStart + (i * channels + c) * 2, 2) / 32768f;
			}
			mono[i] = sum / channels;
		}
		if (sampleRate == targetSampleRate || frames == 0) {
			return mono;
		}
		float[] out = new float[(int) ((long) frames * targetSampleRate / sampleRate)];
		for (int j = 0; j < out.length; j++) {
			double position = (double) j * sampleRate / targetSampleRate;
			int i0 = (int) position;
			int i1 = Math.min(i0 + 1, frames - 1);
			double fraction = position - i0;
			out[j] = (float) (mono[i0] * (1 - fraction) + mono[i1] * fraction);
		}
		return out;
	}

	/** Little-endian unsigned value of count bytes (count 2 or 4) at offset. */
	private static int le(byte[] b, int offset, int count) {
		int value = 0;
		for (int i = count - 1; i >= 0; i--) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return value;
	}
}
