/*
 * Holds a course row whose item view is a CommuteCourseItemView; the cast here lets the adapter
 * reach its fields directly.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CommuteItemViewHolder extends RecyclerView.ViewHolder {

    CommuteCourseItemView courseItemView;

    public CommuteItemViewHolder(View itemView) {
        super(itemView);
        courseItemView = (CommuteCourseItemView) itemView;
    }
}
