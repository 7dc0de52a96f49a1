package com.brametro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement API server. BrametroURLs reads its base
 * once per sandbox, so the server keeps the port of its first start; each test gets a fresh store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static int port;
	protected ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start(port);
		if (port == 0) {
			port = server.port();
			System.setProperty("brametro.api.base", server.baseUrl());
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds: Volley answers on its own threads, then posts. */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app started, waiting for it. */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static boolean opens(Intent intent, Class<? extends Activity> screen) {
		return intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
	}
}
