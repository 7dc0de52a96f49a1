/*
 * Holds one row of the video course main list. Only the field matching viewType is set and the
 * others stay null, so the adapter must read the field for the same type it created.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 동영상강좌 메인 ViewHolder
 */
public class CourseItemViewHolder extends RecyclerView.ViewHolder {
    HomeCourseLectureView lectureView;
    HomeCourseGuideView titleView;
    HomeCourseSecondBannerView bannerSecondView;
    HomeCourseBannerView bannerView;

    public CourseItemViewHolder(View itemView, int viewType) {
        super(itemView);

        // 0: 강좌, 1: 제목, 2: 배너, 3: 두번째 배너
        switch (viewType) {
            // Each cast must match the view that CourseRecyclerViewAdapter.onCreateViewHolder
            // built for the same type; an unknown type leaves every field null.
            case BaseGroupedRecyclerViewAdapter.TYPE_ITEM:
                lectureView = (HomeCourseLectureView) itemView;
                break;
            case BaseGroupedRecyclerViewAdapter.TYPE_SECTION_HEADER:
                titleView = (HomeCourseGuideView) itemView;
                break;
            case BaseGroupedRecyclerViewAdapter.TYPE_BANNER:
                bannerView = (HomeCourseBannerView) itemView;
                break;
            case BaseGroupedRecyclerViewAdapter.TYPE_BANNER_SECOND:
                bannerSecondView = (HomeCourseSecondBannerView) itemView;
                break;
        }
    }
}
