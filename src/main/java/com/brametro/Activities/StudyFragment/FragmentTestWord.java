/*
 * Runs a multiple-choice word quiz inside a fragment. On each resume it loads the word test
 * through lectureManager, but only until one load succeeds. MyAsyncTask then builds one page per
 * word, keeps the pages in mPages and hands them to the pager, while changeIndicator draws the
 * question bar. Tapping a choice locks that page and checks the choice against the word's correct
 * index, adding wrong answers to reviewWordList. nextTesthandler then waits one or two seconds and
 * either moves to the next page or, after the last question, opens the result screen and finishes
 * the host activity.
 */
package com.brametro.Activities.StudyFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brametro.Activities.ActivityDailyWordFavo;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Activities.ActivityTestWordResult;
import com.brametro.Adapters.CTPagerAdapter;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.lectureManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Response.ResWordTest;
import com.brametro.Utils.CTAudioPlayer;
import com.brametro.Utils.CViewPager;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;
import java.util.Vector;

public class FragmentTestWord extends StudyView {

    private View rootView;
    private static final String TAG = "ActivityDailyWord";

    private CViewPager wordViewPager = null;
    private CTPagerAdapter viewpagerAdapter = null;
    private Vector<View> mPages = null;
    private LinearLayout indicatorContainer;
    /**
     * Stays null until loadData gets a result; once it is set, later onResume calls skip
     * reloading, so it doubles as the loaded-once flag.
     */
    private ResLectureDetail.WordTestStudy wordTestStudy = null;

    private String studyType;
    private String title;
    private int studyId;

    private CTAudioPlayer ctAudioPlayer;
    private LinearLayout viewLoading;

    /**
     * Words answered wrongly, in the order they were answered, sent to the result screen. Each
     * question adds at most one entry because its choices stop taking clicks after the first tap.
     */
    private ArrayList<ResWordTest.Word> reviewWordList = new ArrayList<>();

