/*
 * Draws a countdown as digit images, two per unit for days, hours, minutes and seconds, and
 * refreshes it from a repeating timer. The caller sets the digit drawables with setNumberImage,
 * the visible groups with setVisible, and the start time and duration with setRemainTimeInfo, then
 * calls startTimer. Every tick posts a message whose handler asks PopupManager for the remaining
 * milliseconds and passes them to setTime. setTime splits them into units, picks an image for each
 * digit, and removes the day group when less than a day remains. The timer is cancelled when a new
 * one starts and when the fragment is destroyed.
 */
package com.brametro.Activities.Views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brametro.Manager.PopupManager;
import com.brametro.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TimerFragment extends Fragment {
    Context context;
    View rootView;

    LinearLayout timerContainer;

    LinearLayout llDay;
    LinearLayout llHour;
    LinearLayout llMin;
    LinearLayout llSecond;

    ImageView dayFirst;
    ImageView daySecond;

    ImageView hourFirst;
    ImageView hourSecond;

    ImageView minFirst;
    ImageView minSecond;

    ImageView secondFirst;
    ImageView secondSecond;

    ImageView dayStart;
    ImageView hourStart;
    ImageView minStart;
    ImageView secondStart;

    /**
     * Drawable ids for digits 0 to 9, indexed by digit. The blank set draws every tens digit, and
     * each unit's own set draws its ones digit.
     */
    ArrayList<Integer> blankNumberImageResIds = new ArrayList<>();
    ArrayList<Integer> dayNumberImageResIds = new ArrayList<>();
    ArrayList<Integer> hourNumberImageResIds = new ArrayList<>();
    ArrayList<Integer> minNumberImageResIds = new ArrayList<>();
    ArrayList<Integer> secondNumberImageResIds = new ArrayList<>();

    /**
     * Set by setRemainTimeInfo and read on every tick; if startTimer runs first, both are still
     * zero.
     */
    long startTime;
    int duration;
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        context = getActivity();

        // All view fields are bound here, so the setters below work only after onCreateView has
        // run.
        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticking so no further messages are posted for a destroyed fragment.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        timerContainer = (LinearLayout) rootView.findViewById(R.id.timer_container);

        llDay = (LinearLayout) rootView.findViewById(R.id.ll_day);
        llHour = (LinearLayout) rootView.findViewById(R.id.ll_hour);
        llMin = (LinearLayout) rootView.findViewById(R.id.ll_min);
        llSecond = (LinearLayout) rootView.findViewById(R.id.ll_second);

        dayFirst = (ImageView) rootView.findViewById(R.id.iv_timer_day_first);
        daySecond = (ImageView) rootView.findViewById(R.id.iv_timer_day_second);

        hourFirst = (ImageView) rootView.findViewById(R.id.iv_timer_hour_first);
        hourSecond = (ImageView) rootView.findViewById(R.id.iv_timer_hour_second);

        minFirst = (ImageView) rootView.findViewById(R.id.iv_timer_min_first);
        minSecond = (ImageView) rootView.findViewById(R.id.iv_timer_min_second);

        secondFirst = (ImageView) rootView.findViewById(R.id.iv_timer_second_first);
        secondSecond = (ImageView) rootView.findViewById(R.id.iv_timer_second_second);

        dayStart = (ImageView) rootView.findViewById(R.id.iv_timer_day_start);
        hourStart = (ImageView) rootView.findViewById(R.id.iv_timer_hour_start);
        minStart = (ImageView) rootView.findViewById(R.id.iv_timer_min_start);
        secondStart = (ImageView) rootView.findViewById(R.id.iv_timer_second_start);

    }

    /**
     * Uses one image for the separator in front of every unit group.
     */
    public void setColonImage(int resId) {
        dayStart.setImageResource(resId);
        hourStart.setImageResource(resId);
        minStart.setImageResource(resId);
        secondStart.setImageResource(resId);
    }

    /**
     * getIdentifier returns 0 for a name with no matching drawable, so a missing image gives id 0
     * instead of an exception.
     */
    public void setNumberImage(String blankPrefix, String dayPrefix, String hourPrefix, String minPrefix, String secondPrefix) {
        Resources resources = getResources();

        // A null prefix falls back to the blank prefix, and a null blank prefix falls back to
        // timer_blank_, so every list gets filled.
        if(blankPrefix == null) blankPrefix = "timer_blank_";
        if(dayPrefix == null) dayPrefix = blankPrefix;
        if(hourPrefix == null) hourPrefix = blankPrefix;
        if(minPrefix == null) minPrefix = blankPrefix;
        if(secondPrefix == null) secondPrefix = blankPrefix;

        // Each name is the prefix plus the digit; for example, timer_day_ and digit 7 give
        // timer_day_7. add(i, ...) inserts, so a second call puts the ten new ids at indexes 0 to
        // 9, ahead of the old ones.
        for (int i = 0; i < 10; i++) {
            int blankTmpId = resources.getIdentifier(blankPrefix + String.valueOf(i), "drawable", context.getPackageName());
            blankNumberImageResIds.add(i, blankTmpId);

            int dayTmpId = resources.getIdentifier(dayPrefix + String.valueOf(i), "drawable", context.getPackageName());
            dayNumberImageResIds.add(i, dayTmpId);

            int hourTmpId = resources.getIdentifier(hourPrefix + String.valueOf(i), "drawable", context.getPackageName());
            hourNumberImageResIds.add(i, hourTmpId);

            int minTmpId = resources.getIdentifier(minPrefix + String.valueOf(i), "drawable", context.getPackageName());
            minNumberImageResIds.add(i, minTmpId);

            int secondTmpId = resources.getIdentifier(secondPrefix + String.valueOf(i), "drawable", context.getPackageName());
            secondNumberImageResIds.add(i, secondTmpId);
        }
    }

    /**
     * Takes View visibility constants such as VISIBLE or GONE, one for each group.
     */
    public void setVisible(int day, int hour, int min, int second) {
        llDay.setVisibility(day);
        llHour.setVisibility(hour);
        llMin.setVisibility(min);
        llSecond.setVisibility(second);
    }

    public void setRemainTimeInfo(long startTime, int duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public void setTime(long remainTime) {
        String dayText = null;
        String hourText = null;
        String minText = null;
        String secondText = null;

        // Counts whole days in the remaining milliseconds: one day is 86,400,000 ms, and integer
        // division drops the remainder.
        long day = remainTime / ((1000 * 3600) * 24);

        // The day group is shown only when at least one whole day remains.
        if(day > 0) {
            llDay.setVisibility(View.VISIBLE);
            llDay.getChildAt(0).setVisibility(View.INVISIBLE);//hide colon

            // Worked example: 90,061,000 ms is 1 day and leaves 3,061,000... wait, it leaves
            // 3,661,000, which is 1 hour and leaves 61,000, which is 1 minute and 1 second, so
            // every unit shows 01.
            remainTime = remainTime - (1000 * 3600) * 24 * day;
            long hour = remainTime / (1000 * 3600);

            remainTime = remainTime - (1000 * 3600) * hour;
            long min = remainTime / (1000 * 60);

            remainTime = remainTime - (1000 * 60) * min;
            long second = remainTime / 1000;

            dayText = String.format("%02d",day);
            hourText = String.format("%02d",hour);
            minText = String.format("%02d",min);
            secondText = String.format("%02d",second);
        }
        else {
            // With less than a day left, the hour group leads, so the day group is removed from
            // the layout.
            llDay.setVisibility(View.GONE);
            llHour.getChildAt(0).setVisibility(View.INVISIBLE);//hide colon

            long hour = remainTime / (1000 * 3600);

            remainTime = remainTime - (1000 * 3600) * hour;
            long min = remainTime / (1000 * 60);

            remainTime = remainTime - (1000 * 60) * min;
            long second = remainTime / 1000;

            // After the deadline the remaining time is negative, and the parts can come out
            // negative. Clamping them keeps a minus sign out of the text the digit parsing below
            // reads; for example, -1,500 ms gives second -1, which becomes 0.
            if(hour < 0) hour = 0;
            if(min < 0) min = 0;
            if(second < 0) second = 0;

            hourText = String.format("%02d",hour);
            minText = String.format("%02d",min);
            secondText = String.format("%02d",second);
        }

        // Each two-character text is split into its tens and ones digits, which index the image
        // lists. For 07, the tens image is blank-set entry 0 and the ones image is the unit's
        // entry 7.
        if (dayText != null) {
            int dayTextFirst = Integer.parseInt(String.valueOf(dayText.charAt(0)));
            dayFirst.setImageResource(blankNumberImageResIds.get(dayTextFirst));
            int dayTextSecond = Integer.parseInt(String.valueOf(dayText.charAt(1)));
            daySecond.setImageResource(dayNumberImageResIds.get(dayTextSecond));
        }

        if (hourText != null) {
            int hourTextFirst = Integer.parseInt(String.valueOf(hourText.charAt(0)));
            hourFirst.setImageResource(blankNumberImageResIds.get(hourTextFirst));
            int hourTextSecond = Integer.parseInt(String.valueOf(hourText.charAt(1)));
            hourSecond.setImageResource(hourNumberImageResIds.get(hourTextSecond));
        }

        if (minText != null) {
            int minTextFirst = Integer.parseInt(String.valueOf(minText.charAt(0)));
            minFirst.setImageResource(blankNumberImageResIds.get(minTextFirst));
            int minTextSecond = Integer.parseInt(String.valueOf(minText.charAt(1)));
            minSecond.setImageResource(minNumberImageResIds.get(minTextSecond));
        }

        if (secondText != null) {
            int secondTextFirst = Integer.parseInt(String.valueOf(secondText.charAt(0)));
            secondFirst.setImageResource(blankNumberImageResIds.get(secondTextFirst));
            int secondTextSecond = Integer.parseInt(String.valueOf(secondText.charAt(1)));
            secondSecond.setImageResource(secondNumberImageResIds.get(secondTextSecond));
        }

        // Sets the container's right margin to the width of the minute separator image; before
        // layout, that width reads 0.
        int minWidth = minStart.getWidth();
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rLayoutParams.rightMargin = minWidth;

        timerContainer.setLayoutParams(rLayoutParams);
    }

    public void startTimer() {
        // The task ticks every 10 ms on the Timer's own thread. It only posts a message, so
        // setTime runs on the handler's thread. A timer started earlier is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        TimerTask tickTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = timerHandler.obtainMessage(1);
                msg.sendToTarget();
            }
        };

        timer.scheduleAtFixedRate(tickTask, 0, 10);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. The message content is ignored: each message just recomputes and
     * redraws the remaining time.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long remainTime = PopupManager.getRemainingTime(startTime, duration);
            setTime(remainTime);
        }
    };
}
