/*
 * Attendance response for a requested date range, with labelled summary rows and one entry per day
 * that carries an attendance flag.
 */
package com.brametro.Response;

import java.util.ArrayList;

public class ResAttendance {
    public String requestDate;
    public String firstDate;
    public String lastDate;
    public ArrayList<AttendanceInfo> summary = new ArrayList<ResAttendance.AttendanceInfo>();
    public ArrayList<Attendance> attends = new ArrayList<ResAttendance.Attendance>();

    public static class Attendance {
        private String isAttend;
        public int day;

        public boolean getIsAttendance() {
            // The flag arrives as a string, and only exactly "true" counts; if the key is missing,
            // isAttend is null and this call throws NullPointerException.
            return isAttend.equals("true");
        }
    }

    public static class AttendanceInfo {
        public String title;
        public String value;
    }
}
