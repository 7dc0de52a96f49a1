// Stand-in for Fabric (io.fabric.sdk.android.Fabric), for local runs under Robolectric.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts no kit and sends nothing anywhere.
 */
public class Fabric {
	private static Fabric singleton;

	public static synchronized Fabric with(Context context, Object... kits) {
		if (singleton == null) {
			singleton = new Fabric();
		}
		return singleton;
	}
}
