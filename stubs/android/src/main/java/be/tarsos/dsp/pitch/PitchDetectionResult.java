// Stand-in for TarsosDSP's be.tarsos.dsp.pitch.PitchDetectionResult, for local runs under Robolectric.
package be.tarsos.dsp.pitch;

/**
 * The estimate for one buffer: pitch in Hz (-1 when unvoiced).
 */
public class PitchDetectionResult {
	private final float pitch;

	public PitchDetectionResult(float pitch) {
		this.pitch = pitch;
	}

	public float getPitch() {
		return pitch;
	}
}
