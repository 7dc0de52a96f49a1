// Stand-in for LibVLC's org.videolan.libvlc.IVLCVout, for local runs under Robolectric (the native
// library cannot load here).
package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * The video output of a MediaPlayer. The stand-in draws nothing and takes no input; it keeps only
 * whether views are attached (a player with attached views sends Vout when it plays).
 */
public interface IVLCVout {
	void setVideoView(SurfaceView videoSurfaceView);

	void setWindowSize(int width, int height);

	void attachViews();

	void detachViews();

	boolean areViewsAttached();

	void sendMouseEvent(int action, int button, int x, int y);
}
