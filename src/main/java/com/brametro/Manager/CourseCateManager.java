/*
 * Defines fixed ids and display names for three course categories and stores the id of the last
 * one selected.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Utils.CPreferences;

public class CourseCateManager extends CPreferences {
	public CourseCateManager(Context context) {
		super(context);
	}
	
	// 탭을 선택할 아이디
	public final static String CONVERSATION_ID = "1";
    public final static String CONVERSATION_NAME = "차이나탄 회화";

    public final static String EXAMINATION_ID = "2";
    public final static String EXAMINATION_NAME = "스마트 HSK";

    public final static String TANTANACADEMY_ID = "3";
    public final static String TANTANACADEMY_NAME = "탄탄 아카데미";

	// 마지막으로 선택한 아이디
    public final static String LATEST_SELECTED_ID = "pref.lastSelectedId";
	/**
	 * Any string is accepted; the value is not checked against the three defined ids.
	 */
	public static void setLatestSelectedID(Context context, String id) {
		init(context);
		editor.putString(LATEST_SELECTED_ID, id);
		editor.commit();
	}
	public static String getLatestSelectedID(Context context) {
		init(context);
		// The default "1" means a first launch lands on the conversation category.
		return pref.getString(LATEST_SELECTED_ID, CONVERSATION_ID);
	}
}
