// Stand-in for TarsosDSP's be.tarsos.dsp.io.android.AndroidFFMPEGLocator, for local runs under
// Robolectric.
package be.tarsos.dsp.io.android;

import android.content.Context;

/**
 * TarsosDSP unpacks an ffmpeg binary here for PipedAudioStream. There is no ffmpeg in this
 * stand-in (PipedAudioStream decodes WAV itself), so there is nothing to locate.
 */
public class AndroidFFMPEGLocator {
	public AndroidFFMPEGLocator(Context context) {
	}
}
