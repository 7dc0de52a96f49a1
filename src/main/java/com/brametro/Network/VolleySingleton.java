package com.brametro.Network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley RequestQueue for the whole app, built on the application context so no screen is
 * kept alive by it. The queue is put together from HurlStack as Volley.newRequestQueue does on
 * every current SDK, without that method's reference to the removed Apache HTTP client.
 */
public class VolleySingleton {
	private static VolleySingleton instance;
	private RequestQueue requestQueue;

	private VolleySingleton(Context context) {
		File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
		requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		requestQueue.start();
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		if (instance == null) {
			instance = new VolleySingleton(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
