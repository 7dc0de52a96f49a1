// Stand-in for TarsosDSP's be.tarsos.dsp.AudioEvent, for local runs under Robolectric.
package be.tarsos.dsp;

/**
 * One buffer of mono samples (-1.0 to 1.0) handed down an AudioDispatcher's chain.
 */
public class AudioEvent {
	private float[] floatBuffer;

	public float[] getFloatBuffer() {
		return floatBuffer;
	}

	public void setFloatBuffer(float[] floatBuffer) {
		this.floatBuffer = floatBuffer;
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
