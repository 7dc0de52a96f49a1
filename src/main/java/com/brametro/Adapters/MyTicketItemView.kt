/*
 * Inflates one ticket row layout into this LinearLayout and fills it from a ResTicket.Sort.Ticket
 * through setData. The ticket's status string also picks the badge style: one exact status value
 * gets the blue stroke background and one fixed text color, and any other value gets the gray
 * stroke background and a different color.
 */
package com.brametro.Adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.brametro.R
import com.brametro.Response.ResTicket
import kotlinx.android.synthetic.main.list_item_my_tickets.view.*

class MyTicketItemView(context : Context) : LinearLayout(context){
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        addView(inflater.inflate(R.layout.list_item_my_tickets, this, false))
    }

    fun setData(ticket : ResTicket.Sort.Ticket) {

        tvTitle.text = ticket.name
        tvStudyPeriod.text = ticket.date
        tvRestDay.text = "잔여 ${ticket.restDate}일"
        tvStudyState.text = ticket.status

        // The comparison is exact and runs from the literal side, so a null status or any other
        // spelling falls to the gray branch.
        if("학습중" == ticket.status){
            tvStudyState.setBackgroundResource(R.drawable.btn_blue_stroke_round)
            tvStudyState.setTextColor(Color.parseColor("#2665dd"))
        }else {
            tvStudyState.setBackgroundResource(R.drawable.btn_gray_stroke_round)
            tvStudyState.setTextColor(Color.parseColor("#7f7f7f"))
        }

        tvTotalAttendance.text = "출석일 ${ticket.totalAttendanceCount}일"
        tvHitAttendance.text = "연속출석 ${ticket.hitAttendanceCount}일"

    }
}
