/*
 * A list row showing one attendance entry of a ticket: its category, total day count and hit
 * count, written by setData into the layout that init inflates.
 */
package com.brametro.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.brametro.R
import com.brametro.Response.ResTicket

class MyTicketAttendanceItemView(context: Context) : LinearLayout(context) {


    init {

        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflate.inflate(R.layout.list_item_my_ticket_attendance, this, false)
        addView(view);
    }

    fun setTopLine(position: Int) {
        // Only position 0 shows the top line. Every other position hides it, so a reused row drops
        // a line it showed before.
        if (position == 0) {
            findViewById<View>(R.id.line_top).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.line_top).visibility = View.GONE
        }
    }

    fun setData(attendance: ResTicket.Sort.Attendance) {
        // Category and total count get day-count suffixes appended; the hit count is shown as it
        // is.
        findViewById<TextView>(R.id.tvCategory).text = attendance.category + " 출석일"
        findViewById<TextView>(R.id.tvTotalCount).text = attendance.totalCount + "일"
        findViewById<TextView>(R.id.tvHitCount).text = attendance.hitCount
    }


}
