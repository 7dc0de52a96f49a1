/*
 * Drives the study screen for record, talk and question lectures against the test server and
 * checks what the learner sees. A record test opens a study and taps its first line to start
 * ActivityRecordPop. It reaches ActivityRecordResult by answering the speech recognizer's intent
 * with a fixed sentence, a confidence value and a WAV copied from the server, and it reads the
 * grade back as the drawable resource the result image was created from. Some tests set
 * Build.VERSION.SDK_INT, so the @After method resets it after each test. Talk tests read hidden
 * words from ImageSpans, and question tests post and list questions as a member.
 */
package com.brametro;

import android.Manifest;
import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.*;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.*;

import com.brametro.Activities.*;
import com.brametro.Activities.StudyFragment.*;
import com.brametro.Manager.VoiceRecogManager;
import com.brametro.voicerecoglib.graph.LineGraph;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;

import static com.brametro.WordTestTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A lecture's record (speech score), talk and question studies. */
public class StudyRecordTest extends AppTest {
	/**
	 * SDK_INT is a static field shared by every test in the JVM, so a value set by one test would
	 * otherwise carry over into the next.
	 */
	@After
	public void restoreVersion() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
	}

	/**
	 * Builds the study for the given type and id, then waits until the view with the given id
	 * exists; if that view is a ListView it must also have an adapter, since a list without one
	 * has no rows to click.
	 */
	private static ActivityStudy open(String type, int id, int view) {
		ActivityStudy screen = Robolectric.buildActivity(ActivityStudy.class, study(type, id)).setup().get();
		waitFor(type, () -> screen.findViewById(view) != null && (!(screen.findViewById(view) instanceof ListView)
				|| ((ListView) screen.findViewById(view)).getAdapter() != null));
		return screen;
	}

	/** A file the server serves (audio: WAV under .mp3 names) copied to a local file. */
	private void fetch(String name, File to) throws Exception {
		// Parent directories are created first, because Files.copy fails when the target's
		// directory is missing; REPLACE_EXISTING lets a later call overwrite an earlier copy, as
		// recognize does with captured.wav on each call.
		to.getParentFile().mkdirs();
		try (InputStream in = new URL(server.mediaUrl() + "/" + name).openStream()) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The record screen of a study's first line, once its native sound is downloaded. */
	private ActivityRecordPop firstLine(String type, int id) throws Exception {
		// Both permissions are granted before the row is clicked, so the record screen can use the
		// microphone and storage without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		((ListView) open(type, id, R.id.lv_records).findViewById(R.id.lv_records)).performItemClick(null, 0, 0);
		ActivityRecordPop pop = Robolectric.buildActivity(ActivityRecordPop.class, started(ActivityRecordPop.class)).setup().get();
		// The native-sound play button stays disabled until the download finishes, so this check
		// has to come before finishDownloads.
		assertFalse(pop.findViewById(R.id.btn_record_pop_play_native).isEnabled());
		finishDownloads();
		return pop;
	}

	private static void installGoogleApp() {
		PackageInfo google = new PackageInfo();
		// Registers a package under the name VoiceRecogManager checks for; without it the score
		// button shows an alert dialog instead of starting the recognizer, as the second test
		// shows.
		google.packageName = VoiceRecogManager.GOOGLE_APP_PACKAGE_NAME;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(google);
	}

	/** The recognizer answers what it heard, its confidence and the audio it captured (a WAV). */
	private Activity recognize(ActivityRecordPop pop, String heard, float confidence) throws Exception {
		pop.findViewById(R.id.btn_record_pop_voice_recog).performClick();
		// The click must have started the recognizer's intent, because the result below is
		// delivered against that intent.
		Intent asked = started(i -> RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(i.getAction()));
		File captured = new File(pop.getCacheDir(), "captured.wav");
		fetch("word.mp3", captured);
		Bundle extras = new Bundle();
		extras.putStringArrayList(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(heard)));
		extras.putFloatArray(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, new float[]{confidence});
		// The captured file goes in as the result's data, and the heard text and confidence go in
		// the extras under the keys RecognizerIntent defines.
		shadowOf(pop).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(captured)).putExtras(extras));
		return Robolectric.buildActivity(ActivityRecordResult.class, started(ActivityRecordResult.class)).setup().get();
	}

	private static int grade(Activity result) {
		// Grades are compared by the resource id the drawable was created from, since the drawable
		// itself has no name to check.
		return shadowOf(((ImageView) result.findViewById(R.id.iv_result_grade)).getDrawable()).getCreatedFromResId();
	}

	private static void playsThrough(View button) {
		button.performClick();
		// A play button is selected while it plays: it must be selected right after the click, and
		// the wait then lasts until it clears.
		assertTrue(button.isSelected());
		waitFor("played through", () -> !button.isSelected());
	}

	@Test
	public void lineIsHeardRecordedScoredAndDrawn() throws Exception {
		// Android 9: below 10 both screens play through TarsosDSP and the result draws graphs.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
		installGoogleApp();
		ActivityRecordPop pop = firstLine("apeech_analysis", 10125);
		playsThrough(pop.findViewById(R.id.btn_record_pop_play_native));
		// Nothing records under Robolectric: the test puts a WAV where the recorder writes.
		View record = pop.findViewById(R.id.btn_record_pop_record);
		record.performClick();
		// The WAV is written between the two clicks, while recording is on, so the file is in
		// place when the second click stops recording.
		fetch("word.mp3", new File(Environment.getExternalStorageDirectory(), "RecordApp/ctmyrecord.mp4"));
		record.performClick();
		playsThrough(pop.findViewById(R.id.btn_record_pop_play_user));

		Activity result = recognize(pop, "我要一杯咖啡", 0.92f);
		// An exact match heard with confidence 0.92 grades A.
		assertEquals(R.drawable.recordresult_mark_a, grade(result));
		// Pitch and energy per frame of the native sound (sentence.mp3, 2.3 s) and the user's (word.mp3, 0.8 s).
		LineGraph.GraphData nativeVoice = ((LineGraph) result.findViewById(R.id.graph_ref)).getData();
		LineGraph.GraphData userVoice = ((LineGraph) result.findViewById(R.id.graph_user)).getData();
		// More frames mean a longer sound: the native voice gives more pitch values than the
		// user's, and more than ten energy values show that the user's capture was analysed.
		assertTrue(nativeVoice.pitch.size() > userVoice.pitch.size() && userVoice.energy.size() > 10);
		playsThrough(result.findViewById(R.id.btn_record_result_play_ref));
		playsThrough(result.findViewById(R.id.btn_record_result_play_user));
	}

	@Test
	public void scoreNeedsAnAnalysisLineAndTheGoogleAppAndGradesAnotherSentenceF() throws Exception {
		ActivityRecordPop pop = firstLine("record", 10122);
		pop.findViewById(R.id.btn_record_pop_voice_recog).performClick();
		// A record-type study refuses to score and shows a toast; its next button stays usable and
		// loads the following line once that line's download finishes.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("병음, 성조 연습에는 평가 점수가 없습니다!"));
		assertTrue(pop.findViewById(R.id.btn_next).isEnabled());
		pop.findViewById(R.id.btn_next).performClick();
		finishDownloads();
		assertEquals("我要一杯咖啡。", text(pop.findViewById(R.id.tv_record_pop_cninese)));

		pop = firstLine("apeech_analysis", 10125);
		pop.findViewById(R.id.btn_record_pop_voice_recog).performClick();
		// On an analysis study the missing app is reported in an alert dialog, and nothing is
		// started.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("발음분석을 위해 Google 앱 설치가"));
		installGoogleApp();
		// A different sentence grades F; the same pop is used again, so recognize runs twice on
		// one screen.
		assertEquals(R.drawable.recordresult_mark_f, grade(recognize(pop, "你好", 0.9f)));
		// Heard with its full stop, the line is still an A.
		assertEquals(R.drawable.recordresult_mark_a, grade(recognize(pop, "我要一杯咖啡。", 0.92f)));
	}

	/** A talk line's Chinese text and its hidden (blank) parts. */
	private static String blanks(ListView talks, int position) {
		Spanned line = (Spanned) ((TextView) row(talks, position).findViewById(R.id.tv_talk_item_chinese)).getText();
		// A space separates the full text from the hidden parts, so "要热的还是冰的？ 热冰" means 热 and 冰
		// are covered, and after the answer button only the trailing space is left.
		StringBuilder hidden = new StringBuilder(line + " ");
		for (ImageSpan blank : line.getSpans(0, line.length(), ImageSpan.class)) {
			// Each ImageSpan marks one blank; the text under it is appended in the order getSpans
			// returns.
			hidden.append(line.subSequence(line.getSpanStart(blank), line.getSpanEnd(blank)));
		}
		return hidden.toString();
	}

	@Test
	public void talkHidesKeyWordsUntilAnsweredAndPlaysEachLine() {
		List<ShadowMediaPlayer> players = players();
		ListView talks = open("talk", 10123, R.id.lv_talks).findViewById(R.id.lv_talks);
		assertEquals("要热的还是冰的？ 热冰", blanks(talks, 2));
		row(talks, 2).findViewById(R.id.btn_talk_item_anwser).performClick();
		assertEquals("要热的还是冰的？ ", blanks(talks, 2));
		row(talks, 2).findViewById(R.id.btn_talk_item_play).performClick();
		// Playing the line starts a media player on the server's sentence.mp3, and the row's play
		// button is selected while it plays.
		waitForPlaying(players, server.mediaUrl() + "/sentence.mp3");
		assertTrue(row(talks, 2).findViewById(R.id.btn_talk_item_play).isSelected());
	}

	@Test
	public void questionIsAskedThenListedAsMine() {
		// Posting needs a member; questionNeedsAMemberAndBothFields covers the signed-out case.
		signIn("brametro02");
		ActivityStudy screen = open("question", 10124, R.id.btn_qa_reg);
		((EditText) screen.findViewById(R.id.ed_qa_subject)).setText("경성 질문");
		((EditText) screen.findViewById(R.id.ed_qa_contents)).setText("谢谢의 두 번째 글자는 경성인가요?");
		screen.findViewById(R.id.btn_qa_reg).performClick();
		waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("질문이 등록되었습니다. 답변이 등록되면 알려 드릴게요.", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog closes the study, so a new one is opened to read the list.
		waitFor("the study closed", screen::isFinishing);

		ActivityStudy again = open("question", 10124, R.id.btn_qa_reg);
		again.findViewById(R.id.tv_examination_submit).performClick();
		ListView mine = again.findViewById(R.id.lv_qa_list);
		// The list must hold three questions, and its first row must be the one just posted.
		waitFor("my questions", () -> mine.getAdapter() != null && mine.getAdapter().getCount() == 3);
		assertEquals("경성 질문", text(row(mine, 0).findViewById(R.id.tv_qa_item_subject)));
	}

	@Test
	public void questionNeedsAMemberAndBothFields() {
		// Signed out, the register button starts ActivitySignin with signupType QUESTION instead
		// of posting.
		open("question", 10124, R.id.btn_qa_reg).findViewById(R.id.btn_qa_reg).performClick();
		assertEquals("QUESTION", started(ActivitySignin.class).getStringExtra("signupType"));

		signIn("brametro02");
		ActivityStudy screen = open("question", 10124, R.id.btn_qa_reg);
		((EditText) screen.findViewById(R.id.ed_qa_subject)).setText("제목만");
		// Only the subject is filled, so the tap is refused with a dialog that asks for both
		// fields.
		screen.findViewById(R.id.btn_qa_reg).performClick();
		assertEquals("제목과 질문을 모두 입력해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
