package com.brametro;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.brametro.Activities.ActivityEventPopup;
import com.brametro.Activities.Application.CApplication;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.SignManager;
import com.brametro.Network.APIModule;
import com.brametro.Response.ResSign;
import com.brametro.Utils.CPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
		// The app sets its preferences up once in statics; each test's application has its own.
		CPreferences.brametroPreferences = null;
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

	/**
	 * The next activity the app started, waiting for it. Event popups, which the app opens when it
	 * comes to the foreground (in the first test of a run only: Foreground is a static), are passed.
	 */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !opens(next[0], ActivityEventPopup.class));
		return next[0];
	}

	protected static boolean opens(Intent intent, Class<? extends Activity> screen) {
		return intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
	}

	/**
	 * Does for each download the app queued what the system's DownloadManager would (Robolectric's
	 * downloads nothing): fetches the file the request names to the request's destination, marks it
	 * successful (failed on an HTTP error) and broadcasts DOWNLOAD_COMPLETE with its id to the app's
	 * DownloadReceiver. Call it before the clock passes CDownload's 100 ms poll: Robolectric's
	 * download cursor can't give a running download's sizes. Returns how many it finished.
	 */
	protected static int finishDownloads() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		int finished = 0;
		for (long id = 0, seen = 0; seen < manager.getRequestCount(); id++) {
			DownloadManager.Request request = manager.getRequest(id);
			if (request == null) {
				continue;
			}
			seen++;
			ShadowDownloadManager.ShadowRequest download = shadowOf(request);
			if (download.getStatus() != 0) {
				continue; // finished earlier
			}
			File file = new File(download.getDestination().getPath());
			file.getParentFile().mkdirs();
			try (InputStream in = new URL(download.getUri().toString()).openStream()) {
				download.setBytesSoFar(Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING));
				download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (IOException e) {
				download.setStatus(DownloadManager.STATUS_FAILED);
			}
			context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(context.getPackageName()));
			finished++;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return finished;
	}

	/** Creates the service as the system would for bindService, which then hands out its binder. */
	protected static <T extends Service> T serviceForBind(Class<T> type) {
		T service = Robolectric.setupService(type);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
		return service;
	}

	/** A link as another app or a page sends it, aimed at the screen the manifest's filters pick. */
	protected static Intent link(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		return intent.setClassName(screen.packageName, screen.name);
	}
}
