/*
 * Plays the lecture's single video as soon as the data loads, and finishes the host activity right
 * after handing the video to the player.
 */
package com.brametro.Activities.StudyFragment;

import com.brametro.Manager.lectureManager;
import com.brametro.Response.ResLectureDetail;

public class FragmentVideoOnly extends FragmentVideo {
	@Override
	public void loadData() {
		ResLectureDetail.VodStudy tempVodStudy = (ResLectureDetail.VodStudy) lectureManager.getLectureDetail(getActivity(), studyType, ResLectureDetail.VodStudy.class);
		if (tempVodStudy != null) {
			if (tempVodStudy.video != null) {
				mVodStudy = tempVodStudy;
				
				vodStartWithNetworkStatus(tempVodStudy.video);
			}
		}
	}

	@Override
	public void startVideoPlayer(String url, String subtitle) {
		super.startVideoPlayer(url, subtitle);
		
		getActivity().finish();
	}
}
