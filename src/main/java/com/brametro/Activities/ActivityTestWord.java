/*
 * Runs a multiple-choice word quiz. Words for a level come from APIModule, and each word becomes
 * one pager page with a speaker button, a pinyin hint and one tappable choice per item. A row of
 * indicators marks the current question. A tap on a choice locks that page, marks it right or
 * wrong, and records wrong words in reviewWordList. It then posts a delayed message whose what
 * field is the answered page. NextTextHandler routes that message to handleMessage, which moves
 * the pager and indicator on by one, or after the last page opens ActivityTestWordResult and
 * finishes.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.Application.ActivityManager;
import com.brametro.Adapters.CTPagerAdapter;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResWordTest;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CTAudioPlayer;
import com.brametro.Utils.CViewPager;
import com.brametro.Utils.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class ActivityTestWord extends CActionBarActivity {
    private final static String TAG = "ActivityDailyWord";
    /**
     * Category passed to getWordTest and on to the result screen; it stays -1 when neither the
     * wordLevel extra nor a deep-link cateid supplies it.
     */
    private int wordLevel;
    private String title;

    private CViewPager wordViewPager = null;
    private CTPagerAdapter viewpagerAdapter = null;
    private APIModule apiModule = null;

    private Vector<View> mPages = null;
    private ResWordTest resWordTest = null;
    /**
     * Words answered wrongly, in answer order, one entry per wrong tap because each page locks
     * after its first choice; handed to the result screen as review_word_list.
     */
    private ArrayList<ResWordTest.Word> reviewWordList = new ArrayList<ResWordTest.Word>();
    private LinearLayout viewLoading, indicatorContainer;
    private Context context = null;
    private CTAudioPlayer ctAudioPlayer;
    /**
     * Created with the activity so that the delayed advance messages posted by checkAnswer come
     * back to this instance's handleMessage.
     */
    private NextTextHandler nextTestHandler = new NextTextHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_word);
        context = this;

        Intent intent = getIntent();
        wordLevel = intent.getIntExtra("wordLevel", -1);
        title = intent.getStringExtra("title");
        if (title == null) {
            title = "HSK 단어 무료 테스트";
        }

        // A deep link's cateid query parameter overrides the wordLevel extra; for example, a URI
        // with cateid=3 sets wordLevel to 3 whatever the extra held.
        Uri data = getIntent().getData();
        if (data != null) {
            String cateId = data.getQueryParameter("cateid");
            if (cateId != null) {
                wordLevel = Integer.parseInt(cateId);
            }
        }

        setCustomActionBar(title);
        wordViewPager = (CViewPager) findViewById(R.id.viewpager_words);
        viewLoading = (LinearLayout) findViewById(R.id.view_prog_container);
        indicatorContainer = (LinearLayout) findViewById(R.id.ll_indicator);
        ctAudioPlayer = new CTAudioPlayer();
        // The pager is set up with paging disabled before it has any pages; here the page only
        // changes when handleMessage calls setCurrentItem after an answer.
        wordViewPager.setPagingEnabled(false);
        // The loading view stays visible during the request, and the pager gets no adapter until
        // MyAsyncTask finishes.
        getWord(wordLevel);

        // Logs one select_free_study event per creation, with the study type taken from this
        // class's simple name.
        Bundle params = new Bundle();
        params.putInt("study_count", 1);
        params.putString("study_type", this.getClass().getSimpleName());
        mFirebaseAnalytics.logEvent("select_free_study", params);
    }

    private void setCustomActionBar(String title) {
        LayoutInflater inflater = LayoutInflater.from(ActivityTestWord.this);
        View actionbarView = null;
        TextView tvTitle;

        actionbarView = inflater.inflate(R.layout.actionbar_word_detail, null);

        tvTitle = (TextView) actionbarView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        setCustomActionBar(actionbarView, CT_ACTIONBAR_COLOR_DEFALUT, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the flag is set again each time the activity returns to the
        // foreground.
        ActivityManager.getInstance().setActiviting(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any word audio that is still playing, then cancels the pending word request and
        // drops the module so it is not reused.
        ctAudioPlayer.playStop();
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.daily_word_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_word_favo) {
            // The favourites list opens only when member info exists; otherwise sign-in is started
            // with signupType WORDBOOK instead.
            if (ServiceManager.getMemberInfo(context) != null) {
                startActivity(new Intent(ActivityTestWord.this, ActivityDailyWordFavo.class));
            } else {
                Intent signinIntent = new Intent(context, ActivitySignin.class);
                signinIntent.putExtra("signupType", "WORDBOOK");
                startActivity(signinIntent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On failure the loading view is hidden and the error shown; no pages are built.
     */
    private void getWord(int wordLevel) {
        apiModule = new APIModule();
        // The untyped response is cast to ResWordTest and passed to setWordData, which stores it
        // and builds the pages from its wordTest list.
        apiModule.getWordTest(context, wordLevel, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                ResWordTest resWordTest = (ResWordTest) response;
                setWordData(resWordTest);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                viewLoading.setVisibility(View.INVISIBLE);
                CTAlert.showDialog(context, ErrorManager.getErrorMessage(context, error));
            }
        });
    }

    /**
     * The indicator is drawn for page 0 right away, while the pager gets its page views only once
     * MyAsyncTask finishes.
     */
    private void setWordData(ResWordTest resWordTest) {
        this.resWordTest = resWordTest;

        new MyAsyncTask().execute(this.resWordTest);
        changeIndicator(resWordTest.wordTest.size(), 0);
    }

    /**
     * Builds one page per word, in list order, so page i, speaker tag i and wordTest index i
     * always refer to the same word.
     */
    private Vector<View> makeWordPages(ArrayList<ResWordTest.Word> words) {
        LayoutInflater inflater = LayoutInflater.from(context);
        Vector<View> mPages = new Vector<View>();

        for (int i = 0; i < words.size(); i++) {
            final ResWordTest.Word word = words.get(i);

            View view = inflater.inflate(R.layout.item_test_word_page, null, false);

            Button btnSpeaker = (Button) view.findViewById(R.id.btn_dailyword_page_speaker);
            // The Integer index is read back later as a string by speakerClickListener to find the
            // word's audio URL.
            btnSpeaker.setTag(i);
            btnSpeaker.setOnClickListener(speakerClickListener);

            final TextView tvChinese = (TextView) view.findViewById(R.id.tv_dailyword_page_chinese);
            final TextView tvPinyin = (TextView) view.findViewById(R.id.tv_dailyword_page_pinyin);
            final ImageView ivHint = (ImageView) view.findViewById(R.id.iv_hint);
            LinearLayout llDistractorBox = (LinearLayout) view.findViewById(R.id.ll_distractor_box);

            // Words longer than six characters get the smaller size: a seven-character word gets
            // 40dip, a two-character word 60dip.
            if (word.chn.length() > 6) {
                tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            } else {
                tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
            }
            tvChinese.setText(word.chn);
            tvPinyin.setText(word.pinyin);

            // Tapping the hint icon shows the pinyin and removes the icon, so the hint can be
            // revealed only once per page.
            ivHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvPinyin.setVisibility(View.VISIBLE);
                    ivHint.setVisibility(View.GONE);
                }
            });

            for (int k = 0; k < word.items.size(); k++) {
                // Each choice gets weight 1, so the choices share the box equally along its
                // orientation; with four items, each takes a quarter.
                LinearLayout.LayoutParams dl = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                View distractor = inflater.inflate(R.layout.item_test_word_distractor, null, false);
                TextView tvDistractor = (TextView) distractor.findViewById(R.id.tv_distractor);

                tvDistractor.setSingleLine();
                // Selecting the single-line view lets its MARQUEE ellipsize scroll long choice
                // text instead of leaving it cut off.
                tvDistractor.setSelected(true);
                tvDistractor.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvDistractor.setText(word.items.get(k));
                llDistractorBox.addView(distractor, dl);
                // The tag k is the choice index that distractorSelectListener passes to
                // setSelectedDistractor and checkAnswer, where it is compared with the word's
                // correct index.
                distractor.setTag(k);
                distractor.setOnClickListener(distractorSelectListener);
            }

            mPages.add(view);
        }

        return mPages;
    }

    public class MyAsyncTask extends AsyncTask<ResWordTest, Void, Vector<View>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are built on the main thread, where execute() is called. Also stores the
            // pages in the mPages field. setSelectedDistractor and checkAnswer index into it by
            // pager position.
            mPages = makeWordPages(resWordTest.wordTest);
        }

        @Override
        protected Vector<View> doInBackground(ResWordTest... params) {
            // Returns the pages already built in onPreExecute, so no view work happens on the
            // background thread.
            return mPages;
        }

        @Override
        protected void onPostExecute(Vector<View> mPages) {
            super.onPostExecute(mPages);

            // onPostExecute runs on the main thread, which is where the adapter is attached and
            // the loading view hidden; the list is the same one held in mPages.
            viewpagerAdapter = new CTPagerAdapter(mPages);
            wordViewPager.setAdapter(viewpagerAdapter);

            viewLoading.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Selection runs before the answer check, and setSelectedDistractor clears every choice
     * listener on the page, so each page accepts only one answer.
     */
    View.OnClickListener distractorSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int selectedIndex = (Integer) v.getTag();

            setSelectedDistractor(selectedIndex);
            checkAnswer(selectedIndex);
        }
    };

    /**
     * Reads the word index from the button tag set in makeWordPages, returns early if the list is
     * null or the index is past its end, then restarts playback with that word's wordMP3Url.
     */
    View.OnClickListener speakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String viewTag = null;

            Object tag = view.getTag();
            if (tag != null) {
                viewTag = tag.toString();

            } else {
                viewTag = null;
            }
            switch (view.getId()) {
                case R.id.btn_dailyword_page_speaker:
                    int wordIndex = Integer.valueOf(viewTag);
                    ArrayList<ResWordTest.Word> words = resWordTest.wordTest;

                    if (words == null || words.size() <= wordIndex) {
                        return;
                    }

                    String mp3url = words.get(wordIndex).wordMP3Url;
                    ctAudioPlayer.playStop();
                    ctAudioPlayer.playerLoad(mp3url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Works on the page at the pager's current position, reaching the tapped choice by its index
     * among the box's children.
     */
    private void setSelectedDistractor(int index) {
        View view = mPages.get(wordViewPager.getCurrentItem());
        LinearLayout llDistractorBox = (LinearLayout) view.findViewById(R.id.ll_distractor_box);
        RelativeLayout rlDistractorContainer = (RelativeLayout) llDistractorBox.getChildAt(index).findViewById(
                R.id.rl_distractor_container);
        TextView tvDistractor = (TextView) rlDistractorContainer.findViewById(R.id.tv_distractor);

        // Clearing every choice listener locks the page, so a second tap cannot add the word to
        // reviewWordList twice or post a second advance message.
        for (int i = 0; i < llDistractorBox.getChildCount(); i++) {
            View distractor = llDistractorBox.getChildAt(i);
            distractor.setOnClickListener(null);
        }

        rlDistractorContainer.setBackgroundResource(R.drawable.btn_selected_distractor_skyblue_round);
        tvDistractor.setTextColor(Color.WHITE);
    }

    private void checkAnswer(int selectedPosition) {
        int currentPage = wordViewPager.getCurrentItem();
        View currentPageView = mPages.get(currentPage);
        LinearLayout llDistractorBox = (LinearLayout) currentPageView.findViewById(R.id.ll_distractor_box);
        RelativeLayout rlSelectedDistractorContainer = (RelativeLayout) llDistractorBox.getChildAt(selectedPosition)
                .findViewById(R.id.rl_distractor_container);
        // correct is an index into the word's items, in the same index space as the choice tags,
        // so a direct equality check decides the answer.
        final int correctAnswerPosition = resWordTest.wordTest.get(currentPage).correct;
        Toast toast;

        if (correctAnswerPosition == selectedPosition) {
            toast = Toast.makeText(context, "정답입니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            ImageView ivCorrect = (ImageView) currentPageView.findViewById(R.id.iv_correct);
            ivCorrect.setVisibility(View.VISIBLE);

            View ivFillAnswer = rlSelectedDistractorContainer.findViewById(R.id.iv_fill_answer);
            ivFillAnswer.setVisibility(View.VISIBLE);

            View ivCircle = rlSelectedDistractorContainer.findViewById(R.id.iv_circle_distractor);
            ivCircle.setBackgroundResource(R.drawable.white_bold_stroke_circle);

            // The message's what field carries the answered page so handleMessage knows which page
            // to move past; the 1000 ms delay keeps the marks on screen first.
            nextTestHandler.sendEmptyMessageDelayed(currentPage, 1000);
        } else {
            toast = Toast.makeText(context, "오답노트에 등록되었습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            ImageView ivInCorrect = (ImageView) currentPageView.findViewById(R.id.iv_incorrect);
            ivInCorrect.setVisibility(View.VISIBLE);

            ArrayList<ResWordTest.Word> words = resWordTest.wordTest;
            ResWordTest.Word wrongWord = words.get(currentPage);
            // The whole word is stored, not just its index, so the result and review screens can
            // show it without the test response.
            reviewWordList.add(wrongWord);

            // The correct choice is outlined in red and gets a check mark, so the user sees the
            // right answer during the longer 2000 ms pause.
            RelativeLayout correctAnswerContainer = (RelativeLayout) llDistractorBox.getChildAt(correctAnswerPosition)
                    .findViewById(R.id.rl_distractor_container);

            View circle = correctAnswerContainer.findViewById(R.id.iv_circle_distractor);
            circle.setVisibility(View.GONE);

            View checkAnswer = correctAnswerContainer.findViewById(R.id.iv_check_answer);
            checkAnswer.setVisibility(View.VISIBLE);

            correctAnswerContainer.setBackgroundResource(R.drawable.btn_red_stroke_round);

            nextTestHandler.sendEmptyMessageDelayed(currentPage, 2000);

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 250 ms only on a wrong answer, alongside the toast.
            vibrator.vibrate(250);
        }
    }

    private void handleMessage(android.os.Message msg) {
        // msg.what is the answered page: with 10 words, what 9 ends the test, while what 4 moves
        // the pager to page 5 and redraws the indicator as Q6.
        if ((resWordTest.wordTest.size() - 1) == msg.what) {
            Intent intent = new Intent(context, ActivityTestWordResult.class);
            intent.putExtra("title", title);
            intent.putExtra("wordLevel", wordLevel);
            intent.putExtra("test_word_size", resWordTest.wordTest.size());
            intent.putExtra("average_score", resWordTest.cateAvgScore);
            intent.putExtra("result_id", resWordTest.wordTestResultId);
            // The result screen computes the correct count as test_word_size minus the size of
            // this list.
            intent.putParcelableArrayListExtra("review_word_list", reviewWordList);
            startActivity(intent);
            finish();

        } else {
            int currentPage = msg.what + 1;
            wordViewPager.setCurrentItem(currentPage);

            changeIndicator(resWordTest.wordTest.size(), currentPage);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a delayed message still queued after the
     * activity is gone is dropped.
     */
    private static class NextTextHandler extends Handler {
        private WeakReference<ActivityTestWord> mActivity;

        public NextTextHandler(ActivityTestWord activity) {
            mActivity = new WeakReference<ActivityTestWord>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ActivityTestWord activity = mActivity.get();

            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Rebuilds the whole row on each call. The width left after subtracting 80dp from the device
     * width is split evenly by wordLength, and the current index gets twice that width plus a red
     * bar and a label. For example, 1000 px and 10 words give 100 px slots and a 200 px current
     * slot.
     */
    private void changeIndicator(int wordLength, int index) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int deviceWidth = CommonUtil.getDeviceWidth(context) - CommonUtil.getPx(context, 80);
        int widthPerIndicator = deviceWidth / wordLength;
        int indicatorHeight = CommonUtil.getPx(context, 30);

        RelativeLayout.LayoutParams indiParams = new RelativeLayout.LayoutParams(widthPerIndicator, indicatorHeight);
        RelativeLayout.LayoutParams selectedIndiParams = new RelativeLayout.LayoutParams((widthPerIndicator * 2),
                indicatorHeight);

        indicatorContainer.removeAllViews();
        for (int i = 0; i < wordLength; i++) {

            if (i == index) {
                View indicator = inflater.inflate(R.layout.view_test_word_indicator, null);
                View bar = indicator.findViewById(R.id.bar);
                bar.setBackgroundColor(Color.parseColor("#c02027"));

                View view = indicator.findViewById(R.id.ll_selected_indi_view);
                view.setVisibility(View.VISIBLE);
                TextView tvIndex = (TextView) indicator.findViewById(R.id.tv_index);
                // The label is one-based, so index 0 shows Q1.
                tvIndex.setText("Q" + (index + 1));

                indicatorContainer.addView(indicator, selectedIndiParams);
            } else {
                View indicator = inflater.inflate(R.layout.view_test_word_indicator, null);

                indicatorContainer.addView(indicator, indiParams);
            }
        }
    }
}
