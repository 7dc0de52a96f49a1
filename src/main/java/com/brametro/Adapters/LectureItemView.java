/*
 * One lecture row: the lecture name, a number, a "완료" label or a lock icon, and an arrow icon.
 * setLecture fills it from a ResLectureContents.Lecture. A lecture with more than one study entry
 * shows the open icon instead of the right arrow. A "close" lecture hides the number and shows the
 * lock; otherwise a finished lecture shows "완료" in dark blue and any other shows its number in
 * grey.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResLectureContents;

public class LectureItemView extends LinearLayout {
	
	Context mContext = null;
	
	View vContainerRoot = null;
	
	TextView tvLectureNum = null;
	
	ImageView ivLectureLock = null;
	
	TextView tvLectureName = null;
	
	ImageView ivArrow = null;

	LinearLayout studyView = null;

	View rootView = null;
	
	public LectureItemView(Context context) {
		super(context);
		mContext = context;
		
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.list_item_lecture, this, false);
		vContainerRoot = rootView.findViewById(R.id.container_item_lectures);

		tvLectureNum = (TextView) rootView.findViewById(R.id.tv_lectures_item_num);
		ivLectureLock = (ImageView) rootView.findViewById(R.id.iv_lectures_item_lock);
		tvLectureName = (TextView) rootView.findViewById(R.id.tv_lectures_item_name);
		ivArrow = (ImageView) rootView.findViewById(R.id.iv_lectures_item_arrow);
		studyView = (LinearLayout) rootView.findViewById(R.id.ll_study);

		addView(rootView);
	}

	public void setLecture(final ResLectureContents.Lecture info) {
		String lectureNum = info.lectureNum;
		String lectureName = info.lectureName;
		String lectureUse = info.lectureUse;

		tvLectureName.setText(lectureName);
		
		// studyList must be non-null. An empty list or a list of one entry gets the right arrow.
		if(info.studyList.size() > 1){
			ivArrow.setImageResource(R.drawable.btn_open);
		}else{
			ivArrow.setImageResource(R.drawable.btn_arrow_right);
		}

		// The match is exact and case-sensitive: only "close" locks the row, and a null lectureUse
		// throws here.
		if (lectureUse.equals("close")) {
			tvLectureNum.setVisibility(View.GONE);
			ivLectureLock.setVisibility(View.VISIBLE);
		} else {
			// Both branches set the text color and the visibility, so a recycled row never keeps
			// the previous lecture's color, lock or hidden number.
			if (info.isFinish) {
				tvLectureNum.setText("완료");
				tvLectureNum.setTextColor(Color.parseColor("#002367"));
			} else {
				tvLectureNum.setText(lectureNum);
				tvLectureNum.setTextColor(Color.parseColor("#828282"));
			}
			
			tvLectureNum.setVisibility(View.VISIBLE);
			ivLectureLock.setVisibility(View.GONE);
		}

	}


}
