/*
 * Shows a full-screen popup for a received push message, waking the screen and appearing over the
 * lock screen. onCreate reads the RemoteMessage from the "GCM" extra, picks a text or image layout
 * from its "popupType", fills it in and wires the two buttons. Confirm, close and back each cancel
 * the matching notification, clear the popup flag and lower the shared popup count kept by
 * PushManager before anything else. Only after that do they decide whether to refresh basic info
 * and send a tracker action.
 */
package com.brametro.GCMService;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.Application.CApplication;
import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.GoogleTracker;
import com.brametro.Manager.PushManager;
import com.brametro.R;
import com.brametro.Response.ResPush;
import com.brametro.Utils.CGson;
import com.brametro.Utils.CommonUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

public class ActivityGcmPopup extends Activity {

    /**
     * Data map of the push message; the click and back handlers read it after onCreate has set it.
     */
    private ArrayMap gcmData;
    ImageView ivUrlBg;
    private FirebaseAnalytics mFirebaseAnalytics;

    String pushType;

    /**
     * Popup width before CommonUtil.getPx converts it to pixels in setPopSize.
     */
    final int POPUP_WIDTH = 300;

    /**
     * Layout weights for the close button, picked by the confirm text length in setBtn.
     */
    final float CONFIRM_BTN_SMALL_SCALE = 1f;
    final float CONFIRM_BTN_MEDIUM_SCALE = 1.5f;
    final float CONFIRM_BTN_LARGE_SCALE = 2.0f;

    /**
     * Length limits: up to 3 characters is small, 4 to 6 is medium, more than 6 is large.
     */
    final int CONFIRM_SMALL_MAX_LENGTH = 3;
    final int CONFIRM_MEDIUM_MAX_LENGTH = 6;

    GoogleTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are added here, before setContentView, so the popup can appear over the
        // lock screen.
        wakeScreen();

