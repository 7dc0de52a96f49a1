package com.brametro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brametro.Database.DBUtil;
import com.brametro.Manager.ServiceManager;
import com.brametro.Utils.LocalNotificationTask;

/**
 * Handles the alarm broadcast for a coupon, whose id arrives in the "requestCode" extra.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int nCouponId = intent.getIntExtra("requestCode", -1);
        // -1 is the default when the extra is absent, so such broadcasts are dropped; an id of 0
        // is also ignored below.
        if(nCouponId == -1) return;
        if(nCouponId != 0) {
            int strTarget = DBUtil.selectTargetFromCoupon(context, nCouponId);
            if (ServiceManager.isTargetUser(strTarget, context)) {
                popupEvent(context, intent);
            } else {
                new LocalNotificationTask(context).cancel(nCouponId);
            }
        }
    }

    public void popupEvent(Context context, Intent intent) {
    }
}
