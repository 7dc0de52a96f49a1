package com.brametro.Response;

/**
 * 강좌 소개 페이지 정보
 */
public class ResCourseIntroduce {
    /**
     * Page of the course introduction. ActivityCourseIntroduce appends "&agent=...&appVersion=...",
     * so it carries a query string already.
     */
    public String url;
}