        tracker = GoogleTracker.getInstance( this );
        tracker.setScreenName( getClass().getSimpleName() );

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseTracker.getInstance(this);
        // Set screen name.
        mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), /* class override */ null);

        // Expects the launching intent to carry the RemoteMessage under "GCM"; the confirm button
        // later passes the same extra on to ActivityHome.
        RemoteMessage message = (RemoteMessage) getIntent().getExtras().get("GCM");
        gcmData = (ArrayMap) message.getData();

        // With no data map the activity finishes at once and no buttons are wired.
        if (gcmData != null) {

            pushType = (String) gcmData.get("popupType");
            int layoutID = getLayoutID(pushType);
            setContentView(layoutID);

            if (layoutID == R.layout.popup_image) {

                // Any exception while building the image popup is caught and ignored, so the
                // listeners are still attached afterwards.
                try {
                    setEventPopup();
                } catch (Exception e) {

                }

            } else {
                setDefaultPopup();
            }

            setClickListener();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setTrackerAction( String action ) {
        tracker.setAction( "Push", action, getTrackerActionLabel(), 1 );
    }

    public String getTrackerActionLabel() {

        if( gcmData.get("urlScheme") != null ) {
            Uri data = Uri.parse( String.valueOf( gcmData.get("urlScheme") ) );

            if (data != null) {
                return data.getHost();
            }
        }
        return null;
    }

    public void wakeScreen() {

        Window win = getWindow();
        // Shows the window over the lock screen, dismisses a keyguard that is not secure, and
        // turns the screen on.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    /**
     * True when the device lock needs a PIN, pattern or password; this keeps the basic-info
     * refresh from running behind a secure lock.
     */
    public boolean isSecure() {
        KeyguardManager mKeyGuardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyGuardManager.isKeyguardSecure();
    }

    /**
     * Makes a new CApplication instance only so it can call getBasicInfo with this activity.
     */
    public void getBaseBrametroInfo() {
        CApplication mApplication = new CApplication();
        mApplication.getBasicInfo( this );
    }

    /**
     * "image" maps to the image layout; null and every other value, including "default", map to
     * the plain popup.
     */
    public int getLayoutID( String pushType ) {

        int layoutID = R.layout.popup;

        if (pushType != null) {

            switch (pushType) {
                case "default":
                    layoutID = R.layout.popup;
                    break;
                case "image":
                    layoutID = R.layout.popup_image;
                    break;
                default:
                    layoutID = R.layout.popup;
                    break;
            }
        } else {
            layoutID = R.layout.popup;
        }

        return layoutID;
    }

    public void setEventPopup() {

        // "popupInfo" holds JSON that is parsed into image size, image URL and button style. The
        // three steps below read from the parsed object.
        String stringJson = (String) gcmData.get("popupInfo");
        ResPush.PopupInfo push = new CGson().fromJson(stringJson, ResPush.PopupInfo.class);

        setPopSize( push );
        setPushPopupImage( push );
        setBtn( push );
    }

    public void setDefaultPopup() {
        setText();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The notification is cancelled and the count lowered first, so the later
            // isGetBaseInfo check on the close path already sees this popup gone.
            cancelNoti();
            PushManager.setIsPopup( ActivityGcmPopup.this, false);
            PushManager.decreasePopupCount( ActivityGcmPopup.this );

            switch (v.getId()) {
                case R.id.btn_confirm: {

                    // With no eventURL, or an empty one, and an unlocked or non-secure device,
                    // basic info is refreshed before going home.
                    if ((gcmData.get("eventURL") == null || gcmData.get("eventURL").toString().length() == 0)) {
                        if( isSecure() == false ) {
                            getBaseBrametroInfo();
                        }
                    }

                    // ActivityHome gets a popup flag and the original RemoteMessage so it can act
                    // on the push.
                    Intent intent = new Intent(ActivityGcmPopup.this, ActivityHome.class);
                    intent.putExtra("popup", true);
                    intent.putExtra("GCM", (RemoteMessage) getIntent().getExtras().get("GCM"));
                    startActivity(intent);

                    setTrackerAction( "confirm" );

                    finish();
                    break;
                }
                case R.id.btn_close: {
                    if( isGetBaseInfo() ) {
                        getBaseBrametroInfo();
                    }
                    setTrackerAction( "close" );
                    finish();
                    break;
                }
            }
        }
    };

    public void setClickListener() {
        findViewById(R.id.btn_confirm).setOnClickListener(onClickListener);
        findViewById(R.id.btn_close).setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        cancelNoti();

        PushManager.setIsPopup( ActivityGcmPopup.this, false);
        PushManager.decreasePopupCount( ActivityGcmPopup.this );

        if( isGetBaseInfo() ) {
            getBaseBrametroInfo();
        }

        setTrackerAction( "close" );
    }

    /**
     * Refresh only when the keyguard is not secure, PushManager reports an older task, and no
     * other popups are still counted as open.
     */
    public boolean isGetBaseInfo() {
        return isSecure() == false
                && PushManager.hasOldTask(this)
                && PushManager.getPopupCount(this) == 0;
    }

    public void cancelNoti() {

        // Falls back to id 0 if the extra is missing or cannot be read; the notification is
        // cancelled in either case.
        int notiId = 0;

        try {
            notiId = getIntent().getIntExtra("notiId", 0);
        } catch(Exception e) {

        } finally {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notiId);

        }
    }

    public void setText() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);

        String title = (String) gcmData.get("title");
        String message = (String) gcmData.get("message");

        tvTitle.setText(title);
        tvMessage.setText(message);

    }

    public void setBtn(ResPush.PopupInfo push) {
        String btnText = push.btnText;
        ((TextView) findViewById(R.id.btn_confirm)).setText(btnText);

        String buttonColor = push.btnColor;
        // A colour given without "#" gets one added, so "FF0000" becomes "#FF0000" before
        // Color.parseColor.
        if ( buttonColor.contains("#") == false ) {
            buttonColor = "#" + buttonColor;
        }
        findViewById(R.id.btn_confirm).setBackgroundDrawable(new ColorDrawable(Color.parseColor( buttonColor )));
        findViewById(R.id.btn_close).setBackgroundDrawable(new ColorDrawable(Color.parseColor( buttonColor )));

        String textColor =  push.btnTextColor;
        if ( textColor.contains("#") == false ) {
            textColor = "#" + textColor;
        }
        ((TextView) findViewById(R.id.btn_confirm)).setTextColor(Color.parseColor( textColor ));
        ((TextView) findViewById(R.id.btn_close)).setTextColor(Color.parseColor( textColor ));


        LinearLayout.LayoutParams params = null;

        // For example, "OK" (2 characters) gives weight 1, "Accept" (6) gives 1.5 and "Confirm"
        // (7) gives 2.0. Only the close button's params change, so its share of the row grows with
        // the confirm text.
        if (btnText.length() > CONFIRM_MEDIUM_MAX_LENGTH) {
            params
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, CONFIRM_BTN_LARGE_SCALE);

        } else if (btnText.length() > CONFIRM_SMALL_MAX_LENGTH) {
            params
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, CONFIRM_BTN_MEDIUM_SCALE);

        } else {
            params
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, CONFIRM_BTN_SMALL_SCALE);
        }

        findViewById(R.id.btn_close).setLayoutParams(params);

    }

    public void setPopSize( ResPush.PopupInfo push ) {

        int imgWidth = push.imgWidth;
        int imgHeight = push.imgHeight;

        double pixel = CommonUtil.getPx(this, POPUP_WIDTH);

        // Width is the converted popup width, and height keeps the image aspect ratio. For
        // example, a 600×400 image with a width of 900 px gives 400/600×900 = 600 px. The cast to
        // double first stops integer division from rounding the ratio to 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pixel, (int) ((double) imgHeight / imgWidth * pixel) );
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        findViewById(R.id.rl_con_pop).setLayoutParams(params);

    }

    public void setPushPopupImage( ResPush.PopupInfo push ) {

        ivUrlBg = (ImageView) findViewById(R.id.iv_url_bg);
        String imgURL = push.imgURL;

        AQuery aq = new AQuery(this);
        // AQuery loads imgURL into the background image view, shows prog_image while it loads, and
        // caches it in memory and on file.
        aq.id(ivUrlBg).progress(R.id.prog_image).image(imgURL, true, true);
    }
}
