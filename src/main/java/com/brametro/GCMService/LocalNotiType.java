package com.brametro.GCMService;

/**
 * Integer constants for three local notification types, numbered 0 to 2.
 */
public interface LocalNotiType {
    int LOCAL_NOTI_TYPE_DEFAULT = 0;
    int LOCAL_NOTI_TYPE_COUPON = 1;
    int LOCAL_NOTI_TYPE_COUPON_DETAIL = 2;
}
