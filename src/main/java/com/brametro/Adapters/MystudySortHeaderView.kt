/*
 * Header for one group of course or ticket rows. It inflates the header layout, keeps its
 * childContainer so callers can add rows into it, and shows the group's sortName through either
 * setHeader overload.
 */
package com.brametro.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.brametro.R
import com.brametro.Response.ResMyCourse
import com.brametro.Response.ResTicket

class MystudySortHeaderView(context: Context) : LinearLayout(context) {
    /**
     * Assigned in init from the inflated layout, so it is already set before any caller can read
     * it.
     */
    lateinit var childContainer: LinearLayout

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.list_header_course_progress, this, false)
        childContainer = view.findViewById(R.id.childContainer)
        addView(view)
    }

    fun setHeader(sort: ResMyCourse.Sort) {
        findViewById<TextView>(R.id.course_header_title).apply {
            text = sort.sortName
        }
    }

    fun setHeader(sort: ResTicket.Sort) {
        findViewById<TextView>(R.id.course_header_title).apply {
            text = sort.sortName
        }
    }
}
