// Stand-in for TarsosDSP's be.tarsos.dsp.pitch.PitchDetectionHandler, for local runs under Robolectric.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;

public interface PitchDetectionHandler {
	void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent);
}
