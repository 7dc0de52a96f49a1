/*
 * Binds a grouped RecyclerView of lectures, where section-header rows show a ResLectureContents'
 * study progress and item rows show one Lecture. onCreateViewHolder picks the header or item view
 * by view type. onBindViewHolder fills the row and sets its click tag and listener.
 * onViewAttachedToWindow builds the study sub-rows, but only for the row at expandedPosition.
 * Callers change expandedPosition and the adapter only reads it, so a change shows only once rows
 * are rebound or reattached.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametro.R;
import com.brametro.Response.ResLectureContents;

import java.util.ArrayList;

public class LectureListAdapter extends BaseGroupedRecyclerViewAdapter {
    private Context context;
    View.OnClickListener lectureClickListener;
    View.OnClickListener lectureStudyClickListener;
    /**
     * Adapter position of the one lecture row whose study list is shown; -1 means no row is
     * expanded, since no position is negative.
     */
    public int expandedPosition = -1;

    public LectureListAdapter(Context context, View.OnClickListener lectureClickListener, View.OnClickListener lectureStudyClickListener) {
        super(context);
        this.context = context;
        this.lectureClickListener = lectureClickListener;
        this.lectureStudyClickListener = lectureStudyClickListener;
    }

    @Override
    public LectureItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than TYPE_ITEM and TYPE_SECTION_HEADER.
        LinearLayout linearlayout = null;
        switch (viewType) {
            case TYPE_ITEM :
                linearlayout = new LectureItemView(context);
                break;
            case TYPE_SECTION_HEADER :
                linearlayout = new LectureHeaderView(context);
                break;
        }
        return new LectureItemViewHolder(linearlayout, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LectureItemViewHolder lectureViewHolder = (LectureItemViewHolder)holder;
        Object dataItem = getItem(position);
        // Header rows hold the ResLectureContents itself and item rows hold a Lecture, so the cast
        // follows the view type at this position.
        if(getItemViewType(position) == TYPE_SECTION_HEADER) {
            ResLectureContents resLectureContents = (ResLectureContents) dataItem;
            lectureViewHolder.headerView.setStudyProgress(resLectureContents);
        } else {
            ResLectureContents.Lecture lecture = (ResLectureContents.Lecture) dataItem;
            lectureViewHolder.lectureView.setLecture(lecture);
            // Click routing depends on the lecture. An open lecture with several studies gets its
            // adapter position as tag and goes to lectureClickListener. An open lecture with
            // exactly one study gets that Study as tag and goes straight to
            // lectureStudyClickListener. An open lecture with no study gets no listener. A lecture
            // that is not open also gets its position and lectureClickListener.
            if(lecture.lectureUse.equals("open")) {
                if(lecture.studyList.size() > 1) {
                    lectureViewHolder.lectureView.setTag(position);
                    lectureViewHolder.lectureView.setOnClickListener(lectureClickListener);
                } else if(lecture.studyList.size() == 1) {
                    lectureViewHolder.lectureView.setTag(lecture.studyList.get(0));
                    lectureViewHolder.lectureView.setOnClickListener(lectureStudyClickListener);
                } else {
                    // Only the listener is cleared here, so the tag keeps whatever an earlier
                    // binding of this recycled view set.
                    lectureViewHolder.lectureView.setOnClickListener(null);
                }
            } else {
                lectureViewHolder.lectureView.setTag(position);
                lectureViewHolder.lectureView.setOnClickListener(lectureClickListener);
            }
            // Views are recycled, so visibility is set in both branches; otherwise a reused row
            // would keep the previous row's expanded state. The study container and its header
            // line always change together.
            if(position == expandedPosition) {
                lectureViewHolder.lectureView.studyView.setVisibility(LinearLayout.VISIBLE);
                lectureViewHolder.lectureView.findViewById(R.id.study_view_header_line).setVisibility(View.VISIBLE);
            } else {
                lectureViewHolder.lectureView.studyView.setVisibility(LinearLayout.GONE);
                lectureViewHolder.lectureView.findViewById(R.id.study_view_header_line).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The layout position is compared with expandedPosition, the same value that binding
        // compared with the adapter position.
        int position = holder.getLayoutPosition();
        if(expandedPosition == position) {
            LectureItemView lectureItemView = ((LectureItemViewHolder)holder).lectureView;
            LinearLayout llLectureStudy = lectureItemView.studyView;
            // expandedPosition must name an item row, since the data at it is cast to Lecture.
            Object dataItem = getItem(position);
            ResLectureContents.Lecture lecture = (ResLectureContents.Lecture) dataItem;
            ArrayList<ResLectureContents.Lecture.Study> listStudy = lecture.studyList;
            // Old study rows are removed first, so reattaching the same holder does not append a
            // second copy of the list.
            if (llLectureStudy.getChildCount() > 0) {
                llLectureStudy.removeAllViews();
            }

            // only the first unfinished study gets the point marker
            boolean isNext = false;
            // Steps are numbered from 1. For example, studies [done, not done, not done] become
            // rows 1, 2 and 3, and only row 2 gets the point marker.
            for(int i = 0; i < listStudy.size(); i++) {
                ResLectureContents.Lecture.Study study = listStudy.get(i);
                LectureStudyItemView studyItemView = new LectureStudyItemView(context);
                studyItemView.setStudy(i+1, study);
                studyItemView.setTag(study);
                studyItemView.setOnClickListener(lectureStudyClickListener);
                llLectureStudy.addView(studyItemView);
                // setPoint runs after addView and posts its animation start, so the circle is
                // measured by the time the animation begins.
                if(!isNext && !study.isStudy) {
                    studyItemView.setPoint(true);
                    isNext = true;
                } else {
                    studyItemView.setPoint(false);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public Object getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the two that onCreateViewHolder handles.
        return 2;
    }
}
