/*
 * Result of an SMS certification-number request. The five constants, valued 0 to 4, name the ret
 * values this code distinguishes, from generation failure through re-authentication success. The
 * message, certify key and certify code stay encoded and are decoded with UTF-8 each time they are
 * read.
 */
package com.brametro.Response;

import com.brametro.Utils.CURLDecoder;

public class ResGenSmsCertifyNumber {
    public static final int NUMBER_GEN_FAIL = 0;
    public static final int NUMBER_GEN_SUCCESS = 1;
    public static final int NUMBER_CERTIFY_FAIL = 2;
    public static final int CERTIFY_ALREADY = 3;
    public static final int REAUTH_SUCCESS = 4;
    private int ret;
    private String msg;
    private String certifykey;
    private String certifycode;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return CURLDecoder.decode(msg, CURLDecoder.CHARSET_UTF8);
    }

    public String getCertifykey() {
        return CURLDecoder.decode(certifykey, CURLDecoder.CHARSET_UTF8);
    }

    public String getCertifycode() {
        return CURLDecoder.decode(certifycode, CURLDecoder.CHARSET_UTF8);
    }
}
