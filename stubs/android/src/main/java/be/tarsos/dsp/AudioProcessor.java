// Stand-in for TarsosDSP's be.tarsos.dsp.AudioProcessor, for local runs under Robolectric.
package be.tarsos.dsp;

/**
 * One step of an AudioDispatcher's chain. A false return from process() ends the chain for that
 * buffer, as in TarsosDSP.
 */
public interface AudioProcessor {
	boolean process(AudioEvent audioEvent);

	void processingFinished();
}
