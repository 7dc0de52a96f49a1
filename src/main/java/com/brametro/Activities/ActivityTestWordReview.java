/*
 * Shows the words passed in under the intent extra "review_word_list" as swipeable pages, one per
 * word, with previous and next arrows, a speaker button that plays the word's audio, and a button
 * that adds the current word to the member's word book through APIModule. onCreate wires the views
 * and listeners, then setWords runs MyAsyncTask. Its background step builds one inflated page per
 * word in makeWordPages, and its completion step installs the pages in a CTPagerAdapter and
 * reveals the register button. The words field is shared by the page builder and every listener,
 * and pager index i maps to words.get(i), which the navigation, register and speaker handlers rely
 * on.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.CTPagerAdapter;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResWordBook;
import com.brametro.Response.ResWordTest.Word;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CTAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ActivityTestWordReview extends CActionBarActivity {

	private ViewPager wordViewPager = null;
	private CTPagerAdapter viewpagerAdapter = null;
	/**
	 * Word list from the launching intent; the listeners read the current word from this field,
	 * not from the page views.
	 */
	private ArrayList<Word> words;
	/** 현재 Context */
	private Context context = null;
	private APIModule apiModule = null;

	private Button btnRegister = null;
	private LinearLayout viewLoading;
	private CTAudioPlayer ctAudioPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test_word_review);

		context = this;
		// makeWordPages iterates this list without a null check, so the launcher must supply the
		// extra; an empty list yields an empty pager.
		words = getIntent().getParcelableArrayListExtra("review_word_list");
		setCustomActionBar("오답단어학습");

		wordViewPager = (ViewPager) findViewById(R.id.viewpager_words);
		btnRegister = (Button) findViewById(R.id.btn_word_register);
		viewLoading = (LinearLayout) findViewById(R.id.view_prog_container);

		ImageView preView = (ImageView) findViewById(R.id.iv_pre);
		ImageView nextView = (ImageView) findViewById(R.id.iv_next);

		btnRegister.setOnClickListener(registerClickListener);
		preView.setOnClickListener(preClickListener);
		nextView.setOnClickListener(nextClickListener);

		ctAudioPlayer = new CTAudioPlayer();
		// Runs after the views are looked up, since the task's completion step writes into
		// wordViewPager, btnRegister and viewLoading.
		setWords();
	}

	private void setCustomActionBar(String title) {
		LayoutInflater inflator = LayoutInflater.from(this);
		View view = inflator.inflate(R.layout.actionbar_word_detail, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(title);

		setCustomActionBar(view, CT_ACTIONBAR_COLOR_DEFALUT, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playback started by the speaker button when the screen is destroyed.
		ctAudioPlayer.playStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.daily_word_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			// Favourites need a signed-in member: without member info the sign-in screen opens
			// with signupType WORDBOOK, otherwise the favourites list opens directly.
			case R.id.action_word_favo:
				if (ServiceManager.getMemberInfo(context) == null) {
					Intent i = new Intent(context, ActivitySignin.class);
					i.putExtra("signupType", "WORDBOOK");
					startActivity(i);
				} else {
					startActivity(new Intent(this, ActivityDailyWordFavo.class));
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setWords() {
		MyAsyncTask task = new MyAsyncTask();
		task.execute(words);
	}

	/**
	 * Takes the word list and produces the finished page views; doInBackground delegates to
	 * makeWordPages, and onPostExecute installs the result on the UI thread.
	 */
	public class MyAsyncTask extends AsyncTask<ArrayList<Word>, Void, Vector<View>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Vector<View> doInBackground(ArrayList<Word>... params) {
			return makeWordPages(params[0]);
		}

		@Override
		protected void onPostExecute(Vector<View> result) {
			super.onPostExecute(result);
			viewpagerAdapter = new CTPagerAdapter(result);
			wordViewPager.setAdapter(viewpagerAdapter);
			// The register button appears and the loading view hides only after the pager has its
			// pages.
			btnRegister.setVisibility(View.VISIBLE);
			viewLoading.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Builds one page per word, in list order, each showing the Chinese text, pinyin, Korean
	 * meaning and a 1-based position over the total, e.g. "3" and "10" for the third of ten words.
	 */
	private Vector<View> makeWordPages(ArrayList<Word> wordList) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		Vector<View> pageList = new Vector<View>();
		for (int i = 0; i < wordList.size(); i++) {
			TextView tvChn,
					tvPinyin, tvKorean,
					tvSize,
					tvPageIndex;
			Button btnSpeaker;
			Word wordResult = wordList.get(i);

			view = inflater.inflate(R.layout.item_daily_word_page, null, false);
			btnSpeaker = (Button) view.findViewById(R.id.btn_dailyword_page_speaker);
			// The tag stores the word index so the shared speakerClickListener can tell which
			// word's audio to play.
			btnSpeaker.setTag(i);
			btnSpeaker.setOnClickListener(speakerClickListener);

			tvSize = (TextView) view.findViewById(R.id.tv_size);
			tvPageIndex = (TextView) view.findViewById(R.id.tv_index);

			tvChn = (TextView) view.findViewById(R.id.tv_dailyword_page_chinese);
			tvPinyin = (TextView) view.findViewById(R.id.tv_dailyword_page_pinyin);
			tvKorean = (TextView) view.findViewById(R.id.tv_dailyword_page_korean);

			tvSize.setText(String.valueOf(wordList.size()));
			tvPageIndex.setText(String.valueOf(i + 1));
			tvChn.setText(wordResult.chn);
			tvPinyin.setText(wordResult.pinyin);
			tvKorean.setText(wordResult.kor);

			// Longer Chinese text gets a smaller font: a 7-character word is set to size 35, a
			// 6-character one to 55.
			if (wordResult.chn.length() > 6) {
				tvChn.setTextSize(35);
			} else {
				tvChn.setTextSize(55);
			}
			pageList.add(view);
		}
		return pageList;
	}

	View.OnClickListener preClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Moves back only from index 1 or higher, so the first page stays put.
			if (wordViewPager.getCurrentItem() - 1 > -1) {
				wordViewPager.setCurrentItem(wordViewPager.getCurrentItem() - 1);
			}
		}
	};

	View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Moves forward only while a next word exists: with 5 words, index 3 advances to 4,
			// but index 4 stays.
			if (wordViewPager.getCurrentItem() + 1 < words.size()) {
				wordViewPager.setCurrentItem(wordViewPager.getCurrentItem() + 1);
			}
		}
	};

	View.OnClickListener registerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int page = wordViewPager.getCurrentItem();

			// An empty list has no current word, so nothing is sent.
			if (words.size() == 0) {
				return;
			}

			Word wordItem = words.get(page);
			Map<String, String> params = new HashMap<String, String>();
			// Only the current page's word is registered, sent as the first entry of the dictId
			// array parameter.
			params.put("dictId[0]", String.valueOf(wordItem.dictId));
			apiModule = new APIModule();
			apiModule.addWordBook(context, params, new Response.Listener<ResWordBook>() {
				@Override
				public void onResponse(ResWordBook response) {
					// A server message is shown as a toast only when it is present and non-empty;
					// otherwise the user sees nothing.
					if (response != null) {
						if (response.message != null && response.message.length() > 0) {
							CTAlert.showToast(context, response.message);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server failures are turned into readable text by ErrorManager and
					// shown in a dialog.
					String strErrMessage = ErrorManager.getErrorMessage(context, error);
					CTAlert.showDialog(context, strErrMessage);
				}
			});

		}
	};

	View.OnClickListener speakerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			switch (v.getId()) {
				case R.id.btn_dailyword_page_speaker: {
					// Turns the tag set in makeWordPages back into the word index; the size check
					// below skips an index outside the list.
					int index = Integer.valueOf(tag.toString());
					ArrayList<Word> words = ActivityTestWordReview.this.words;
					if (words != null) {
						if (words.size() > index) {
							String mp3Url = words.get(index).wordMP3Url;
							// Each tap stops the current playback before loading the tapped word's
							// MP3 URL.
							ctAudioPlayer.playStop();
							ctAudioPlayer.playerLoad(mp3Url);
						}
					}
					break;
				}
			}
		}
	};

}
