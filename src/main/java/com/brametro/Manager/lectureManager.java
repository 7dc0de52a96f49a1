/*
 * Saves lecture and commute JSON strings in preferences and reads them back as response objects.
 * Setters store the raw string under a fixed key, or for lecture details under a key with an id
 * appended; getters read that key, return null when nothing is stored, and otherwise parse the
 * string with Gson or CGson. Each method calls init(context) first and then uses the shared static
 * editor or pref fields, so callers use the class statically, while the constructor only passes
 * the context on.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Response.ResCommuteCourse;
import com.brametro.Response.ResCommuteLectures;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CGson;
import com.brametro.Utils.CPreferences;
import com.google.gson.Gson;

/**************************************************************
 * lectureManager class
 * 강의 관련 데이터를 Preferences에 저장하고 가져온다.
 *************************************************************/
public class lectureManager extends CPreferences {

  /**
   * Preference keys; PREF_LECTURE_DETAIL also serves as a prefix with an id appended, giving one
   * stored entry per lecture.
   */
  public static final String PREF_COMMUTE_COURSES   = "pref.commute.courses";
  public static final String PREF_COMMUTE_LECTURES  = "pref.commute.lectures";
  public static final String PREF_LECTURE_DETAIL    = "pref.lecture.detail";

  //--------------------------------------------------------------------------------------------------------

  /**
   * Constructor
   *
   * @param context
   */
  public lectureManager(Context context) {
    super(context);
  }

  /**
   * Stores value under the prefix plus id, so id "12" writes the key "pref.lecture.detail12".
   */
  public static void setLectureDetail(Context context, String id, String value) {
    init(context);
    editor.putString(PREF_LECTURE_DETAIL+id, value);
    editor.commit();
  }

  public static void removeLectureDetail(Context context, String id) {
    init(context);
    // Removes the entry setLectureDetail wrote under prefix plus id.
    editor.remove(PREF_LECTURE_DETAIL+id);
    editor.commit();
  }

  public static ResLectureDetail getLectureDetail(Context context) {
    init(context);
    String datas = pref.getString(PREF_LECTURE_DETAIL, null);
    if(datas==null) {
      return null;
    }
    Gson gson = new Gson();
    ResLectureDetail item = gson.fromJson(datas, ResLectureDetail.class);
    return item;
  }

  /**
   * Reads the entry setLectureDetail wrote for key and parses it into the type passed in obj; obj
   * must be a Class object because it is cast to Class, and the caller must cast the returned
   * Object. Returns null when no entry exists.
   */
  public static Object getLectureDetail(Context context, String key, Object obj) {
    init(context);
    String datas = pref.getString(PREF_LECTURE_DETAIL+key, null);
    if(datas==null) {
      return null;
    }
    CGson gson = new CGson();
    Object item = gson.fromJson(datas, (Class) obj);
    return item;
  }

  public static void setCommuteCourses(Context context, String value) {
    init(context);
    editor.putString(PREF_COMMUTE_COURSES, value);
    editor.commit();
  }

  /**
   * Returns null when setCommuteCourses has not stored anything; otherwise the stored JSON is
   * parsed by CGson into a ResCommuteCourse.
   */
  public static ResCommuteCourse getCommuteCourses(Context context) {
    init(context);
    String datas = pref.getString(PREF_COMMUTE_COURSES, null);
    if(datas==null) {
      return null;
    }
    CGson gson = new CGson();
    ResCommuteCourse item = gson.fromJson(datas, ResCommuteCourse.class);
    return item;
  }

  public static ResCommuteLectures getCommuteLectures(Context context) {
    init(context);
    String datas = pref.getString(PREF_COMMUTE_LECTURES, null);
    if(datas==null) {
      return null;
    }
    CGson gson = new CGson();
    ResCommuteLectures item = gson.fromJson(datas, ResCommuteLectures.class);
    return item;
  }

  public static void setCommuteLectures(Context context, String value) {
    init(context);
    editor.putString(PREF_COMMUTE_LECTURES, value);
    editor.commit();
  }

  /**
   * After this, getCommuteLectures returns null until setCommuteLectures stores a new value.
   */
  public static void removeCommuteLectures(Context context) {
    init(context);
    editor.remove(PREF_COMMUTE_LECTURES);
    editor.commit();
  }

}
