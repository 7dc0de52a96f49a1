/*
 * Request parameter names, store and companion app identifiers, and the address of every server
 * endpoint, kept as interface fields and so implicitly public, static and final. Every endpoint is
 * API_BASE followed by a path ending in '?', so callers append the query string straight after it.
 * API_BASE is read when the interface is initialised, so all endpoint values are fixed from then
 * on.
 */
package com.brametro.Constants;

public interface BrametroURLs {
	
	/**
	 * Names of query parameters; PRAM_TOKEN is spelled as it stands and is referred to by that
	 * name.
	 */
	public String PRAM_TOKEN			= "AppMBUniNum";
	public String PARAM_API_VERSION		= "apiVersion";
	/**
	 * Android market URI prefix; appending a package name after id= gives that app's store page,
	 * for example with CAMP_PACKAGE_NAME.
	 */
	public String GOOGLE_STORE_APP_URL 	= "market://details?id=";
	
	/**
	 * A package name and a fully qualified activity class name, the two parts an explicit
	 * component in an Intent needs.
	 */
	public String CAMP_PACKAGE_NAME				= "com.brametro.camp";
	public String CAMP_START_ACTIVITY 			= "com.brametro.camp.Activities.Home.ActivityHome";

	/**
	 * Every endpoint below is built from this base, so changing it moves them all. The system
	 * property brametro.api.base points it at another server (the replacement server in local runs).
	 */
	public final String API_BASE 					= System.getProperty("brametro.api.base", "https://api.studyapp.example/studyapi/v4");
	/**
	 * Paths are kept exactly as written, including mixed case such as /member and /Member or
	 * /lecture and /Lecture.
	 */
	public final String API_SERVICE_INFO 			= API_BASE + "/Service/info?";
	public final String API_SIGNIN 					= API_BASE + "/Member/login?";
	public final String API_GET_ATTENDANCE_STATE 	= API_BASE + "/member/myAttendLists?";
	public final String API_REG_PUSH_TOKEN 			= API_BASE + "/Push/regPushToken?";
	public final String API_UNREG_PUSH_TOKEN 		= API_BASE + "/Push/unRegPushToken?";
	public final String API_LECTURE_LIST 			= API_BASE + "/Lecture/lectures?";
	public final String API_WORD_TEST_CATE			= API_BASE + "/FreeWordTest/freeWordTestCate?";
	public final String API_WORD_TEST 				= API_BASE + "/FreeWordTest/freeWordTest?";
	/**
	 * The segment here is freewordTestResult with a lower-case w, unlike freeWordTestCate and
	 * freeWordTest above.
	 */
	public final String API_WORD_TEST_SCORE			= API_BASE + "/FreeWordTest/freewordTestResult?";
	public final String API_SIGNUP					= API_BASE + "/Member/member?";
	public final String API_PUSH_NEWS				= API_BASE +"/News/list?";
	public final String API_PUSH_NEWS_DETAIL			= API_BASE +"/News/view?";
	public final String API_REQUEST_CERTCODE		= API_BASE +"/Member/smsCertNumber?";
	public final String API_CONFIRM_CERTCODE		= API_BASE +"/Member/smsCertCheck?";
	public final String API_MEMBER_INFO_MODIFY		= API_BASE + "/Member/modify?";
	public final String API_MENU_LIST				= API_BASE + "/MyStudy/myMenu?";
	public final String API_GET_MYCOURSE			= API_BASE + "/member/myCourse?";
	public final String API_GET_MY_FREEPASSES		= API_BASE + "/member/myTicket?";
	public final String API_LECTURE_DETAIL			= API_BASE + "/Lecture/detail?";
	public final String API_MAIL_QUESTION			= API_BASE +"/Question/email?";
	public final String API_COMMUTE_LECTURE		= API_BASE +"/Commute/lecture?";
	public final String API_COMMUTE_COURSE			= API_BASE +"/Commute/course?";
	public final String API_COURSE_LIST			= API_BASE +"/Lecture/course?";
	public final String API_DATA_ROOMS				= API_BASE +"/DataRoom/list?";
	public final String API_COURSE_INTRODUCE		= API_BASE +"/Lecture/courseInfo?";
	public final String API_CAMP_PREPARE_INFO		= API_BASE +"/lecture/campPrepare?";
	public final String API_QNA					= API_BASE +"/Lecture/question?";
	public final String API_COUPON_REG				= API_BASE +"/Coupon/useLectureCoupon?";
	public final String API_WORD_BOOK_DEL			= API_BASE + "/WordBook/wordBookDel?";
	public final String API_WORD_BOOK				= API_BASE + "/WordBook/wordBook?";
	public final String API_DATA_ROOM_VIEW			= API_BASE + "/DataRoom/view?";
	public final String API_PUSH_MESSAGE			= API_BASE + "/push/pushmessage?";
	/**
	 * Course word test results go to the Lecture path, while API_WORD_TEST_SCORE uses
	 * FreeWordTest.
	 */
	public final String API_WORD_TEST_SCORE_FOR_COURSE = API_BASE + "/Lecture/wordTestResult?";
	public final String API_COUPONS_INFO			= API_BASE + "/Coupon/coupons?";
	public final String API_COUPONS_VALID			= API_BASE + "/Coupon/valid?";
	public final String API_REVIEW_REWARD			= API_BASE + "/Review/reward?";
}
