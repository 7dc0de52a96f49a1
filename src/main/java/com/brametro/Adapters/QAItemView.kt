/*
 * One question-and-answer row. setItem fills the summary line with the answer status label,
 * subject, date and course, while setChildItem controls the expanded part. When the row is
 * selected, the question block shows and the arrow switches to its close image, and the answer
 * container appears only if hasAnswer is also true.
 */
package com.brametro.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.brametro.R
import kotlinx.android.synthetic.main.list_item_qa.view.*

class QAItemView(context : Context): LinearLayout(context) {
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        addView(inflater.inflate(R.layout.list_item_qa, this, false))
    }

    fun setItem(hasAnswer:Boolean, title:String?, date:String?, courseTitle:String?){
        if (hasAnswer) {
            tv_answer_status.text = "완료"
        } else {
            tv_answer_status.text = "대기"
        }
        tv_qa_item_subject.text = title
        tv_qa_item_date.text = date
        tv_course.text = courseTitle
    }

    fun setChildItem(isSelect: Boolean, question: String, hasAnswer: Boolean, answer: StringBuffer?){
        if (isSelect) {
            ll_question.visibility = View.VISIBLE
            iv_qa_item_arrow.setImageResource(R.drawable.arrow_close)

            if (hasAnswer) {
                answer_container.visibility = View.VISIBLE

                // A null answer leaves the answer text empty.
                tv_qa_item_answer.text = answer
            } else {
                answer_container.visibility = View.GONE
            }
        } else {
            // Collapsing hides both blocks, whatever hasAnswer is.
            ll_question.visibility = View.GONE
            answer_container.visibility = View.GONE
            iv_qa_item_arrow.setImageResource(R.drawable.arrow_open)
        }

        // The question text is set even while collapsed, so it is already filled when the row
        // expands.
        tv_qa_item_question.text = question
    }

}
