/*
 * Generic response envelope holding the API name, a result code that stays -1 until filled, a
 * message and untyped contents.
 */
package com.brametro.Response;

import com.brametro.Network.RetCode;

/**
 * 공통 응답데이터
 * 
 */
public class CommonResult implements RetCode {
	public String api;
	public int retcode;
	public String retmsg;
	public Object retcontents;


	public CommonResult() {
		api = null;
		retcode = -1;
		retmsg = null;
		retcontents = null;
	}
}
