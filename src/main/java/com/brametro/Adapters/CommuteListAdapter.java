/*
 * Drives the RecyclerView of commute-study courses, where each row is a CommuteCourseItemView over
 * a ResCommuteCourse from the inherited mData list. Three fields shape every bind:
 * expandedPosition is the one open row, downloadCourseID is the course whose lectures are loaded,
 * and isEditing. Binding sets the buttons and the open or closed state. The lecture rows
 * themselves are built in onViewAttachedToWindow. Row buttons report to the parent listener with
 * the row position as tag; lecture rows report to the child listener with the lecture index as
 * tag.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametro.R;
import com.brametro.Response.ResCommuteCourse;
import com.brametro.Response.ResCommuteLectures;

import java.util.ArrayList;

/**
 * 출/퇴근공부 통합 어댑터
 */
public class CommuteListAdapter extends BaseGroupedRecyclerViewAdapter {

    /**
     * Positions start at 0, so -1 matches no row and means nothing is expanded; it is public so
     * callers can set it directly.
     */
    public int expandedPosition = -1;

    private boolean isEditing = false;
    private Context context;
    private String downloadCourseID = null;
    View.OnClickListener itemClickListener;
    View.OnClickListener childClickListener;

    public CommuteListAdapter(Context context, View.OnClickListener parentClickListener, View.OnClickListener childClickListener) {
        super(context);
        this.context = context;
        this.itemClickListener = parentClickListener;
        this.childClickListener = childClickListener;
    }

    /**
     * Stores the lectures on the first course whose courseId equals downloadCourseID and records
     * that id, even when no course matches. If mData, lectures or the id is null, nothing changes
     * at all. No notify is called here, so the rows show the change only when they are next bound.
     */
    public void setLectures(ArrayList<ResCommuteLectures.CommuteLecture> lectures, String downloadCourseID) {
        if (mData != null && lectures != null && downloadCourseID != null) {
            this.downloadCourseID = downloadCourseID;

            for (Object data : mData) {
                ResCommuteCourse commuteCourse = (ResCommuteCourse) data;
                if (commuteCourse.courseInfo.courseId.equals(downloadCourseID) == true) {
                    commuteCourse.lectures = lectures;
                    break;
                }
            }
        }
    }

    @Override
    public CommuteItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType receives the same course row view.
        CommuteCourseItemView courseItemView = new CommuteCourseItemView(context);
        CommuteItemViewHolder holder = new CommuteItemViewHolder(courseItemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommuteItemViewHolder viewHolder = (CommuteItemViewHolder) holder;

        if (mData != null && mData.size() > position) {
            ResCommuteCourse item = (ResCommuteCourse) getItem(position);

            // Because a single index is compared, at most one row is open at a time.
            boolean isExpanded = (position == expandedPosition);
            // Rows without course info or a title skip text and listeners, but they still get the
            // expanded or collapsed state below.
            if (item.courseInfo != null && item.courseInfo.courseTitle != null) {
                viewHolder.courseItemView.setCourse(item, downloadCourseID, isEditing, isExpanded);
                viewHolder.courseItemView.setClickListener(position, itemClickListener);
            }
            // The header line and the lecture container are shown or hidden together; GONE frees
            // their space, so collapsed rows shrink.
            if (isExpanded) {
                viewHolder.courseItemView.studyView.setVisibility(View.VISIBLE);
                viewHolder.courseItemView.findViewById(R.id.study_view_header_line).setVisibility(View.VISIBLE);
            } else {
                viewHolder.courseItemView.studyView.setVisibility(View.GONE);
                viewHolder.courseItemView.findViewById(R.id.study_view_header_line).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Rebinding every row makes each row's buttons follow the new mode; the new mode is returned
     * to the caller.
     */
    public boolean toggleEditMode() {
        isEditing = !isEditing;
        notifyDataSetChanged();
        return isEditing;
    }

    /**
     * 다운로드 받은 강좌 목록 삭제
     */
    public void removeLectures(int position) {
        // Clears the lectures of the course at this position and forgets the downloaded id, so
        // after the rebind every row falls back to the non-downloaded buttons.
        if (mData != null && mData.size() > position) {
            ResCommuteCourse commuteCourse = (ResCommuteCourse) mData.get(position);
            commuteCourse.lectures = null;
            downloadCourseID = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The holder's layout position is compared with expandedPosition; only the expanded row
        // gets lecture rows.
        int position = holder.getLayoutPosition();

        if (expandedPosition == position) {
            CommuteItemViewHolder itemViewHolder = (CommuteItemViewHolder) holder;
            LinearLayout studyView = itemViewHolder.courseItemView.studyView;

            if (mData != null && mData.size() > position) {
                ResCommuteCourse commuteCourse = (ResCommuteCourse) mData.get(position);
                if (commuteCourse != null && commuteCourse.lectures != null) {

                    // Clearing first keeps lecture rows from piling up when the same row view is
                    // attached and filled again.
                    if (studyView.getChildCount() > 0) {
                        studyView.removeAllViews();
                    }

                    for (int i = 0; i < commuteCourse.lectures.size(); i++) {
                        ResCommuteLectures.CommuteLecture lecture = commuteCourse.lectures.get(i);
                        CommuteLectureItemView lectureItemView = new CommuteLectureItemView(context);
                        lectureItemView.setLecture(lecture);
                        // The tag is the lecture index within this course only; the child listener
                        // needs expandedPosition to know which course it belongs to.
                        lectureItemView.setTag(i);
                        lectureItemView.setOnClickListener(childClickListener);
                        studyView.addView(lectureItemView);
                    }
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
