package com.brametro.Response;

public class ResCouponReg {
    // coupon reg response message code
    public static int COUPON_REG_SUCCESS;
    /**
     * Stays -1 until the response sets a code.
     */
    public int code = -1;
    public String message = null;
}
