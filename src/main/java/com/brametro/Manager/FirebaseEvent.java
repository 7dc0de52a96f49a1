package com.brametro.Manager;

public interface FirebaseEvent {

    /**
     * Interface fields are implicitly public static final, so every name here is a compile-time
     * constant.
     */
    String VIEW_ITEM = "";
    String VIEW_ITEM_LIST = "";
    String CAMPAIGN_DETAILS = "";
    String PRESENT_OFFER = "";
    String SIGNUP = "";

    /* 홈 화면 베너 클릭 */
    String SELECT_BANNER = "select_banner";

    /* 홈 일일 학습 구독 클릭 */
    String SELECT_STUDY = "select_study";
    /* 수강 신청 클릭 */
    String SELECT_FREE_STUDY = "select_free_study";
    /* 홈 팝업이벤트 클릭 */
    String SELECT_POPUP = "select_popup";
    String PUSH = "push";
    String PUSH_LANDING = "push_landing";
    String SELECT_COURSE_ACADEMY = "select_course_academy";
    String SELECT_COURSE_BRAMETRO = "select_course_brametro";
}
