/*
 * Result of requesting a trial code. ret is compared against the KEY constants and
 * CERTIFY_ALREADY, the message and trial code are decoded with UTF-8 on read, and trialStart and
 * trialEnd pass through unchanged as long values.
 */
package com.brametro.Response;

import com.brametro.Utils.CURLDecoder;

public class ResGenTrialCode {
    public static final int KEY_GEN_FAIL = 0;
    public static final int KEY_GEN_SUCCESS = 1;
    public static final int KEY_NULL_PARAMS = 2;
    /**
     * This shares the value 3 and the name with ResGenSmsCertifyNumber.CERTIFY_ALREADY, but the
     * two constants are separate.
     */
    public static final int CERTIFY_ALREADY = 3;
    private int ret;
    private String msg;
    private String trialcode;
    private long trialStart;
    private long trialEnd;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return CURLDecoder.decode(msg, CURLDecoder.CHARSET_UTF8);
    }

    public String getTrialcode() {
        return CURLDecoder.decode(trialcode, CURLDecoder.CHARSET_UTF8);
    }

    public long getTrialStart() {
        return trialStart;
    }

    public long getTrialEnd() {
        return trialEnd;
    }
}
