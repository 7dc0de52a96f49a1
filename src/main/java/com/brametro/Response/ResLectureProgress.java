/*
 * Lecture progress grouped by course id. Its Lecture class adds nothing and inherits every field
 * of ResLectureContents.Lecture, including the study list and finish state.
 */
package com.brametro.Response;

import java.util.ArrayList;

public class ResLectureProgress {

    public ArrayList<Course> courses = new ArrayList<ResLectureProgress.Course>();

    public static class Course {
        public int ca_id;
        public int lectureCnt;
        public ArrayList<Lecture> lectures = new ArrayList<Lecture>();

        public static class Lecture extends ResLectureContents.Lecture {

        }
    }
}
