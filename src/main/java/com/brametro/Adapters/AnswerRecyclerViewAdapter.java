/*
 * Binds question-and-answer entries to expandable QAItemView rows, with a MoreItemView footer for
 * loading more. Entries come from the base class's mData, and any Integer entry (which is what
 * addFooterItem appends) is treated as the footer. At most one row is open at a time; it is
 * tracked by seletedItem and toggled through setSelectItem. Every tap is passed, with its
 * position, to the ItemClick set by setItemClick.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametro.Response.ResQNAInfos;

public class AnswerRecyclerViewAdapter extends BaseGroupedRecyclerViewAdapter {

    private final String TAG = "QAListAdapter";
    ItemClick itemClick;
    /**
     * Position of the expanded row, or -1 when no row is open.
     */
    private int seletedItem = -1;

    public AnswerRecyclerViewAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public interface ItemClick {
        public void onclick(View view, int position);
    }

    public void setItemClick (ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setSelectItem (int select) {
        // Selecting the open row again closes it, so selecting 2 twice gives 2 and then -1. The
        // full rebind redraws both the old and the new row.
        if (select == seletedItem) {
            seletedItem = -1;
        } else {
            seletedItem = select;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Decides by the entry's class rather than by the base class's position sets, so only the
        // footer and item types are produced.
        return mData.get(position).getClass() == Integer.class ? TYPE_FOOTER : TYPE_ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout view = null;
        switch (viewType) {
            case TYPE_ITEM:
                view = new QAItemView(mContext);
                break;

            case TYPE_FOOTER:
                view = new MoreItemView(mContext);
                break;
        }

        return new AnswerItemViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        super.onBindViewHolder(viewHolder, position);
        AnswerItemViewHolder holder = (AnswerItemViewHolder)viewHolder;

        int nType = getItemViewType(position);
        switch (nType) {
            case TYPE_ITEM:
                ResQNAInfos.QAInfo qaInfo = (ResQNAInfos.QAInfo) getItem(position);

                // An answerState of "Y" marks an answered question. A null answer binds as an
                // empty buffer.
                boolean bAnswer = qaInfo.answerState.equals("Y");
                boolean bOpen = false;
                if (seletedItem == position)
                    bOpen = true;

                String subject = qaInfo.subject;
                String date = qaInfo.questionDate;
                String question = qaInfo.question;
                String courseInfo = qaInfo.courseTitle + " " + qaInfo.chapterTitle;
                StringBuffer answer = new StringBuffer();
                if (qaInfo.answer != null)
                    answer.append(qaInfo.answer);

                ((QAItemView)holder.itemView).setItem(bAnswer, subject, date, courseInfo);
                ((QAItemView)holder.itemView).setChildItem(bOpen, question, bAnswer, answer);
                break;

            case TYPE_FOOTER:
                ((MoreItemView)holder.itemView).setTitle("더보기");
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. The listener from setItemClick has to
                // be set before any row is tapped.
                itemClick.onclick(view, position);
            }
        });

    }
}
