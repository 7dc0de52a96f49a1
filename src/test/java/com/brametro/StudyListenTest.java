package com.brametro;

import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brametro.Activities.ActivityStudy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.brametro.StudyVideoTest.completeDownloads;
import static com.brametro.StudyVideoTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = StudyVideoTest.DownloadManagerWithSizes.class)
public class StudyListenTest extends AppTest {

	private static final int HIGHLIGHT = Color.parseColor("#c62c34");

	/** The listening study of lecture 1012 once its two scripts are downloaded. */
	private static ActivityStudy listenStudy() {
		signIn("brametro02");
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, StudyVideoTest.studyIntent("sound", 10121, "듣기")).setup().get();
		waitFor("the script downloads", () -> study.fragmentListen != null && study.findViewById(R.id.lv_listens) != null
				&& shadowOf(study.getSystemService(android.app.DownloadManager.class)).getRequestCount() == 2);
		assertEquals(2, completeDownloads());
		ListView lines = study.findViewById(R.id.lv_listens);
		waitFor("the script", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 4 && lines.getChildCount() > 1);
		return study;
	}

	private static String line(ActivityStudy study, int position) {
		ListView lines = study.findViewById(R.id.lv_listens);
		TextView chinese = lines.getChildAt(position - lines.getFirstVisiblePosition()).findViewById(R.id.tv_listen_item_chinese);
		return chinese.getText().toString().trim();
	}

	/** The highlighted line, or -1. */
	private static int highlighted(ActivityStudy study) {
		ListView lines = study.findViewById(R.id.lv_listens);
		for (int i = 0; i < lines.getChildCount(); i++) {
			if (((TextView) lines.getChildAt(i).findViewById(R.id.tv_listen_item_chinese)).getCurrentTextColor() == HIGHLIGHT) {
				return lines.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	@Test
	public void listenPlaysTheAudioWithItsScriptInStep() {
		ActivityStudy study = listenStudy();
		assertEquals("你好，欢迎光临。", line(study, 0));
		assertEquals(-1, highlighted(study));

		study.findViewById(R.id.btn_controller_play).performClick();
		pass(1000);
		assertTrue(study.fragmentListen.isPlaying());
		assertEquals(0, highlighted(study));
		pass(1500);
		assertEquals(1, highlighted(study));

		// A tap on a line plays from its start.
		shadowOf((ListView) study.findViewById(R.id.lv_listens)).performItemClick(2);
		assertEquals(4090, study.fragmentListen.getCurrentPosition(), 50);
		pass(0);
		assertEquals(2, highlighted(study));
		pass(2300);
		assertEquals(3, highlighted(study));
	}

	@Test
	public void loopPlaysAgainAndTheScriptToggleSwitchesScripts() {
		ActivityStudy study = listenStudy();
		assertTrue("two scripts to choose from", study.findViewById(R.id.ll_script_toggle).isShown());
		Button loop = study.findViewById(R.id.btn_controller_loop);
		loop.performClick();
		assertTrue(loop.isSelected());
		study.findViewById(R.id.btn_controller_play).performClick();
		pass(9000);
		assertTrue("played again from the start", study.fragmentListen.isPlaying());
		assertTrue(study.fragmentListen.getCurrentPosition() < 2000);

		loop.performClick();
		assertFalse(loop.isSelected());
		pass(8000);
		assertFalse("stopped at the end", study.fragmentListen.isPlaying());
		assertEquals("재생", study.findViewById(R.id.btn_controller_play).getContentDescription().toString());

		study.findViewById(R.id.btn_script_toggle_hd).performClick();
		pass(100);
		assertEquals("今天学点饮料。", line(study, 0));
		assertEquals(0, highlighted(study));
		study.findViewById(R.id.btn_script_toggle_interview).performClick();
		pass(100);
		assertEquals("你好，欢迎光临。", line(study, 0));

		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_option));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
		pass(100);
		ListView lines = study.findViewById(R.id.lv_listens);
		assertFalse(lines.getChildAt(0).findViewById(R.id.tv_listen_item_pinyin).isShown());
		assertTrue(lines.getChildAt(0).findViewById(R.id.tv_listen_item_translate).isShown());
	}
}
