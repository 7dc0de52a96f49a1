/*
 * Lists attendance entries with a single row type, creating one AttendanceItemView per holder.
 * Every row shares the request date given to setRequestDate. That date must be set before rows are
 * bound, because each row slices it to build its date text.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brametro.Response.ResAttendance;

public class AttendanceListAdapter extends BaseGroupedRecyclerViewAdapter {
	private Context context = null;

	private String requestDate;
	
	public AttendanceListAdapter(Context context) {
		super(context);
		this.context = context;
	}
	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}
	@Override
	public int getItemCount() {
		return super.getItemCount();
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public AttendanceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AttendanceItemView view = new AttendanceItemView(context);
		return new AttendanceItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AttendanceItemViewHolder viewHolder = (AttendanceItemViewHolder)holder;

		// Every entry in mData is treated as an Attendance; this adapter handles no footer or
		// header entries.
		ResAttendance.Attendance attendance = (ResAttendance.Attendance)getItem(position);
		viewHolder.attendanceItemView.setData(requestDate, attendance);
	}
}
