// Stand-in for TarsosDSP's be.tarsos.dsp.pitch.PitchDetectionResult, for local runs under Robolectric.
package be.tarsos.dsp.pitch;

/**
 * The estimate for one buffer: pitch in Hz (-1 when unvoiced), the probability (1 minus the YIN
 * value at the chosen lag, 0 when unvoiced) and whether a pitch was found.
 */
public class PitchDetectionResult {
	private final float pitch;
	private final float probability;
	private final boolean pitched;

	public PitchDetectionResult(float pitch, float probability, boolean pitched) {
		this.pitch = pitch;
		this.probability = probability;
		this.pitched = pitched;
	}

	public float getPitch() {
		return pitch;
	}

	public float getProbability() {
		return probability;
	}

	public boolean isPitched() {
		return pitched;
	}
}
