// Stand-in for TarsosDSP's be.tarsos.dsp.AudioEvent, for local runs under Robolectric.
package be.tarsos.dsp;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;

/**
 * One buffer of mono samples (-1.0 to 1.0) handed down an AudioDispatcher's chain.
 */
public class AudioEvent {
	private final TarsosDSPAudioFormat format;
	private float[] floatBuffer;
	private long samplesProcessed;

	public AudioEvent(TarsosDSPAudioFormat format) {
		this.format = format;
	}

	public float[] getFloatBuffer() {
		return floatBuffer;
	}

	public void setFloatBuffer(float[] floatBuffer) {
		this.floatBuffer = floatBuffer;
	}

	void setSamplesProcessed(long samplesProcessed) {
		this.samplesProcessed = samplesProcessed;
	}

	/** Start of this buffer in seconds from the start of the stream. */
	public double getTimeStamp() {
		return samplesProcessed / (double) format.getSampleRate();
	}

	/**
	 * Level of the buffer in dB, computed as TarsosDSP does: 20 * log10(sqrt(sum of squares) / n).
	 * A silent buffer gives negative infinity.
	 */
	public double getdBSPL() {
		double energy = 0.0;
		for (float sample : floatBuffer) {
			energy += sample * sample;
		}
		return 20.0 * Math.log10(Math.sqrt(energy) / floatBuffer.length);
	}
}
