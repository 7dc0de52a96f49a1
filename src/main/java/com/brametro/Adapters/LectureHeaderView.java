/*
 * Progress header for a course's lecture list. It shows the total and finished lecture counts from
 * a ResLectureContents, the finished percentage, and a progress graph chosen from 13 drawables by
 * that percentage. setStudyProgress is the method here that fills these views, and it can be
 * called again to refresh them.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametro.Constants.Constants;
import com.brametro.R;
import com.brametro.Response.ResBrametroContents;
import com.brametro.Response.ResLectureContents;

/**
 * 강좌 리스트 진도 헤더 UI
 */
public class LectureHeaderView extends LinearLayout implements Constants {

    private Context context;

    /** 전체 강의 수*/
    private TextView tvTotalLecturesCount;

    /**수강완료 강의 수*/
    private TextView tvFinishedLecturesCount;

    /**수강진행도 이미지*/
    private RelativeLayout rlProgressImage;
    /**수강진행도 %*/
    private TextView tvProgressPercent;

    /**강좌 정보 데이터*/
    private ResBrametroContents.CourseCate.CourseCateSub.Course mCourseInfo;

    public LectureHeaderView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.list_header_lecture, this, false);

        tvTotalLecturesCount = (TextView) rootView.findViewById(R.id.tv_total_lectures_count);
        tvFinishedLecturesCount = (TextView) rootView.findViewById(R.id.tv_finished_lectures_count);

        rlProgressImage = (RelativeLayout) rootView.findViewById(R.id.rl_progress_image);
        tvProgressPercent = (TextView) rootView.findViewById(R.id.tv_progress_percent);

        addView(rootView);
    }

    public void setStudyProgress(ResLectureContents contents){
        int lectureCnt = contents.lectureCnt;
        int finishedCnt = contents.finishCnt;

        // Both counts are written before the zero check, so they update even when there are no
        // lectures.
        tvTotalLecturesCount.setText(context.getString(R.string.lectures_total_count, lectureCnt));
        tvFinishedLecturesCount.setText(context.getString(R.string.lectures_count, finishedCnt));

        // With no lectures the method stops here, which avoids dividing by zero. The percentage
        // text and graph keep whatever they showed before.
        if(lectureCnt == 0)return;
        // The division is integer division, so Math.ceil receives an already truncated value and
        // the result rounds down. For example, 1 of 3 finished gives 100 / 3 = 33, and 2 of 3
        // gives 66.
        int percent = (int) Math.ceil(finishedCnt * 100 / lectureCnt);
        tvProgressPercent.setText(String.valueOf(percent) + "%");

        // Exactly 0 and exactly 100 get their own graphs. Every other value falls into one of
        // eleven bands of about eight points each.
        if(percent == 0){
            rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_0);
        }else if(percent == 100) {
            rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_12);
        }else{
            // Only this test is strict, so 92 through 99 get graph 11 and 91 itself gets graph 10.
            // A finished count above the total gives a percentage over 100, which also lands here.
            if(percent > 91){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_11);
            }else if(percent >= 83){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_10);
            }else if(percent >= 75){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_9);
            }else if(percent >= 66){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_8);
            }else if(percent >= 58){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_7);
            }else if(percent >= 50){
                // Example: 50 percent lands here, and 49 falls through to the next test, getting
                // graph 5.
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_6);
            }else if(percent >= 41){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_5);
            }else if(percent >= 33){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_4);
            }else if(percent >= 25){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_3);
            }else if(percent >= 16){
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_2);
            }else {
                // The remaining values, 1 through 15, get the first non-empty graph.
                rlProgressImage.setBackgroundResource(R.drawable.lecture_progress_graph_1);
            }
        }
    }

}
