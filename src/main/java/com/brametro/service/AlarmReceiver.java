/*
 * Handles an alarm broadcast that carries a coupon id in "requestCode". The coupon's target value
 * is read from the database and checked against the current user. A matching user gets a
 * notification from popupEvent, which picks the screen to open from "localNotiType". Otherwise the
 * coupon's scheduled local notification is cancelled.
 */
package com.brametro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brametro.Activities.ActivityCouponDetail;
import com.brametro.Activities.ActivityCouponList;
import com.brametro.Activities.ActivityHome;
import com.brametro.Database.DBUtil;
import com.brametro.GCMService.LocalNotiType;
import com.brametro.Manager.PushManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.R;
import com.brametro.Utils.LocalNotificationTask;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int nCouponId = intent.getIntExtra("requestCode", -1);
        // -1 is the fallback when the extra is absent. Id 0 passes this check but is then ignored:
        // it neither notifies nor cancels.
        if(nCouponId == -1) return;
        if(nCouponId != 0) {
            int nTarget = DBUtil.selectTargetFromCoupon(context, nCouponId);
            if (ServiceManager.isTargetUser(nTarget, context)) {
                popupEvent(context, intent);
            } else {
                // A user outside the coupon's target gets no notification, and the pending local
                // notification for that coupon is dropped.
                new LocalNotificationTask(context).cancel(nCouponId);
            }
        }
    }

    /**
     * Posts the alarm's title and message (set by LocalNotificationTask) as a notification that
     * opens the coupon, the coupon list or home, by its localNotiType.
     */
    public void popupEvent(Context context, Intent intent) {
        // The 0 fallback is never reached from onReceive, which only calls this with a non-zero
        // id.
        int requestCode = intent.getIntExtra("requestCode", 0);
        Intent target;
        switch (intent.getIntExtra("localNotiType", LocalNotiType.LOCAL_NOTI_TYPE_DEFAULT)) {
            case LocalNotiType.LOCAL_NOTI_TYPE_COUPON_DETAIL:
                target = new Intent(context, ActivityCouponDetail.class);
                target.putExtra("coupon_id", requestCode);
                break;
            case LocalNotiType.LOCAL_NOTI_TYPE_COUPON:
                target = new Intent(context, ActivityCouponList.class);
                break;
            default:
                target = new Intent(context, ActivityHome.class);
                break;
        }
        // A receiver is not an activity, so the started activity needs a new task.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.noti);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(PushManager.CHANNEL_ID);
        }
        builder.setContentTitle(intent.getStringExtra("pushTitle"));
        builder.setContentText(intent.getStringExtra("pushMessage"));
        builder.setStyle(new Notification.BigTextStyle().bigText(intent.getStringExtra("pushMessage")));
        builder.setAutoCancel(true);
        // Using the coupon id as the request code gives each coupon its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a repeat alarm for the same coupon refresh that intent's
        // extras.
        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, target, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The coupon id is also the notification id, so a second alarm for coupon 42 replaces its
        // earlier notification rather than adding another.
        notificationManager.notify(requestCode, builder.build());
    }
}
