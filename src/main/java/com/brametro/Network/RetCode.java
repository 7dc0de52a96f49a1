/*
 * Return codes for REST calls: zero means success, negative values mark HTTP or socket failures,
 * and positive values mark failures such as a duplicate login.
 */
package com.brametro.Network;

/***********************************************************!
 *   
 * Return Code 정의
 *
 **********************************************************/

public interface RetCode {
	public static final int REST_RET_CODE_SUCCESS = 0;

	public static final int REST_RET_CODE_HTTP_ERR= -200;
	public static final int REST_RET_CODE_SOCKET_FAIL = -220;
	public static final int REST_RET_CODE_HTTP_FAIL = -210;
	public static final int REST_RET_CODE_DOUBLE_LOGIN = 6001;
	public static final int REST_RET_CODE_FAIL = 1024;
	public static final int REST_RET_CODE_SERVER_FAIL = 1010;
	public static final int REST_RET_CODE_USER_FAIL = 5001;
}
