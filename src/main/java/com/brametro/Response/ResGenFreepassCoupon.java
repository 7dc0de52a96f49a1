/*
 * Result of generating a free-pass coupon. ret is compared against the COUPON_GEN constants, while
 * msg and coupon are stored encoded and decoded with UTF-8 on each read.
 */
package com.brametro.Response;

import com.brametro.Utils.CURLDecoder;

public class ResGenFreepassCoupon {
    public static final int COUPON_GEN_FAIL = -1;
    public static final int COUPON_GEN_SUCCESS = 0;
    public static final int COUPON_GEN_PHONE_EXIST = 2;
    private int ret;
    private String msg;
    private String coupon;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return CURLDecoder.decode(msg, CURLDecoder.CHARSET_UTF8);
    }

    public String getCoupon() {
        return CURLDecoder.decode(coupon, CURLDecoder.CHARSET_UTF8);
    }
}
