/*
 * Holds one row of a grouped list: a footer row is kept as a MoreItemView and every other row as a
 * QAItemView, chosen by the view type passed to the constructor.
 */
package com.brametro.Adapters

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 답변 listview holder
 */
class AnswerItemViewHolder : RecyclerView.ViewHolder {
    private var answerItemView:QAItemView? = null
    private var moreItemView:MoreItemView? = null

    constructor(itemView: View,viewType:Int) : super(itemView) {
        // The cast fails with ClassCastException if the given view does not match the type implied
        // by viewType.
        if(viewType==BaseGroupedRecyclerViewAdapter.TYPE_FOOTER) //more
            this.moreItemView = itemView as MoreItemView
        else
            this.answerItemView = itemView as QAItemView
    }
}
