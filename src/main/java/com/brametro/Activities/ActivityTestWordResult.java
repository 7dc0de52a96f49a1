/*
 * Shows the result of a word test from the caller's extras. The wrong-word list and total word
 * count give a score, a guide line and answer counts next to the average score. The score is then
 * sent once through APIModule, with listeners that do nothing. One button opens the review screen
 * with the wrong words. The other replays the test: ActivityTestWord for a free test, or
 * ActivityStudy when is_course is true. If test_word_size is missing, only the action bar is set.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResWordTest;

import java.util.ArrayList;

public class ActivityTestWordResult extends CActionBarActivity implements View.OnClickListener {
    private TextView tvScore, tvScoreGuide, tvAnswerCount, tvIncorrectCount, tvAvgScore, tvAvgScoreGuide;
    private RelativeLayout rlBtnReview, rlBtnReplay;
    private Context context;
    private APIModule apiModule;
    private String title;
    /**
     * Read from is_course; the launch from ActivityTestWord sets no such extra, so on that path it
     * is false and replay goes back to the free test.
     */
    private boolean isCourse;
    private int score, testWordSize, avgScore, wordTestResultId;
    /**
     * Only the wrongly answered words, as sent in review_word_list; the correct count is derived
     * from its size.
     */
    private ArrayList<ResWordTest.Word> words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_word_result);

        context = this;

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        testWordSize = intent.getIntExtra("test_word_size", -1);
        words = intent.getParcelableArrayListExtra("review_word_list");
        avgScore = intent.getIntExtra("average_score", -1);
        wordTestResultId = intent.getIntExtra("result_id", -1);
        isCourse = intent.getBooleanExtra("is_course", false);

        setCustomActionBar(title);

        // -1 means the test_word_size extra was absent; the early return skips view binding,
        // scoring and sendScore.
        if (testWordSize == -1) {
            return;
        }

        initView();
        setData();
        sendScore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    private void setCustomActionBar(String title) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionbarView = null;
        TextView tvTitle;

        actionbarView = inflater.inflate(R.layout.actionbar_word_detail, null);

        tvTitle = (TextView) actionbarView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        setCustomActionBar(actionbarView, CT_ACTIONBAR_COLOR_DEFALUT, true);
    }

    private void initView() {
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvScoreGuide = (TextView) findViewById(R.id.tv_score_guide);
        tvAnswerCount = (TextView) findViewById(R.id.tv_answer_count);
        tvIncorrectCount = (TextView) findViewById(R.id.tv_incorrect_count);
        tvAvgScore = (TextView) findViewById(R.id.tv_average_score);
        tvAvgScoreGuide = (TextView) findViewById(R.id.tv_average_score_guide);
        rlBtnReview = (RelativeLayout) findViewById(R.id.rl_btn_review);
        rlBtnReplay = (RelativeLayout) findViewById(R.id.rl_btn_replay);

        rlBtnReview.setOnClickListener(this);
        rlBtnReplay.setOnClickListener(this);
    }

    private void setData() {
        if (isCourse) {
            tvAvgScoreGuide.setText("회원님들의 본 강의 평균점수는 ");
        }
        // Correct answers are the total minus the wrong list's size. The score divides by a fixed
        // 10: 10 words with 3 wrong give 7 correct and 700 / 10 = 70.
        int correctCount = testWordSize - words.size();
        score = (correctCount * 100) / 10;

        tvScore.setText(String.valueOf(score));
        tvAnswerCount.setText(String.valueOf(correctCount));
        tvIncorrectCount.setText(String.valueOf(words.size()));
        tvAvgScore.setText(String.valueOf(avgScore) + "점");
        setScoreGuide(score);

        // The score image starts spinning only once the numbers are filled in.
        startAnimation();
    }

    /**
     * Checks the thresholds from the top and uses the first one reached: 94 falls in the >= 90
     * branch, 70 in the >= 70 branch, and anything under 20 in the last.
     */
    private void setScoreGuide(int score) {
        if (score >= 95) {
            tvScoreGuide.setText("완벽합니다");
        } else if (score >= 90) {
            tvScoreGuide.setText("훌륭합니다");
        } else if (score >= 80) {
            tvScoreGuide.setText("참 잘했어요!");
        } else if (score >= 70) {
            tvScoreGuide.setText("잘했어요!");
        } else if (score >= 55) {
            tvScoreGuide.setText("분발하세요");
        } else if (score >= 45) {
            tvScoreGuide.setText("노력하세요");
        } else if (score >= 30) {
            tvScoreGuide.setText("연습하세요");
        } else if (score >= 20) {
            tvScoreGuide.setText("힘내세요");
        } else {
            tvScoreGuide.setText("다시 도전하세요");
        }
    }

    private void startAnimation() {
        //Load the rotation animation
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // Spins indefinitely with a linear interpolator, taking 5000 ms per cycle, so the motion
        // has no easing.
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(5000);
        rotation.setInterpolator(context, android.R.anim.linear_interpolator);

        //Put the animation on the image and start it
        ImageView iv = (ImageView) findViewById(R.id.iv_score);
        iv.startAnimation(rotation);
    }

    /**
     * Must run after setData because score is only set there, and onCreate keeps that order.
     * Success and error are both ignored, and onDestroy cancels the task while the module is held.
     */
    private void sendScore() {
        apiModule = new APIModule();
        apiModule.sendWordTestScore(context, isCourse, wordTestResultId, score, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Review leaves this screen open beneath the review screen, while both replay paths finish
        // it.
        switch (v.getId()) {
            case R.id.rl_btn_review:
                Intent reviewIntent = new Intent(context, ActivityTestWordReview.class);
                reviewIntent.putExtra("title", title);
                reviewIntent.putParcelableArrayListExtra("review_word_list", words);
                startActivity(reviewIntent);
                break;

            case R.id.rl_btn_replay:
                if (!isCourse) {
                    Intent replayIntent = new Intent(context, ActivityTestWord.class);
                    // Falls back to level 1 if this screen was started without a wordLevel extra.
                    replayIntent.putExtra("wordLevel", getIntent().getIntExtra("wordLevel", 1));
                    replayIntent.putExtra("title", title);
                    startActivity(replayIntent);
                } else {
                    // The course replay uses the study id this screen was started with, or -1 if
                    // that extra was absent.
                    int studyId = getIntent().getIntExtra("INTENT_LECTURE_STUDYID", -1);
                    Intent replayIntent = new Intent(context, ActivityStudy.class);
                    replayIntent.putExtra("study_name", title);
                    replayIntent.putExtra("INTENT_LECTURE_STUDYTYPE", "word_test");
                    replayIntent.putExtra("INTENT_LECTURE_STUDYID", studyId);
                    startActivity(replayIntent);
                }
                finish();
                break;
        }
    }
}
