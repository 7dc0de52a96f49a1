/*
 * Holder that keeps its item view cast to AttendanceItemView, so the adapter can call setData on
 * it directly.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AttendanceItemViewHolder extends RecyclerView.ViewHolder {

	AttendanceItemView attendanceItemView = null;

	public AttendanceItemViewHolder(View itemView) {
		super(itemView);
		
		this.attendanceItemView = (AttendanceItemView)itemView;
	}

}
