package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametro.Activities.ActivityEventPopup;
import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.ActivityLauncher;
import com.brametro.Activities.Application.CApplication;
import com.brametro.Activities.Application.Foreground;
import com.brametro.Adapters.HomeCourseBannerView;
import com.brametro.Adapters.HomeCourseSecondBannerView;
import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.GoogleTracker;
import com.brametro.Manager.HomeTabManager;
import com.brametro.Manager.LastProgressManager;
import com.brametro.Manager.ReviewManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.SignManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.VolleySingleton;
import com.brametro.Response.ResSign;
import com.brametro.Utils.CPreferences;
import com.brametro.service.DownloadReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement API server. BrametroURLs reads its base
 * once per sandbox, so the server keeps the port of its first start; each test gets a fresh store.
 * The port lies below Linux's ephemeral range, so no client socket holds it between two tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DownloadManagerWithSizes.class)
public abstract class AppTest {
	/** Robolectric's DownloadManager cursor lacks getDouble, which CDownload's poll reads sizes with. */
	@Implements(DownloadManager.class)
	public static class DownloadManagerWithSizes extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			return new CursorWrapper(super.query(query)) {
				@Override
				public double getDouble(int column) {
					return getLong(column);
				}
			};
		}
	}

	private static int port;
	private static final List<Intent> passedStarts = new ArrayList<>();
	protected ApiServer server;

	@Before
	public void startServer() {
		if (port != 0) {
			server = ApiServer.start(port);
			return;
		}
		for (int candidate = 18080; server == null; candidate++) {
			try {
				server = ApiServer.start(candidate);
			} catch (UncheckedIOException taken) {
				if (candidate > 18180) {
					throw taken;
				}
			}
		}
		port = server.port();
		System.setProperty("brametro.api.base", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each test is a fresh install in a fresh process, but Robolectric keeps the app's statics
	 * between tests: the ones that hold the last Application, its preferences or screen state are
	 * cleared as a new process would have them.
	 */
	@After
	public void clearProcessState() throws Exception {
		passedStarts.clear();
		VolleySingleton volley = (VolleySingleton) read(VolleySingleton.class, "instance");
		if (volley != null) {
			volley.getRequestQueue().stop();
		}
		clear(VolleySingleton.class, "instance");
		clear(CPreferences.class, "brametroPreferences", "objPref", "editor", "pref");
		clear(Foreground.class, "instance");
		clear(GoogleTracker.class, "trackerInstance");
		clear(FirebaseTracker.class, "mFirebaseAnalytics");
		clear(ReviewManager.class, "reviewInstance", "isReview");
		clear(DownloadReceiver.class, "downloadReceiverCallback");
		clear(CApplication.class, "isIntro", "popupInfoListner", "mBannerListener", "popupInfoUpdateListener", "serviceInfoListener");
		clear(ActivityLauncher.class, "introPopupListener");
		clear(HomeTabManager.class, "tabHost");
		clear(ActivityHome.class, "activity", "eventURL", "eventPackageName", "isEvent");
		clear(HomeCourseBannerView.class, "view");
		clear(HomeCourseSecondBannerView.class, "view");
		clear(LastProgressManager.class, "videoLastProgressDialog");
	}

	private static Object read(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void clear(Class<?> type, String... names) throws Exception {
		for (String name : names) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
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
		boolean[] signedIn = new boolean[1];
		new APIModule().signin(context, id, "study1234", response -> {
			ServiceManager.setUserToken(context, ((ResSign) response).token);
			signedIn[0] = true;
		}, error -> fail("sign-in failed: " + error));
		waitFor("sign-in", () -> signedIn[0]);
		loadServiceInfo();
	}

	/** Reads service info as the launcher and the sign-in screen do, for jobs that start later on. */
	protected static void loadServiceInfo() {
		boolean[] done = new boolean[1];
		SignManager.getServiceInfo(RuntimeEnvironment.getApplication(), new CApplication.ServiceInfoListner() {
			@Override
			public void postExecute() {
				done[0] = true;
			}

			@Override
			public void error() {
			}
		});
		waitFor("service info", () -> done[0]);
	}

	/** The message of the latest alert dialog, or null. */
	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Taps a button of the latest alert dialog (its handler runs on the main looper). */
	protected static void tapAlertButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown TextView under view whose text (trimmed) is text, or null. */
	protected static TextView shownText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The next activity the app started, waiting for it. Event popups, which the app opens when it
	 * comes to the foreground, are passed over.
	 */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !opens(next[0], ActivityEventPopup.class));
		return next[0];
	}

	/**
	 * The first start of that screen, waiting for it; starts of other screens on the way (such as
	 * the event popup that a return to the foreground brings) are kept for a later call.
	 */
	protected static Intent started(Class<? extends Activity> screen) {
		return started(intent -> opens(intent, screen));
	}

	protected static Intent started(Predicate<Intent> which) {
		Intent[] found = new Intent[1];
		waitFor("an activity to start", () -> {
			List<Intent> latestFirst = new ArrayList<>();
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				latestFirst.add(next);
			}
			Collections.reverse(latestFirst);
			passedStarts.addAll(latestFirst);
			for (Intent start : passedStarts) {
				if (which.test(start)) {
					found[0] = start;
					passedStarts.remove(start);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected static boolean opens(Intent intent, Class<? extends Activity> screen) {
		return intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
	}

	/**
	 * Does for each download the app queued what the system's DownloadManager would (Robolectric's
	 * downloads nothing): fetches the file the request names to the request's destination, marks it
	 * successful (failed on an HTTP error) and broadcasts DOWNLOAD_COMPLETE with its id to the app's
	 * DownloadReceiver. Returns how many it finished.
	 */
	protected static int finishDownloads() {
		return finishDownloads(file -> true);
	}

	/** The same for the downloads whose destination file is one of these. */
	protected static int finishDownloads(Predicate<File> which) {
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
			File file = new File(download.getDestination().getPath());
			if (download.getStatus() != 0 || !which.test(file)) {
				continue; // finished earlier, or left for later
			}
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
