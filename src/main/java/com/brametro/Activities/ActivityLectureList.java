package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.LectureListAdapter;
import com.brametro.Constants.Constants;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResLectureContents;
import com.brametro.Utils.CTAlert;

/**
 * 강좌의 강의 리스트.
 * Extras: INTENT_COURSE_ID (course to list); from My Study "is_mystudy" and "sort_id" (the
 * course's ResMyCourse sort); from the camp "from_camp" and "lecture_id" (lecture to open).
 * The list is fetched on every resume, so studies finished meanwhile show as done. A lecture with
 * several studies opens and closes on tap, a lecture with one study and each study row start
 * ActivityStudy, and a lecture that is not open shows the charged guide.
 */
public class ActivityLectureList extends CActionBarActivity implements Constants {

	private Context mContext;
	private APIModule apiModule;

	private RecyclerView rvLectures;
	private LinearLayoutManager layoutManager;
	private LectureListAdapter lectureListAdapter;
	private ProgressBar progLoading;

	private String courseId;
	private String courseName;
	/**
	 * Picks the charged guide: 1 (SORT_TANTANACADEMY) the academy one, any other the brametro one.
	 */
	private int sortId;
	/**
	 * From My Study the course was the user's, so a closed lecture there is shown as expired.
	 */
	private boolean isMystudy;
	/**
	 * Lecture to open after the first load when started from the camp; null once done.
	 */
	private String campLectureId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture_list);

		mContext = this;
		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "");

		Intent intent = getIntent();
		courseId = intent.getStringExtra(INTENT_COURSE_ID);
		isMystudy = intent.getBooleanExtra("is_mystudy", false);
		sortId = intent.getIntExtra("sort_id", 0);
		if (intent.getBooleanExtra("from_camp", false)) {
			campLectureId = intent.getStringExtra("lecture_id");
		}

		progLoading = (ProgressBar) findViewById(R.id.prog_lecture_list);
		rvLectures = (RecyclerView) findViewById(R.id.rv_lecture_list);
		layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvLectures.setLayoutManager(layoutManager);
		lectureListAdapter = new LectureListAdapter(mContext, lectureClickListener, lectureStudyClickListener);
		rvLectures.setAdapter(lectureListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getLectureList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (apiModule != null) {
			apiModule.cancelTask();
			apiModule = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void getLectureList() {
		progLoading.setVisibility(View.VISIBLE);
		if (apiModule != null)
			apiModule.cancelTask();
		apiModule = new APIModule();
		apiModule.getLectureList(mContext, courseId, new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				progLoading.setVisibility(View.GONE);
				setList((ResLectureContents) response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progLoading.setVisibility(View.GONE);
				CTAlert.showToast(mContext, ErrorManager.getErrorMessage(mContext, error));
			}
		});
	}

	/**
	 * Header row (the progress over the whole course) then one row per lecture.
	 */
	private void setList(ResLectureContents contents) {
		if (contents.course != null) {
			courseName = contents.course.ca_name;
			setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, courseName);
		}

		lectureListAdapter.clearData();
		lectureListAdapter.addSectionHeaderItem(contents);
		for (ResLectureContents.Lecture lecture : contents.lectures) {
			lectureListAdapter.addItem(lecture);
		}

		if (campLectureId != null) {
			// Rows start after the header, at 1.
			for (int i = 1; i < lectureListAdapter.getItemCount(); i++) {
				ResLectureContents.Lecture lecture = (ResLectureContents.Lecture) lectureListAdapter.getItem(i);
				if (campLectureId.equals(lecture.lectureId)) {
					lectureListAdapter.expandedPosition = i;
					layoutManager.scrollToPositionWithOffset(i, 0);
					break;
				}
			}
			campLectureId = null;
		}
		lectureListAdapter.notifyDataSetChanged();
	}

	/**
	 * Tag: the row's adapter position. An open lecture (several studies) opens or closes its study
	 * rows, one lecture open at a time; any other lecture is locked.
	 */
	View.OnClickListener lectureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			ResLectureContents.Lecture lecture = (ResLectureContents.Lecture) lectureListAdapter.getItem(position);
			if (!"open".equals(lecture.lectureUse)) {
				CTAlert.showChargedGuideView(mContext, sortId, isMystudy);
				return;
			}
			lectureListAdapter.expandedPosition = (lectureListAdapter.expandedPosition == position) ? -1 : position;
			lectureListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Tag: the Study to start.
	 */
	View.OnClickListener lectureStudyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ResLectureContents.Lecture.Study study = (ResLectureContents.Lecture.Study) v.getTag();

			Intent intent = new Intent(mContext, ActivityStudy.class);
			intent.putExtra(INTENT_LECTURE_STUDYTYPE, study.studyType);
			intent.putExtra(INTENT_LECTURE_STUDYID, study.studyId);
			intent.putExtra("study_name", study.studyName);
			intent.putExtra(INTENT_COURSE_NAME, courseName);
			startActivity(intent);
		}
	};
}
