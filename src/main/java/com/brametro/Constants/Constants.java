/*
 * Intent extra keys, plus a fixed file name and folder name, shared so sender and receiver use the
 * same strings.
 */
package com.brametro.Constants;

public interface Constants {
	public static final String INTENT_COURSE_OBJ = "INTENT_COURSE_OBJ";
	/**
	 * This holds the same string as INTENT_COURSE_OBJ, so both names read and write one and the
	 * same extra in an Intent.
	 */
	public static final String INTENT_COURSE_INTRO_OBJ = "INTENT_COURSE_OBJ";
	public static final String INTENT_LECTURE_OBJ = "INTENT_LECTURE_OBJ";
	
	public static final String INTENT_COURSE_ID = "INTENT_COURSE_ID";
	public static final String INTENT_COURSE_NAME = "INTENT_COURSE_NAME";
	public static final String INTENT_COURSE_SUBJECT = "INTENT_COURSE_SUBJECT";
	
	


	public static final String INTENT_LECTURE_STUDYTYPE = "INTENT_LECTURE_STUDYTYPE";
	public static final String INTENT_LECTURE_UNINUM = "INTENT_LECTURE_UNINUM";
	public static final String INTENT_LECTURE_STUDYID = "INTENT_LECTURE_STUDYID";
	
	public static final String INTENT_LAST_PROGRESS = "INTENT_LAST_PROGRESS";
	
	public static final String INTENT_DATA_ROOM_OBJ = "INTENT_DATA_ROOM_OBJ";
	
	/**
	 * A bare file name with no folder part; SDCARD_FOLDER is a separate name.
	 */
	public static final String REF_FILE_NAME = "ctref.mp3";
	
	
	public static final String SDCARD_FOLDER = "RecordApp";

}
