package com.brametro.Manager;

import android.content.Context;

import com.brametro.Activities.Application.CApplication;
import com.brametro.Utils.CPreferences;

/**
 * 회원가입 및 로그인 메니저
 * 
 * 
 */
public class SignManager extends CPreferences {
	public final static String PREF_ISSHOW_SIGNUP_BENEFIT = "pref.isshow.signup.benefit";

	public final static String SINGUP_TYPE_SETTING_LOGOUT = "LOGOUT";
	public final static String SINGUP_TYPE_SETTING_SIGNIN = "SIGNIN";
	public final static String SINGUP_TYPE_QUESTION = "QUESTION";
	public final static String SINGUP_TYPE_WORDBOOK = "WORDBOOK";
	public final static String SINGUP_TYPE_DATAROOM = "DATAROOM";
	public final static String SINGUP_TYPE_COMMUTEMODE = "COMMUTEMODE";
	public final static String SINGUP_TYPE_OUT_CAMP = "OUT_CAMP";
	public final static String SINGUP_TYPE_PAYMENT = "PAYMENT";
    public final static String SINGUP_TYPE_HOME_TOP = "HOME_TOP";
	public final static String SINGUP_TYPE_NEWS = "NEWS";
	public final static String SINGUP_TYPE_EVENT_FREEEXPRIENCE = "FREEEXPRIENCE";
	public final static String SINGUP_TYPE_REG_FREEPASS = "REG_FREEPASS";
	public final static String SINGUP_TYPE_USEABLE_TOKEN = "USEABLE_TOKEN";
	public final static String SINGUP_TYPE_TUTORIAL = "TUTORIAL";

	public SignManager(Context c) {
		super(c);
	}


	/**
	 * A new CApplication is made on each call, and the listener is attached before getServiceInfo
	 * so it is in place for that request.
	 */
	public static void getServiceInfo(Context c, CApplication.ServiceInfoListner l) {
		CApplication app = new CApplication();
		app.setEventListener(l);
		app.getServiceInfo(c);
	}
	
	/**
	 * 회원가입 혜택 보기 상태 저장
	 * @param c
	 * @param b
	 */
	public static void setShowSignupBenefit(Context c, boolean b) {
		// init(c) runs before the shared editor and pref fields are used. Every preference method
		// in these managers follows the same order.
		init(c);
		editor.putBoolean(PREF_ISSHOW_SIGNUP_BENEFIT, b);
		editor.commit();
	}

	/**
	 * 회원가입 혜택 보기 상태 불러오기.
	 * 기본값 : true
	 * @param c
	 * @return
	 */
	public static boolean isShowSignupBenefit(Context c) {
		init(c);
		return pref.getBoolean(PREF_ISSHOW_SIGNUP_BENEFIT, true);
	}

	/**
	 * 유효한 로그인 정보값 인지 체크
	 * @param id
	 * @param pwd
	 * @return
	 */
	public static boolean isValidSigninInfo(String id, String pwd) {
		// This only checks that both values are non-empty. A null id or pwd throws
		// NullPointerException.
		return id.length()>0 && pwd.length()>0;
	}

	/**
	 * 유효한 회원가입 정보값 인지 체크
	 * @param id
	 * @param pwd
	 * @param pwdConfirm
	 * @param name
	 * @param email
	 * @param mobile
	 * @return
	 */
	public static boolean isValidSignupInfo(String id, String pwd, String pwdConfirm, String name, String email, String mobile) {
		// Every argument except mobile must be non-null; a null mobile only makes the result
		// false. The password and its confirmation must match exactly, including case.
		return id.length() > 0 && pwd.length() > 0 && name.length() > 0 && email.length() > 4 && pwd.equals(pwdConfirm) &&
				isValidEmail(email) && isValidMobileNumber(mobile);
	}

	/**
	 * 유효한 회원정보 수정값 인지 체크
	 * @param pwd
	 * @param name
	 * @param email
	 * @param mobile
	 * @return
	 */
	public static boolean isValidModifyInfo(String pwd,  String name, String email, String mobile) {
		// name is accepted but not checked.
		return  pwd.length() > 0 && email.length() > 4 && isValidEmail(email) && isValidMobileNumber(mobile);
	}

	/**
	 * 유효한 이메일 주소인지 체크
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		return email.contains("@") && email.contains(".") && email.length() > 4;
	}
	
	/**
	 * 유효한 휴대폰번호 인지 체크
	 * @param mobile
	 * @return
	 */
	public static boolean isValidMobileNumber(String mobile) {
		// Any 10 or more characters pass, because the characters are not checked to be digits.
		return mobile!= null && mobile.length() >= 10;
	}

	/**
	 * 로그인 필수 값 체크.
	 * @param id
	 * @param pwd
	 * @return
	 */
	public static String getGuideMessage(String id, String pwd) {
		// Returns the message for the first rule that fails, or "" when both fields are filled.
		// Callers can treat "" as valid.
		if (id.length()==0) {
			return "아이디를 입력해주세요.";
		}else if (pwd.length()==0){
			return "비밀번호를 입력해주세요.";
		}
		return "";
	}
	
	/**
	 * 회원가입 필수 값 체크.
	 * @param id
	 * @param pwd
	 * @param pwdConfirm
	 * @param name
	 * @param email
	 * @param mobile
	 * @return
	 */
	public static String getGuideMessage(String id, String pwd, String pwdConfirm, String name, String email, String mobile) {
		// The checks run in this order, so only the first failing field's message is returned. ""
		// means every rule passed, the same outcome as isValidSignupInfo.
		if (id.length()==0) {
			return "아이디를 입력해주세요.";
		}else if (pwd.length()==0){
			return "비밀번호를 입력해주세요.";
		}else if (!pwd.equals(pwdConfirm)){
			return "비밀번호가 일치하지 않습니다.";
		}else if (name.length()==0){
			return "이름을 입력해주세요.";
		}else if (!isValidEmail(email)){
			return "정확한 메일 주소를 입력해주세요.";
		}else if (!isValidMobileNumber(mobile)){
			return "정확한 휴대폰 번호를 입력해주세요.";
		}
		return "";
	}

	/**
	 * 회원정보수정 필수 값 체크.
	 * @param pwd
	 * @param email
	 * @param mobile
	 * @return
	 */
	public static String getGuideMessage(String pwd, String email, String mobile) {
		// Uses the same first-failure order as the signup version, without the id, name and
		// confirmation checks.
		if (pwd.length()==0){
			return "비밀번호를 입력해주세요.";
		}else if (!isValidEmail(email)){
			return "정확한 메일 주소를 입력해주세요.";
		}else if (!isValidMobileNumber(mobile)){
			return "정확한 휴대폰 번호를 입력해주세요.";
		}
		return "";
	}

}
