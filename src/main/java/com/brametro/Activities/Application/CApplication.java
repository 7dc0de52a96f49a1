/*
 * Fetches service info from the server each time the app returns to the foreground, stores it, and
 * then drives the event popup check, tracker setup and banner refresh. Screens hear of the results
 * through static listener slots that each hold at most one listener, so registering a listener
 * replaces the one before it. isIntro decides whether the popup check runs at once or is handed to
 * ActivityLauncher to run later. The notification channel is set up once, when the application is
 * created.
 */
package com.brametro.Activities.Application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.ActivityLauncher;
import com.brametro.Manager.BannerManager;
import com.brametro.Manager.GoogleTracker;
import com.brametro.Manager.PopupManager;
import com.brametro.Manager.PushManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.UserManager;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResServiceInfo;

import java.util.ArrayList;

public class CApplication extends Application {
    private final String TAG = "MyApplication";
    /**
     * When true, getServiceInfo defers the event popup check instead of running it at once.
     */
    public static boolean isIntro;
    private Context mContext;
    private static CApplication.PopupInfoListner popupInfoListner;
    public static CApplication.BannerInfoListener mBannerListener;
    public static CApplication.PopupInfoUpdateListener popupInfoUpdateListener;
    public static CApplication.ServiceInfoListner serviceInfoListener;
    /**
     * Per-instance listener, separate from the static serviceInfoListener; both are notified after
     * a successful fetch.
     */
    private ServiceInfoListner mTaskListener = null;

    public static void setServiceInfoUpdateListener(ServiceInfoListner listener) {
        serviceInfoListener = listener;
    }

    /**
     * Takes the same listener type as setServiceInfoUpdateListener but fills the per-instance
     * slot, which is told of every failed request.
     */
    public void setEventListener(ServiceInfoListner listener) {
        mTaskListener = listener;
    }

    public static void setEventListener(CApplication.PopupInfoListner listener) {
        popupInfoListner = listener;
    }

    public static void setEventListener(CApplication.BannerInfoListener bannerListener) {
        mBannerListener = bannerListener;
    }

    public static void removeBannerListener() {
        mBannerListener = null;
    }

    public static void setPopupInfoUpdateListener(CApplication.PopupInfoUpdateListener listener) {
        popupInfoUpdateListener = listener;
    }

    public static void removePopupInfoListener() {
        popupInfoUpdateListener = null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("yjk", "MyApplication - onCreate");
        mContext = this;
        // With this listener registered, getBasicInfo runs on every return to the foreground, not
        // only at launch.
        Foreground.init(this).setEventListener(foregroundListener);
        createNotificationChannel();
    }

    Foreground.Listener foregroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            Log.i(TAG, "onBecameForeground");
            getBasicInfo(mContext);
        }

        @Override
        public void onBecameBackground() {
            Log.i(TAG, "onBecameBackground");
        }
    };

    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.default_foreground_service_noti_guide);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications must use this channel id to post into the channel on API 26 and above;
            // creating a channel that already exists with the same id does nothing.
            NotificationChannel channel = new NotificationChannel("default_channel_id", name, importance);

            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void getBasicInfo(final Context context) {
        // When PushManager.getIsPopup is true, nothing is fetched, so popups, banners and
        // listeners are not refreshed on this foreground event.
        if (PushManager.getIsPopup(context)) return;
        getServiceInfo(context);
    }

    public void getServiceInfo(final Context context) {
        APIModule apiModule = new APIModule();
        apiModule.getServiceInfo(context, resp -> {
            // The response is stored as a raw string through ServiceManager before the popup,
            // tracker and banner steps run.
            ServiceManager.setServiceInfo(context, (String) resp);
            if (!isIntro) {
                getEventPopupInfo(context);
            } else ActivityLauncher.setIntroPopupListenerForApplication(() -> getEventPopupInfo(context));
                // This step and the two after it run on every successful response, whether or not
                // the intro is showing; the indentation does not tie them to the else branch.
                GoogleTracker.getInstance(context).setUserInfo();
                UserManager.setUserProperties(context);
                bannerUpdate(mContext);
            if (mTaskListener != null) {
                mTaskListener.postExecute();
            }
            if(serviceInfoListener != null) {
                serviceInfoListener.postExecute();
            }

        }, error -> {
            // Errors reach serviceInfoListener only during the intro; at other times it does not
            // hear of a failed request. The listener of this call always does.
            if(isIntro && serviceInfoListener != null)
                serviceInfoListener.error();
            if (mTaskListener != null) {
                mTaskListener.error();
            }
        });
    }

    /**
     * The one-argument form shows eligible popups. Passing false runs the same loop without
     * showing or marking any popup, but both listeners are still notified.
     */
    public void getEventPopupInfo(Context context) {
        callEventPopupInfoAPI(context, true);
    }

    public void getEventPopupInfo(Context context, boolean show) {
        callEventPopupInfoAPI(context, show);
    }

    /**
     * Shows, in list order, the event popups for position 1 that launch on "appOpen" and have not
     * been displayed before. Nothing is shown on the first run (run count 1) or when the list is
     * null. Each popup's id is recorded before it is shown, so later calls skip it. Both listeners
     * are notified at the end, whether or not anything was shown.
     */
    public void callEventPopupInfoAPI(final Context context, final boolean show) {
        ArrayList<ResServiceInfo.PopupInfo.Popup> popupInfoList = PopupManager.getPopupInfoForPosition(context, 1);
        if (UserManager.getRunCount(context) != 1) {
            if (popupInfoList != null) {
                for (int i = 0; i < popupInfoList.size(); i++) {
                    ResServiceInfo.PopupInfo.Popup popupInfo = popupInfoList.get(i);
                    if (popupInfo != null) {
                        String show_time = popupInfo.launchTime;
                        final int id = popupInfo.id;
                        if (show_time.equals("appOpen")) {
                            if (!PopupManager.isDisplayedEvent(context, id)) {
                                ResServiceInfo.PopupInfo.Popup.TimerInfo timerInfo = popupInfo.timerInfo;
                                String type = popupInfo.type;
                                // && binds tighter than ||, so a non-timer popup always qualifies,
                                // while a "timer" popup qualifies only when it has timerInfo and
                                // PopupManager.isActiveTimer accepts its duration.
                                if (type.equals("timer") && timerInfo != null &&
                                        PopupManager.isActiveTimer(mContext, timerInfo.duration) ||
                                        !type.equals("timer")) {
                                    if (show) {
                                        PopupManager.setDisplayedEventID(context, id);
                                        PopupManager.viewPopup(context, popupInfo, i, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        popupInfoUpdate();
        if (popupInfoListner != null) popupInfoListner.postExecute();
    }


    /**
     * Notifies the banner listener only when BannerManager returns a non-null list; an empty list
     * still triggers the update.
     */
    public static void bannerUpdate(Context ctx) {
        ArrayList<ResServiceInfo.BannerInfo> result = BannerManager.getBannerInfo(ctx);
        if (mBannerListener != null && result != null) mBannerListener.update();
    }

    public static void popupInfoUpdate() {
        if (popupInfoUpdateListener != null) popupInfoUpdateListener.update();
    }

    /**
     * postExecute follows a successful response, and error follows a failed request.
     */
    public interface ServiceInfoListner {
        void postExecute();

        void error();
    }

    public interface PopupInfoListner {
        void postExecute();
    }

    public interface BannerInfoListener {
        void update();
    }

    public interface PopupInfoUpdateListener {
        void update();
    }
}
