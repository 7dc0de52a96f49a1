/*
 * Holds one REST call's URL, HTTP method, request parameters and result fields; make fills the
 * first three on a fresh instance whose other fields initParam has reset.
 */
package com.brametro.Network;

import java.util.HashMap;

/***********************************************************
 *   
 * Param 정보 클래스
 *
 **********************************************************/

public class RestParam {

	public static final String GET = "GET";
	public static final String POST = "POST";

	public String restURL;
	public String httpType;
	public HashMap<String, String> obj; // Request 시 변수명과 값
	public String resultString;
	public int retVal;
	public String errMsg;

	public RestParam() {
		initParam();
	}

	public static RestParam make(String pRestURL, String pHttpType, HashMap<String, String> pObj) {

		RestParam restParam = new RestParam();

		restParam.restURL = pRestURL;
		restParam.httpType = pHttpType;
		restParam.obj = pObj;

		return restParam;
	}

	public static String makeURL(String pDomain, String... more ){

		StringBuffer sbUrl = new StringBuffer().append(pDomain);

		for(String str : more ) {


		}
		return sbUrl.toString();

	}

	/**
	 * Resets every field: empty strings, POST as the method, a new empty parameter map and retVal
	 * 0.
	 */
	public void initParam() {

		restURL = "";
		httpType = POST;
		obj = new HashMap<String, String>();
		resultString = "";
		retVal = 0;
		errMsg = "";
	}
}
