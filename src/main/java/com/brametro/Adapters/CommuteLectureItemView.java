/*
 * Builds one lecture row inside an expanded commute course by inflating list_item_commute_lecture
 * into itself and filling in its number and title. CommuteListAdapter creates a new one for each
 * lecture when an expanded row is attached. It tags the row with the lecture index and adds it to
 * the course row's studyView.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResCommuteLectures;

/**
 * 출퇴근공부 Lecture view
 */
public class CommuteLectureItemView extends LinearLayout {

    Context mContext = null;
    TextView tvNum = null;
    TextView tvTitle = null;

    View rootView = null;

    public CommuteLectureItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.list_item_commute_lecture, this, false);
        tvNum = rootView.findViewById(R.id.tv_commute_lecture_num);
        tvTitle = rootView.findViewById(R.id.tv_commute_lecture_title);
        addView(rootView);

    }

    /**
     * lectureNum is shown exactly as the string it arrives as; it is not derived from the
     * lecture's position in the list.
     */
    public void setLecture(ResCommuteLectures.CommuteLecture lecture) {
        String title = lecture.lectureName;
        String num = lecture.lectureNum;
        tvNum.setText(num);
        tvTitle.setText(title);
    }

}