    /**
     * Set in onActivityCreated; nextTesthandler checks it for null before leaving the screen.
     */
    private Context context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_test_word, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requires an arguments bundle; the study type, study id and name read below come from it.
        context = getActivity();
        wordViewPager = (CViewPager) rootView.findViewById(R.id.viewpager_words);
        viewLoading = (LinearLayout) rootView.findViewById(R.id.view_prog_container);
        indicatorContainer = (LinearLayout) rootView.findViewById(R.id.ll_indicator);
        ctAudioPlayer = new CTAudioPlayer();
        // Paging is switched off on the pager; this fragment changes pages itself through
        // nextTesthandler.
        wordViewPager.setPagingEnabled(false);
        studyType = getArguments().getString("study_type");
        studyId = getArguments().getInt("INTENT_LECTURE_STUDYID");
        title = getArguments().getString("study_name");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but loadData returns at once after the first successful load.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any word audio still playing when the fragment is destroyed.
        ctAudioPlayer.playStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_word_favo) {
            // A logged-in member opens the favorites list; anyone else is sent to sign-in with
            // signupType WORDBOOK. Both paths still fall through to the superclass.
            if (ServiceManager.getMemberInfo(context) != null) {
                Intent intent = new Intent(context, ActivityDailyWordFavo.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, ActivitySignin.class);
                intent.putExtra("signupType", "WORDBOOK");
                startActivity(intent);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    public void loadData() {

        if (wordTestStudy != null) {
            Log.i(TAG, "Data object is not null");
            return;
        }

        // A null result shows a retry toast and leaves wordTestStudy null, so the next onResume
        // tries again.
        ResLectureDetail.WordTestStudy result = (ResLectureDetail.WordTestStudy) lectureManager.getLectureDetail(getActivity(), studyType, ResLectureDetail.WordTestStudy.class);

        if(result != null) {
            wordTestStudy = result;
            setWordData(wordTestStudy);
        }else{
            Toast.makeText(context, "잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setWordData(ResLectureDetail.WordTestStudy result) {

        wordTestStudy = result;

        // The pager gets its pages once the AsyncTask finishes, while the indicator is drawn right
        // away for question 0.
        new MyAsyncTask().execute(wordTestStudy);

        // The indicator is drawn for question 0 before the pager has any pages.
        changeIndicator(wordTestStudy.wordTest.size(),0);
    }

    private Vector<View> makeWordPages(ArrayList<ResWordTest.Word> wordTest) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Vector<View> pages = new Vector<View>();

        // One page per word; the speaker button is tagged with index i, which speakerClickListener
        // uses to find the word's audio URL in wordTest.
        for (int i = 0; i < wordTest.size(); i++) {
            ResWordTest.Word word = wordTest.get(i);

            View itemView = layoutInflater.inflate(R.layout.item_test_word_page, null, false);
            Button btnSpeaker = (Button) itemView.findViewById(R.id.btn_dailyword_page_speaker);
            btnSpeaker.setTag(i);
            btnSpeaker.setOnClickListener(speakerClickListener);

            TextView tvChinese = (TextView) itemView.findViewById(R.id.tv_dailyword_page_chinese);
            final TextView tvPinyin = (TextView) itemView.findViewById(R.id.tv_dailyword_page_pinyin);
            final ImageView ivHint = (ImageView)itemView.findViewById(R.id.iv_hint);
            LinearLayout llDistractorBox = (LinearLayout)itemView.findViewById(R.id.ll_distractor_box);

            // Words longer than six characters get a smaller font, so a 7-character word is set at
            // 40dip and a 4-character word at 60dip.
            if(word.chn.length() > 6) {
                tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            }else{
                tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
            }
            tvChinese.setText(word.chn);
            tvPinyin.setText(word.pinyin);
            // Tapping the hint icon reveals the pinyin and hides the icon; nothing hides the
            // pinyin again.
            ivHint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvPinyin.setVisibility(View.VISIBLE);
                    ivHint.setVisibility(View.GONE);
                }
            });

            // Each answer item becomes an equal-weight child of the choice box. Its tag j is the
            // index that checkAnswer compares with the word's correct field.
            for(int j=0; j<word.items.size(); j++) {

                LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f);
                View distractorView = layoutInflater.inflate(R.layout.item_test_word_distractor, null, false);
                TextView tvDistractor = (TextView)distractorView.findViewById(R.id.tv_distractor);
                tvDistractor.setSingleLine();
                tvDistractor.setSelected(true);
                tvDistractor.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvDistractor.setText(word.items.get(j));
                llDistractorBox.addView(distractorView, innerLayoutParams);
                distractorView.setTag(j);
                distractorView.setOnClickListener(distractorSelectListener);
            }
            pages.add(itemView);
        }

        return pages;
    }

    /**
     * msg.what is the page index of the question just answered. With 10 words, a message for page
     * 9 opens the result screen; a message for page 3 moves to page 4 and redraws the indicator
     * with Q5 selected.
     */
    Handler nextTesthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //Data 크기 만큼만 Paging
            if (wordTestStudy.wordTest.size() - 1 == msg.what && context != null && isAdded()) {
                Intent intent = new Intent(context, ActivityTestWordResult.class);
                intent.putExtra("title", title);
                intent.putExtra("test_word_size", wordTestStudy.wordTest.size());
                intent.putExtra("average_score", wordTestStudy.cateAvgScore);
                intent.putExtra("result_id", wordTestStudy.wordTestResultId);
                intent.putExtra("is_course", true);
                intent.putExtra("INTENT_LECTURE_STUDYID", studyId);
                // Carries the wrongly answered words to the result screen, so ResWordTest.Word
                // must be Parcelable for this call to compile.
                intent.putParcelableArrayListExtra("review_word_list", reviewWordList);
                startActivity(intent);
                ((Activity) context).finish();
            } else {
                wordViewPager.setCurrentItem(msg.what + 1);
                changeIndicator(wordTestStudy.wordTest.size(), msg.what + 1);
            }
        }
    };


    /* Listeners */

    OnClickListener distractorSelectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the choice first, which also removes every click listener on the page, and
            // then checks it.
            int index = (Integer)v.getTag();
            setSelectedDistractor(index);
            checkAnswer(index);
        }
    };

    /**
     * Looks up the current page's views in mPages, so it depends on MyAsyncTask having built the
     * pages. Clearing every choice's listener makes each question accept exactly one answer.
     */
    private void setSelectedDistractor(int selectedIndex) {
        int page = wordViewPager.getCurrentItem();
        View rootView = mPages.get(page);
        LinearLayout llDistractorBox = (LinearLayout) rootView.findViewById(R.id.ll_distractor_box);
        RelativeLayout rlDistractor = (RelativeLayout) (llDistractorBox.getChildAt(selectedIndex)).findViewById(R.id.rl_distractor_container);
        TextView tvDistractor = (TextView) rlDistractor.findViewById(R.id.tv_distractor);

        for(int i=0;i<llDistractorBox.getChildCount();i++) {
            llDistractorBox.getChildAt(i).setOnClickListener(null);
        }

        rlDistractor.setBackgroundResource(R.drawable.btn_selected_distractor_skyblue_round);
        tvDistractor.setTextColor(Color.WHITE);

    }
    /**
     * Compares the tapped index with the word's correct index. A right answer shows the correct
     * mark and advances after 1000 ms. A wrong one records the word, outlines the right choice,
     * vibrates for 250 ms and advances after 2000 ms. Both paths post the current page index as
     * the message's what.
     */
    private void checkAnswer(int selectedIndex) {

        int currentPage = wordViewPager.getCurrentItem();
        View currentPageView = mPages.get(currentPage);
        LinearLayout llDistractorBox = (LinearLayout)currentPageView.findViewById(R.id.ll_distractor_box);
        RelativeLayout selectedDistractor = (RelativeLayout)(llDistractorBox.getChildAt(selectedIndex)).findViewById(R.id.rl_distractor_container);

        int correct = wordTestStudy.wordTest.get(currentPage).correct;
        if(correct == selectedIndex){

            Toast toast = Toast.makeText(context, "정답입니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            ImageView ivCorrect = (ImageView)currentPageView.findViewById(R.id.iv_correct);
            ivCorrect.setVisibility(View.VISIBLE);
            selectedDistractor.findViewById(R.id.iv_fill_answer).setVisibility(View.VISIBLE);
            selectedDistractor.findViewById(R.id.iv_circle_distractor).setBackgroundResource(R.drawable.white_bold_stroke_circle);

            nextTesthandler.sendEmptyMessageDelayed(currentPage, 1000);
        }else{
            Toast toast = Toast.makeText(context, "오답노트에 등록되었습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            ImageView ivIncorrect = (ImageView)currentPageView.findViewById(R.id.iv_incorrect);
            ivIncorrect.setVisibility(View.VISIBLE);

            ResWordTest.Word word = wordTestStudy.wordTest.get(currentPage);
            reviewWordList.add(word);

            // The word's correct value must be a valid child index in the choice box, or
            // getChildAt returns null here.
            RelativeLayout rlCorrectAnswer = (RelativeLayout)(llDistractorBox.getChildAt(correct)).findViewById(R.id.rl_distractor_container);
            rlCorrectAnswer.findViewById(R.id.iv_circle_distractor).setVisibility(View.GONE);
            rlCorrectAnswer.findViewById(R.id.iv_check_answer).setVisibility(View.VISIBLE);
            rlCorrectAnswer.setBackgroundResource(R.drawable.btn_red_stroke_round);

            nextTesthandler.sendEmptyMessageDelayed(currentPage, 2000);

            // Vibrating requires the app to hold the VIBRATE permission.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(250);
        }
    }

    OnClickListener speakerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Object tag = v.getTag();

            if (v.getId() == R.id.btn_dailyword_page_speaker) {
                // The tag is the word index set in makeWordPages. Out-of-range positions and a
                // null list are ignored, and earlier playback is stopped before the new URL is
                // loaded.
                int position = Integer.valueOf(tag.toString());
                ArrayList<ResWordTest.Word> wordList = wordTestStudy.wordTest;
                if (wordList != null && wordList.size() > position) {
                    String wordMP3Url = wordList.get(position).wordMP3Url;
                    ctAudioPlayer.playStop();
                    ctAudioPlayer.playerLoad(wordMP3Url);
                }
            }
        }
    };

    /**
     * Draws one segment per question across the device width minus 80dp, with the current
     * question's segment twice as wide. For example, 840px of room and 10 questions give 84px
     * segments and a 168px selected one; the division is integer, so leftover pixels are dropped.
     */
    private void changeIndicator(int dataSize, int position) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RelativeLayout.LayoutParams normalSize = null, selectedSize = null;
        int totalWidth = CommonUtil.getDeviceWidth(context) - CommonUtil.getPx(context, 80);
        int indiWidth = totalWidth / dataSize;
        int indiHeight = CommonUtil.getPx(context, 30);

        normalSize = new RelativeLayout.LayoutParams(indiWidth, indiHeight);
        selectedSize = new RelativeLayout.LayoutParams(indiWidth * 2, indiHeight);

        // The whole row is rebuilt on every call rather than updated in place.
        indicatorContainer.removeAllViews();
        for (int i = 0; i < dataSize; i++) {
            if (i == (position)) {
                View v = layoutInflater.inflate(R.layout.view_test_word_indicator, null);
                LinearLayout llSelectedIndiView = (LinearLayout) v.findViewById(R.id.ll_selected_indi_view);
                TextView tvIndex = (TextView) v.findViewById(R.id.tv_index);
                View vBar = v.findViewById(R.id.bar);
                vBar.setBackgroundColor(Color.parseColor("#c02027"));

                llSelectedIndiView.setVisibility(View.VISIBLE);
                // The label is 1-based, so position 0 shows Q1.
                tvIndex.setText("Q" + (position + 1));

                indicatorContainer.addView(v, selectedSize);
            } else {
                View v = layoutInflater.inflate(R.layout.view_test_word_indicator, null);
                indicatorContainer.addView(v, normalSize);
            }
        }
    }

    /**
     * The page views are built in onPreExecute on the thread that called execute(). doInBackground
     * only passes the same vector through, and onPostExecute attaches it to the pager.
     */
    public class MyAsyncTask extends AsyncTask<ResLectureDetail.WordTestStudy, Void, Vector<View>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are built on the main thread, where execute() is called. mPages is also
            // stored on the fragment because setSelectedDistractor and checkAnswer look up the
            // current page's views in it.
            mPages = makeWordPages(wordTestStudy.wordTest);
        }

        @Override
        protected Vector<View> doInBackground(ResLectureDetail.WordTestStudy... params) {
            return mPages;
        }

        @Override
        protected void onPostExecute(Vector<View> result) {
            super.onPostExecute(result);
            // The adapter receives the same vector that is stored in mPages, so pager positions
            // and mPages indexes match, which is what the click handlers rely on.
            viewpagerAdapter = new CTPagerAdapter(result);
            wordViewPager.setAdapter(viewpagerAdapter);
            // The loading view is hidden only after the pager has its adapter.
            viewLoading.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
