/*
 * Builds one course row for the commute-study list by inflating list_item_commute_course into
 * itself and keeping references to its title, its three buttons and the lecture container.
 * setCourse fills the title and decides which single button, if any, is visible. That choice
 * depends on whether this course is the downloaded one and whether edit mode is on.
 * setClickListener tags every button with the row position, so one shared listener can tell the
 * rows apart. The adapter shows or hides studyView and fills it with lecture rows.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResCommuteCourse;

/**
 * 출퇴근공부 Course view
 */
public class CommuteCourseItemView extends LinearLayout {

    Context mContext = null;
    TextView text = null;
    Button btnDownload = null;
    Button btnExpand = null;
    Button btnDelete = null;
    LinearLayout studyView = null;

    View rootView = null;

    public CommuteCourseItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the layout params are resolved against this
        // LinearLayout, then attached explicitly with addView below.
        rootView = inflater.inflate(R.layout.list_item_commute_course, this, false);
        text = rootView.findViewById(R.id.tv_commute_course_title);
        btnDownload = rootView.findViewById(R.id.btn_commute_course_download);
        btnExpand = rootView.findViewById(R.id.btn_commute_course_expand);
        btnDelete = rootView.findViewById(R.id.btn_commute_course_delete);
        studyView = rootView.findViewById(R.id.ll_study);
        addView(rootView);

    }

    /**
     * The title is courseTitle and functionName joined by one space. There are four button cases:
     * a downloaded course in edit mode shows only delete; a downloaded course otherwise shows only
     * expand; any other course in edit mode shows none; any other course otherwise shows only
     * download. INVISIBLE keeps each button's space, so the row layout does not shift between
     * cases.
     */
    public void setCourse(ResCommuteCourse course, String downloagCourseId, boolean isEdit, boolean isExpanded) {
        String text = course.courseInfo.courseTitle + " " + course.courseInfo.functionName;
        this.text.setText(text);

        if (downloagCourseId != null && downloagCourseId.equals(course.courseInfo.courseId)) {
            if (isEdit) {
                this.btnDelete.setVisibility(Button.VISIBLE);
                this.btnDownload.setVisibility(Button.INVISIBLE);
                this.btnExpand.setVisibility(Button.INVISIBLE);
            } else {
                this.btnDelete.setVisibility(Button.INVISIBLE);
                this.btnDownload.setVisibility(Button.INVISIBLE);
                this.btnExpand.setVisibility(Button.VISIBLE);
            }
        } else {
            if (isEdit) {
                this.btnDelete.setVisibility(Button.INVISIBLE);
                this.btnDownload.setVisibility(Button.INVISIBLE);
                this.btnExpand.setVisibility(Button.INVISIBLE);
            } else {
                this.btnDelete.setVisibility(Button.INVISIBLE);
                this.btnDownload.setVisibility(Button.VISIBLE);
                this.btnExpand.setVisibility(Button.INVISIBLE);
            }
        }
        // The expand label is set on every bind, even when the button is hidden, because the row
        // is recycled and would otherwise keep the text of an earlier row.
        if (isExpanded == true) {
            this.btnExpand.setText("닫기");
        } else {
            this.btnExpand.setText("학습하기");
        }
    }

    /**
     * The listener reads the position back through getTag to find the row, so the tags are reset
     * on every bind along with the listeners.
     */
    public void setClickListener(int position, View.OnClickListener clickListener) {
        btnDelete.setTag(position);
        btnDownload.setTag(position);
        btnExpand.setTag(position);

        btnDelete.setOnClickListener(clickListener);
        btnDownload.setOnClickListener(clickListener);
        btnExpand.setOnClickListener(clickListener);
    }

}
