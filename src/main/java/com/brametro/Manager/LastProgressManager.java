/*
 * Keeps the learner's last-watched course, lecture and playback state in shared preferences, and
 * shows a dialog asking whether to restart or continue. Every accessor calls the inherited init
 * before reading the shared pref or writing through the shared editor, and each write is committed
 * at once. Per-lecture playback times are stored under a key built from the lecture number itself,
 * next to the fixed keys declared here. The dialog is held in one static field, so
 * checkContinueDialog must run before hideDialog, and only the most recent dialog can be
 * dismissed.
 */
package com.brametro.Manager;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Constants.Constants;
import com.brametro.R;
import com.brametro.Utils.CPreferences;
import com.brametro.Utils.CURLDecoder;

public class LastProgressManager extends CPreferences implements Constants {

	public static final String PREF_COURSE_ID			= "pref.lastprogress.course.id";
	public static final String PREF_COURSE_NAME		= "pref.lastprogress.course.name";
	public static final String PREF_LECTURE_UNINUM		= "pref.lastprogress.lecture.uninum";
	public static final String PREF_LECTURE_POSITION		= "pref.lastprogress.lecture.position";
	public static final String PREF_LAST_VIDEO_PAGE	= "pref.lastprogress.video.page";


	/**
	 * Shared by checkContinueDialog and hideDialog; it stays null until the first dialog is built,
	 * so hideDialog needs a prior checkContinueDialog call.
	 */
	private static AlertDialog videoLastProgressDialog;

	public LastProgressManager(Context context) {
		super(context);
	}
	
	public static boolean isLectureId(Context context) {
		
		// The empty default from getLectureId stands for "nothing saved", so a stored empty id
		// also counts as absent.
		return !getLectureId(context).equals("");
		
	}
	
	public static String getLectureId(Context context) {
		
		init(context);
		return pref.getString(PREF_LECTURE_UNINUM, "");
		
	}
	
	
	public static void setLectureId(Context context, String id) {
		
		init(context);
		editor.putString( PREF_LECTURE_UNINUM, id);
		editor.commit();
		
	}

	
	
	public static String getCourseID(Context context) {
	
		init(context);
		return pref.getString(PREF_COURSE_ID, "");

	}
	
	public static void setCourseID(Context context, String id) {
		
		init(context);
		editor.putString( PREF_COURSE_ID, id);
		editor.commit();
		
	}
	
	public static String getCourseName(Context context) {
		
		init(context);
		return pref.getString(PREF_COURSE_NAME, "");
		
	}
	
	public static void setCourseName(Context context, String name) {
		
		init(context);
		editor.putString( PREF_COURSE_NAME, name);
		editor.commit();
		
	}
	public static int getLecturePosition(Context context) {
		
		init(context);
		// -1 means no position has been saved yet, which keeps it apart from a real position of 0.
		return pref.getInt(PREF_LECTURE_POSITION, -1);
		
	}

	public static void setLecturePosition(Context context, int position) {
		
		init(context);
		editor.putInt( PREF_LECTURE_POSITION, position);
		editor.commit();
		
	}


	public static void setLastVideoPage(Context context, int page) {
		
		init(context);
		editor.putInt( PREF_LAST_VIDEO_PAGE, page);
		editor.commit();
		
	}
	
	/**
	 * The same listener handles both buttons, so the caller tells them apart by view id. The
	 * dialog cannot be cancelled, so the listener must call hideDialog itself.
	 */
	public static void checkContinueDialog(Context context, View.OnClickListener listener) {
		
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup_video_last_progress, null);

		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		
		dialogBuilder.setView(popupView);
		dialogBuilder.setCancelable(false);

		videoLastProgressDialog = dialogBuilder.create();

		popupView.findViewById(R.id.btn_first).setOnClickListener(listener);
		popupView.findViewById(R.id.btn_continue).setOnClickListener(listener);
		
		videoLastProgressDialog.show();
		((ViewGroup)popupView.getParent()).setPadding(0, 0, 0, 0);
	}
	
	public static void hideDialog() {
		videoLastProgressDialog.dismiss();
	}
	
	public static boolean hasLastProgressTime(Context context, String uniNum) {
		
		// getLastVideoTime returns 0 when nothing is stored, so only a stored time above zero
		// counts as progress.
		return getLastVideoTime(context, uniNum) > 0;
		
	}
	
	public static int getLastVideoTime(Context context, String uniNum) {
		
		init(context);
		// The decoded lecture number is itself the preference key, so an encoded and a plain form
		// of the same number read the same entry.
		return pref.getInt(CURLDecoder.decode(uniNum, CURLDecoder.CHARSET_UTF8), 0);
		
	}
	
	public static void setLastVideoTime(Context context, String uniNum, int time) {
		
		init(context);
		editor.putInt( CURLDecoder.decode(uniNum, CURLDecoder.CHARSET_UTF8), time);
		editor.commit();
		
	}
}
