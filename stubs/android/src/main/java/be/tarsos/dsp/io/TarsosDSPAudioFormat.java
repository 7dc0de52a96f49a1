// Stand-in for TarsosDSP's be.tarsos.dsp.io.TarsosDSPAudioFormat, for local runs under Robolectric.
package be.tarsos.dsp.io;

/**
 * Layout of a PCM stream. The streams made here are always 16-bit signed little-endian mono, and
 * nothing reads the layout back, so none of it is kept.
 */
public class TarsosDSPAudioFormat {

	public TarsosDSPAudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian) {
	}
}
