package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brametro.Activities.ActivityStudy;
import com.brametro.Activities.StudyFragment.FragmentVideoPhone;
import com.brametro.Activities.StudyFragment.FragmentVideoTablet;
import com.brametro.VideoPlayer.VLCVideoPlayerActivity;
import com.brametro.VideoPlayer.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static com.brametro.LectureListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = StudyVideoTest.DownloadManagerWithSizes.class)
public class StudyVideoTest extends AppTest {

	/**
	 * Robolectric's DownloadManager cursor has no getDouble, which CDownload's progress poll uses
	 * on the size columns (long columns, which a real cursor reads as doubles too).
	 */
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

	/** The intent ActivityLectureList sends for a study row of course 101. */
	static Intent studyIntent(String type, int studyId, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), ActivityStudy.class).putExtra("INTENT_LECTURE_STUDYTYPE", type)
				.putExtra("INTENT_LECTURE_STUDYID", studyId).putExtra("study_name", name).putExtra("INTENT_COURSE_NAME", "기초 발음 완성");
	}

	/**
	 * What the system's DownloadManager does and Robolectric's doesn't: fetches each queued request's
	 * address to its destination, marks it successful and broadcasts DOWNLOAD_COMPLETE to the app.
	 * Returns how many it completed.
	 */
	static int completeDownloads() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		int completed = 0;
		for (long id = 0, seen = 0; seen < manager.getRequestCount(); id++) {
			DownloadManager.Request request = manager.getRequest(id);
			if (request == null) {
				continue;
			}
			seen++;
			ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
			if (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				continue;
			}
			try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
				Files.copy(in, new File(shadow.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			completed++;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return completed;
	}

	static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Confirms the mobile-data warning (Robolectric's network is mobile), then the caption arrives. */
	private static Intent playerAfterCaption() {
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("데이터 네트워크 상태 입니다."));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, completeDownloads());
		Intent player = nextStarted();
		assertTrue(opens(player, VLCVideoPlayerActivity.class));
		assertTrue(player.getStringExtra("URL").endsWith("/lecture_video.avi"));
		assertTrue(new File(player.getStringExtra("SRT")).getName().startsWith("caption_"));
		return player;
	}

	@Test
	public void ebookPagesFollowTheSeekBarAndPlayAPageVideo() {
		signIn("brametro02");
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, studyIntent("ebook_video", 10111, "전자책 강의")).setup().get();
		waitFor("the pages", () -> study.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentVideoPhone
				&& ((ViewPager) study.findViewById(R.id.pager)).getAdapter() != null);
		ViewPager pager = study.findViewById(R.id.pager);
		SeekBar seekBar = study.findViewById(R.id.sb_ebook);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, seekBar.getMax());
		seekBar.setProgress(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, seekBar.getProgress());
		// Page 2 has no video; page 3 has one.
		FragmentVideoPhone ebook = (FragmentVideoPhone) study.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertEquals(View.GONE, ebook.mPages.get(1).findViewById(R.id.btn_video).getVisibility());
		ebook.mPages.get(2).findViewById(R.id.btn_video).performClick();
		Intent player = playerAfterCaption();
		assertEquals("caption_10111_3.srt", new File(player.getStringExtra("SRT")).getName());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void ebookOnATabletListsPagesAndPlaysAPageVideo() {
		signIn("brametro02");
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, studyIntent("ebook_video", 10111, "전자책 강의")).setup().get();
		RecyclerView pages = study.findViewById(R.id.rv_electic);
		waitFor("the pages", () -> study.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentVideoTablet
				&& pages.getAdapter().getItemCount() == 3);
		SeekBar seekBar = study.findViewById(R.id.sb_ebook);
		assertFalse("the seek bar only shows where the list is", seekBar.isEnabled());
		assertEquals(1, seekBar.getMax());
		pages.scrollToPosition(2);
		shadowOf(Looper.getMainLooper()).idle();
		pages.findViewHolderForAdapterPosition(2).itemView.performClick();
		assertEquals("caption_10111_3.srt", new File(playerAfterCaption().getStringExtra("SRT")).getName());
	}

	/** The video lecture's player intent, as the study screen opens it once its caption is in. */
	static Intent videoLecture() {
		signIn("brametro02");
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, studyIntent("video", 10112, "동영상 강의")).setup().get();
		waitFor("the data warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Intent player = playerAfterCaption();
		assertTrue("the study screen gives way to the player", study.isFinishing());
		return player;
	}

	@Test
	public void videoLectureDownloadsItsCaptionThenOpensThePlayer() throws IOException {
		Intent player = videoLecture();
		assertEquals("caption_10112_0.srt", new File(player.getStringExtra("SRT")).getName());
		try (InputStream served = new URL(server.mediaUrl() + "/lecture_video.srt").openStream()) {
			assertTrue(Arrays.equals(served.readAllBytes(), Files.readAllBytes(new File(player.getStringExtra("SRT")).toPath())));
		}
	}

	@Test
	public void videoNeedsANetworkAndSkipsTheWarningOnWifi() {
		signIn("brametro02");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		Robolectric.buildActivity(ActivityStudy.class, studyIntent("video", 10112, "동영상 강의")).setup();
		waitFor("the network guide", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크를 연결 후 사용하시기 바랍니다.", shadowOf(offline).getMessage().toString());
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		Robolectric.buildActivity(ActivityStudy.class, studyIntent("video", 10112, "동영상 강의")).setup();
		waitFor("the caption request", () -> shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1);
		assertEquals(offline, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, completeDownloads());
		assertTrue(opens(nextStarted(), VLCVideoPlayerActivity.class));
	}

	private static String subtitle(Activity player) {
		TextView view = player.findViewById(R.id.tvSubtitleView);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString().replace("\r", "") : null;
	}

	/** A tap on the screen, which shows the controller. */
	private static void tap(Activity player) {
		long now = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void vlcPlayerPlaysPausesSeeksChangesRateAndSubtitles() {
		VLCVideoPlayerActivity player = Robolectric.buildActivity(VLCVideoPlayerActivity.class, videoLecture()).setup().get();
		pass(700);
		assertTrue(player.isPlaying());
		assertEquals("大家好！\n여러분 안녕하세요!", subtitle(player));

		tap(player);
		View play = player.findViewById(R.id.btn_controller_play);
		play.performClick();
		int stopped = player.getCurrentPosition();
		pass(500);
		assertFalse(player.isPlaying());
		assertEquals(stopped, player.getCurrentPosition());

		// Dragging the seek bar to 2.5% of the minute.
		SeekBar bar = player.findViewById(R.id.sb_controller_progress);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 25, true);
		drag.onStopTrackingTouch(bar);
		pass(100);
		assertEquals(1500, player.getCurrentPosition());
		assertEquals("我们学习声调。\n성조를 배워 봅시다.", subtitle(player));

		Button language = player.findViewById(R.id.btn_controller_subtitle);
		language.performClick();
		pass(100);
		assertEquals("我们学习声调。", subtitle(player));
		language.performClick();
		pass(100);
		assertEquals("성조를 배워 봅시다.", subtitle(player));
		language.performClick();
		pass(300);
		assertEquals("자막 끔", language.getText().toString());
		assertEquals(null, subtitle(player));
		language.performClick();
		pass(100);
		assertEquals("我们学习声调。\n성조를 배워 봅시다.", subtitle(player));

		TextView text = player.findViewById(R.id.tvSubtitleView);
		float base = player.getResources().getDimensionPixelSize(R.dimen.subtitle_text_size);
		player.findViewById(R.id.btn_controller_subtitle_size).performClick();
		assertEquals(base + 2 * player.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);

		Button rate = player.findViewById(R.id.btn_controller_rate);
		rate.performClick();
		assertEquals("1.2", rate.getText().toString());
		play.performClick();
		pass(1000);
		assertTrue(player.isPlaying());
		assertEquals(2700, player.getCurrentPosition(), 60);
	}

	@Test
	public void vlcPlayerOffersToResumeWhereItStopped() {
		Intent intent = videoLecture();
		ActivityController<VLCVideoPlayerActivity> first = Robolectric.buildActivity(VLCVideoPlayerActivity.class, intent).setup();
		pass(2000);
		int stopped = first.get().getCurrentPosition();
		first.pause().stop().destroy();

		ActivityController<VLCVideoPlayerActivity> second = Robolectric.buildActivity(VLCVideoPlayerActivity.class, intent).setup();
		assertFalse("nothing plays before the choice", second.get().isPlaying());
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btn_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertTrue(second.get().isPlaying());
		assertEquals(stopped, second.get().getCurrentPosition());
		pass(500);
		second.pause().stop().destroy();

		VLCVideoPlayerActivity third = Robolectric.buildActivity(VLCVideoPlayerActivity.class, intent).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(third.isPlaying());
		assertEquals(0, third.getCurrentPosition(), 50);
	}

	@Test
	public void mediaPlayerScreenPlaysWithSubtitles() {
		Intent vlc = videoLecture();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("URL", vlc.getStringExtra("URL")).putExtra("SRT", vlc.getStringExtra("SRT"));
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		VideoPlayerActivity player = controller.get();
		pass(700);
		assertTrue(player.isPlaying());
		assertEquals("大家好！\n여러분 안녕하세요!", subtitle(player));

		controller.pause();
		assertFalse(player.isPlaying());
		View centerPlay = player.findViewById(R.id.btn_center_play);
		assertTrue(centerPlay.isShown());
		centerPlay.performClick();
		assertTrue(player.isPlaying());
		assertFalse(centerPlay.isShown());
	}
}
