/*
 * Stores one subtitle file path per video in preferences, under PREF_VIDEO_SRT_PATH with the video
 * id appended; getSRTPath returns null for a video id that was never stored.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Utils.CPreferences;

public class VideoSRTManager extends CPreferences {
	public final static String PREF_VIDEO_SRT_PATH				= "pref.videoSrtPath";

	public VideoSRTManager(Context con) {
		super(con);
	}
	
	public static void setSRTPath(Context con, String videoid, String srtpath) {
		init(con);
		editor.putString(PREF_VIDEO_SRT_PATH+videoid, srtpath);
		editor.commit();
	}
	
	public static String getSRTPath(Context con, String videoid) {
		init(con);
		return pref.getString(PREF_VIDEO_SRT_PATH+videoid, null);
	}


}
