package com.brametro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brametro.Activities.Application.CApplication;
import com.brametro.Activities.Application.Foreground;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.SignManager;
import com.brametro.Network.APIModule;
import com.brametro.Utils.CPreferences;
import com.brametro.Response.ResSign;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
		// One per process on a device; Robolectric makes an application per test in one sandbox, so
		// the next test's application starts with its own (the old preferences would carry sign-in).
		ReflectionHelpers.setStaticField(Foreground.class, "instance", null);
		ReflectionHelpers.setStaticField(CPreferences.class, "brametroPreferences", null);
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

	/**
	 * Signs in as the sign-in screen does (APIModule.signin, the token stored, service info read
	 * again), for jobs that start from a signed-in state. The accounts are the server's data file's.
	 */
	protected static void signIn(String id) {
		Context context = RuntimeEnvironment.getApplication();
		boolean[] done = new boolean[1];
		new APIModule().signin(context, id, "study1234", response -> {
			ServiceManager.setUserToken(context, ((ResSign) response).token);
			SignManager.getServiceInfo(context, new CApplication.ServiceInfoListner() {
				@Override
				public void postExecute() {
					done[0] = true;
				}

				@Override
				public void error() {
				}
			});
		}, error -> fail("sign-in failed: " + error));
		waitFor("sign-in", () -> done[0]);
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
