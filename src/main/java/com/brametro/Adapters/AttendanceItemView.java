/*
 * Row view for one day of attendance; it inflates list_item_attendance into itself and holds its
 * date and status text views. setData builds the date from a year-month request string and the
 * entry's day, then colours the status by whether the day was attended.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResAttendance;

public class AttendanceItemView extends LinearLayout {
	Context context = null;

	View rootView = null;
	TextView tvDate = null;
	TextView tvAttendance = null;
	
	public AttendanceItemView(Context context) {
		super(context);

		this.context = context;
		
		initView();
	}
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.list_item_attendance, this, false);
		
		tvDate = (TextView)rootView.findViewById(R.id.tv_date);
		tvAttendance = (TextView)rootView.findViewById(R.id.tv_attendance);
		
		addView(rootView);
	}
	public void setData(String requestDate, ResAttendance.Attendance attendance) {
		// Joins the first four characters of requestDate, characters 4 to 5, and the day padded to
		// two digits, separated by dots. requestDate must therefore be at least six characters
		// long, and a day of 7 becomes "07".
		String date = requestDate.substring(0, 4)+"."+requestDate.substring(4, 6)+"."+String.format("%02d", attendance.day);
		tvDate.setText(date);

		// Attended days get a dark blue label; other days get gray.
		if (attendance.getIsAttendance() == true) {
			tvAttendance.setTextColor(Color.parseColor("#002367"));
			tvAttendance.setText("출석");
		} else {
			tvAttendance.setTextColor(Color.GRAY);
			tvAttendance.setText("미출석");
		}
		
	}	
}
