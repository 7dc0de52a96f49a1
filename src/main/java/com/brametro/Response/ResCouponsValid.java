/*
 * Validity results keyed by coupon id. Each description is stored encoded and decoded with UTF-8
 * when read.
 */
package com.brametro.Response;

import com.brametro.Utils.CURLDecoder;

import java.util.ArrayList;

public class ResCouponsValid {

    public ArrayList<CouponValid> couponValidList = new ArrayList<ResCouponsValid.CouponValid>();

    /**
     * CouponValid is a non-static inner class, so each instance is tied to an enclosing
     * ResCouponsValid.
     */
    public class CouponValid {
        public int id;
        private String description;
        public boolean valid;

        public String getDescription() {
            return CURLDecoder.decode(description, CURLDecoder.CHARSET_UTF8);
        }
    }
}
