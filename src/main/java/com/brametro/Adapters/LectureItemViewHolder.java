/*
 * Holder for lecture list rows that keeps the root view cast to the type matching viewType. That
 * is a LectureItemView for TYPE_ITEM or a LectureHeaderView for TYPE_SECTION_HEADER.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LectureItemViewHolder extends RecyclerView.ViewHolder {

    LectureHeaderView headerView;
    LectureItemView lectureView;

    public LectureItemViewHolder(View itemView, int viewType) {
        super(itemView);
        // 0: 강의 아이템, 1: 헤더
        switch (viewType){
            case BaseGroupedRecyclerViewAdapter.TYPE_ITEM:
                lectureView = (LectureItemView) itemView;
                break;
            case BaseGroupedRecyclerViewAdapter.TYPE_SECTION_HEADER:
                headerView = (LectureHeaderView) itemView;
                break;
        }
    }
}
