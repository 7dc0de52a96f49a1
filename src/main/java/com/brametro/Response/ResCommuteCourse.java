/*
 * Groups one course's info with that course's commute lectures, both passed into the constructor;
 * a separate course list starts empty.
 */
package com.brametro.Response;

import java.util.ArrayList;

public class ResCommuteCourse {
    public Course courseInfo;

    public ArrayList<ResCommuteLectures.CommuteLecture> lectures;
    public ArrayList<Course> course = new ArrayList<Course>();

    public ResCommuteCourse(Course courseInfo, ArrayList<ResCommuteLectures.CommuteLecture> lectures) {
        this.courseInfo = courseInfo;
        this.lectures = lectures;
    }



    /**
     * Course is a non-static inner class, so each instance needs an enclosing ResCommuteCourse,
     * and outside code must create it with outer.new Course().
     */
    public class Course {
        public String courseId;
        public String courseTitle;
        public String functionName;
    }
}
