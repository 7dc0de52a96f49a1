/*
 * Course and lecture identifiers returned for the campaign pass-lesson guide screen.
 */
package com.brametro.Response;

/**
 * 캠페인페이지-이용권레슨안내 화면
 * 
 */
public class ResCampPrepare {
    public String courseId;
    public String lectureId;
}
