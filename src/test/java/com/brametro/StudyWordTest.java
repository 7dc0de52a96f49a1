package com.brametro;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brametro.Activities.ActivityDailyWordFavo;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Activities.ActivityStudy;
import com.brametro.Network.APIModule;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Response.ResWordBook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudyWordTest extends AppTest {

	/** The word study of lecture 1011 with its six words (the first three on screen). */
	private static ActivityStudy wordStudy() {
		ActivityStudy study = Robolectric.buildActivity(ActivityStudy.class, StudyVideoTest.studyIntent("word", 10113, "단어 학습")).setup().get();
		ListView words = study.findViewById(R.id.lv_words);
		waitFor("the words", () -> words.getAdapter() != null && words.getAdapter().getCount() == 6 && words.getChildCount() > 2);
		return study;
	}

	private static View row(ActivityStudy study, int position) {
		return ((ListView) study.findViewById(R.id.lv_words)).getChildAt(position);
	}

	private static void tap(ActivityStudy study, int position) {
		shadowOf((ListView) study.findViewById(R.id.lv_words)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int speaker(ActivityStudy study, int position) {
		return shadowOf(row(study, position).findViewById(R.id.iv_speaker).getBackground()).getCreatedFromResId();
	}

	@Test
	public void wordListPlaysAWordAndSavesCheckedWordsToTheWordBook() {
		List<DataSource> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(800, 0);
		});
		signIn("brametro02");
		ActivityStudy study = wordStudy();
		ResLectureDetail.Word xiexie = (ResLectureDetail.Word) ((ListView) study.findViewById(R.id.lv_words)).getItemAtPosition(1);
		assertEquals("谢谢", ((TextView) row(study, 1).findViewById(R.id.tv_word_item_chinese)).getText().toString());
		assertEquals("xièxie", ((TextView) row(study, 1).findViewById(R.id.tv_word_item_pinyin)).getText().toString());

		tap(study, 1);
		assertEquals(DataSource.toDataSource(xiexie.wordMP3Url), played.get(0));
		assertEquals(R.drawable.word_speaker_selected, speaker(study, 1));
		assertEquals(R.drawable.word_speaker, speaker(study, 0));

		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_study_word));
		View save = study.findViewById(R.id.btn_word_save);
		assertTrue(save.isShown());
		tap(study, 1);
		tap(study, 2);
		save.performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("2개의 단어를 단어장에 저장했습니다.", ShadowToast.getTextOfLatestToast());

		// Read back through the app's own call.
		ResWordBook[] book = new ResWordBook[1];
		new APIModule().getWordBook(study, response -> book[0] = (ResWordBook) response, error -> { });
		waitFor("the word book", () -> book[0] != null);
		List<Integer> ids = book[0].words.stream().map(w -> w.dictId).collect(Collectors.toList());
		assertTrue(ids.toString(), ids.contains(5002) && ids.contains(5003));
		assertEquals(5, ids.size());
	}

	@Test
	public void savingNeedsANewCheckedWord() {
		signIn("brametro02");
		ActivityStudy study = wordStudy();
		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_study_word));
		View save = study.findViewById(R.id.btn_word_save);
		save.performClick();
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("저장할 단어를 선택해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		tap(study, 0); // 你好 is in brametro02's word book already
		save.performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("이미 단어장에 있는 단어입니다.", ShadowToast.getTextOfLatestToast());

		// Leaving save mode hides the button again.
		study.onOptionsItemSelected(new RoboMenuItem(R.id.action_study_word));
		assertFalse(save.isShown());
	}

	@Test
	public void menusOpenMyWordsAndChooseTheLanguagesShown() {
		ActivityStudy guest = wordStudy();
		guest.onOptionsItemSelected(new RoboMenuItem(R.id.action_mywords));
		assertTrue(opens(nextStarted(), ActivitySignin.class));

		guest.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_option));
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.ll_pin).performClick();
		options.findViewById(R.id.ll_kr).performClick();
		// The last language shown can't be taken away.
		options.findViewById(R.id.ll_ch).performClick();
		assertEquals(guest.getString(R.string.message_view_option_language_select_guide), ShadowToast.getTextOfLatestToast());
		options.findViewById(R.id.btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(options.isShowing());
		assertTrue(row(guest, 0).findViewById(R.id.tv_word_item_chinese).isShown());
		assertFalse(row(guest, 0).findViewById(R.id.tv_word_item_pinyin).isShown());
		assertFalse(row(guest, 0).findViewById(R.id.tv_word_item_translate).isShown());

		signIn("brametro02");
		guest.onOptionsItemSelected(new RoboMenuItem(R.id.action_mywords));
		assertTrue(opens(nextStarted(), ActivityDailyWordFavo.class));
	}
}
