// Stand-in for LibVLC's org.videolan.libvlc.LibVLC, for local runs under Robolectric (the native
// library cannot load here).
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * The library instance players and media are made from. The options (audio output, verbosity...)
 * change nothing in the stand-in player.
 */
public class LibVLC {

	public LibVLC(Context context, List<String> options) {
	}

	public void release() {
	}
}
