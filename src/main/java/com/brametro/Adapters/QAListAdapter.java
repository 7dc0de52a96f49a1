/*
 * Lists question-and-answer entries (ResQNAInfos.QAInfo), where any Integer in the data becomes a
 * footer row instead of a question. At most one question is expanded at a time: setSelectItem
 * toggles it, and getView expands the row whose position equals seletedItem. Rows are QAItemView
 * or MoreItemView objects built in code and reused through convertView.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Response.ResQNAInfos;

public class QAListAdapter extends BaseGroupedAdapter {
    @Override
    public int getItemViewType(int position) {
        Object obj = mData.get(position);
        // Integer entries mark the "more" row
        if (obj.getClass() == Integer.class) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    private final String TAG = "QAListAdapter";

    private Context mContext = null;


    public QAListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    private int seletedItem = -1;

    /**
     * Choosing the index that is already selected collapses it. For example, with 3 expanded,
     * setSelectItem(3) stores -1, while setSelectItem(5) moves the expansion to 5.
     */
    public void setSelectItem(int index) {
        if (index == seletedItem) {
            index = -1;
        }
        seletedItem = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);

        View view = convertView;
        if (view == null) {
            if (itemType == TYPE_FOOTER) {
                view = new MoreItemView(mContext);
            } else {
                view = new QAItemView(mContext);
            }
        }

        if (itemType == TYPE_FOOTER) {
            ((MoreItemView) view).setTitle("더보기");
        } else {
            ResQNAInfos.QAInfo qInfo = (ResQNAInfos.QAInfo) mData.get(position);
            // Only an exact "Y" counts as answered, and answerState must be non-null because
            // equals is called on it.
            boolean isAnswered = qInfo.answerState.equals("Y");
            boolean isExpanded = seletedItem == position;
            String subject = qInfo.subject;
            String questionDate = qInfo.questionDate;
            String question = qInfo.question;
            String courseInfo = qInfo.courseTitle + " " + qInfo.chapterTitle;

            // A null answer becomes an empty buffer, so setChildItem always receives a non-null
            // answer.
            StringBuffer answer = new StringBuffer();
            if (qInfo.answer != null) {
                answer.append(qInfo.answer);
            }

            QAItemView qaItemView = (QAItemView) view;
            qaItemView.setItem(isAnswered, subject, questionDate, courseInfo);
            qaItemView.setChildItem(isExpanded, question, isAnswered, answer);
        }

        return view;
    }
}
