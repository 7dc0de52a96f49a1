/*
 * Coupon list plus an intro image URL that is stored encoded and decoded with UTF-8 by its getter.
 */
package com.brametro.Response;

import com.brametro.Utils.CURLDecoder;

import java.util.ArrayList;

public class ResCoupons {

    private String introImgUrl;
    public ArrayList<ResCoupon> coupons = new ArrayList<ResCoupon>();

    public String getIntroImgUrl() {
        return CURLDecoder.decode(introImgUrl, CURLDecoder.CHARSET_UTF8);
    }
}
