// Stand-in for TarsosDSP's be.tarsos.dsp.io.TarsosDSPAudioFormat, for local runs under Robolectric.
package be.tarsos.dsp.io;

/**
 * Layout of a PCM stream. The streams made here are always 16-bit signed little-endian mono, so
 * signed and bigEndian are taken as given and not kept.
 */
public class TarsosDSPAudioFormat {
	private final float sampleRate;
	private final int sampleSizeInBits;
	private final int channels;

	public TarsosDSPAudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian) {
		this.sampleRate = sampleRate;
		this.sampleSizeInBits = sampleSizeInBits;
		this.channels = channels;
	}

	public float getSampleRate() {
		return sampleRate;
	}

	/** Bytes per sample frame. */
	public int getFrameSize() {
		return sampleSizeInBits / 8 * channels;
	}
}
