/*
 * Header row for the course-category list: it inflates list_guide_course into itself on creation,
 * and setTitle writes a title into that layout's header text.
 */
package com.brametro.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.brametro.R

/**
 * 홈 - 강의 분류 리스트 헤더
 */
class HomeCourseGuideView constructor(context: Context?) : LinearLayout(context) {

    init {
        initView()
    }

    fun initView() {

        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated against this view so its layout params apply, but not attached; addView
        // attaches it once.
        val view = inflate.inflate(R.layout.list_guide_course, this, false)
        addView(view);
    }

    fun setTitle(title:String?){
        findViewById<TextView>(R.id.course_header_title).text = title
    }

}
