/*
 * Shows one event popup passed in the intent: an image sized to the screen while keeping its
 * proportions, optionally with a countdown timer or a coupon button. onCreate reads the extras
 * through getData and builds the view only when a popup was supplied. initView sizes and loads the
 * image, and setPopupType adjusts the controls for the popup's type. Clicks go to onClick, which
 * logs analytics, opens the popup's link, downloads coupons or closes. finish and onBackPressed
 * depend on the index and is_back extras, so a popup opened with is_back at index 0 also closes
 * the activities below it.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.androidquery.AQuery;
import com.brametro.Activities.Views.TimerFragment;
import com.brametro.Database.DBUtil;
import com.brametro.Manager.EventCouponManager;
import com.brametro.Manager.FreeExperienceManager;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.CommonResult;
import com.brametro.Response.ResCoupon;
import com.brametro.Response.ResCoupons;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CGson;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

/**
 * popup activity
 */
public class ActivityEventPopup extends CActionBarActivity implements View.OnClickListener {
    RelativeLayout timerContainer;

    TimerFragment timerFragment;

    private Context context;
    private Button btnAction, btnActionSub;
    /**
     * Position from the index extra; only 0 is treated specially, by keeping the background and in
     * finish.
     */
    private int index;
    /**
     * Latch so that only the first coupon newly saved by this popup gets an expiry alarm.
     */
    private boolean isSetAlarm = true;
    /**
     * From the is_back extra; it enables the back key and, together with index 0, makes finish
     * close the activities below as well.
     */
    private boolean isLastFinishedPopup = false;
    private ResServiceInfo.PopupInfo.Popup popupInfo;
    private APIModule apiModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens with dialog animations and ignores touches outside the window, so only the popup's
        // own controls close it.
        getWindow().setWindowAnimations(R.style.Animation_AppCompat_Dialog);
        setFinishOnTouchOutside(false);
        context = this;
        setContentView(R.layout.popup_event);
        getData();
        // getData finishes a popup started without one, which then has nothing to show.
        if (popupInfo != null) {
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    public void setTrackerAction(String action) {
        // Events are labelled with the popup id, such as "event: 12" for id 12, under the
        // EventPopup category with value 1, through the inherited tracker.
        String event = "event: " + popupInfo.id;
        tracker.setAction("EventPopup", action, event, 1);
    }

    /**
     * intent data get
     */
    private void getData() {
        popupInfo = (ResServiceInfo.PopupInfo.Popup) getIntent().getExtras().get("popup_info");

        // A timer_info extra replaces the timer settings carried inside the popup itself.
        ResServiceInfo.PopupInfo.Popup.TimerInfo timerInfo = (ResServiceInfo.PopupInfo.Popup.TimerInfo) getIntent().getExtras().get("timer_info");
        if(timerInfo != null){
            popupInfo.timerInfo = timerInfo;
        }

        index = getIntent().getIntExtra("index", 0);
        isLastFinishedPopup = getIntent().getBooleanExtra("is_back", false);

        if (popupInfo == null) {
            finish();
        }
    }

    /**
     * view 초기화 및 변수 할당
     */
    private void initView() {
        getSupportActionBar().hide();
        // Only the popup at index 0 keeps the rl_bg background; later ones make it transparent.
        if(index > 0){
            RelativeLayout bgLayout =  (RelativeLayout) findViewById(R.id.rl_bg);
            bgLayout.setBackgroundResource(android.R.color.transparent);
        }

        ImageView ivThumbnail = (ImageView) findViewById(R.id.iv_popup_img);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.prog_image);
        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rl_popup_con);
        btnAction = (Button) findViewById(R.id.btn_action);
        btnActionSub = (Button) findViewById(R.id.btn_action_sub);
        LinearLayout llCloseBtnLayout = (LinearLayout) findViewById(R.id.ll_close_btn_container);
        Button btnPopupClose = (Button) findViewById(R.id.btn_popup_close);
        timerContainer = (RelativeLayout) findViewById(R.id.timer_container);

        rlContent.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        btnActionSub.setOnClickListener(this);
        llCloseBtnLayout.setOnClickListener(this);
        btnPopupClose.setOnClickListener(this);

        int width;
        int height;

        // Tablets fit the height to the screen minus a margin and derive the width, while phones
        // fit the width and derive the height. The second edge comes from CommonUtil using the
        // image's dimensions, passed as (width, height) on tablets and (height, width) on phones.
        if(getResources().getBoolean(R.bool.tablet)){
            height = getApplicationContext().getResources().getDisplayMetrics().heightPixels - (int) getResources().getDimension(R.dimen.event_popup_margin_tablet);
            width = CommonUtil.calViewOrthogonalityEdgeLength(height,CommonUtil.calRatio(popupInfo.imageWidth, popupInfo.imageHeight));
        }else{
            width = getApplicationContext().getResources().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.event_popup_margin);
            height = CommonUtil.calViewOrthogonalityEdgeLength(width,CommonUtil.calRatio(popupInfo.imageHeight, popupInfo.imageWidth));
        }

        ivThumbnail.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // The clickable content area gets the same size as the image, so a click anywhere on the
        // image reaches onClick.
        rlContent.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        AQuery aq = new AQuery(this);
        // AQuery shows progressBar while popupInfo.image loads, with memory and file caching
        // turned on by the two true flags.
        aq.id(ivThumbnail).progress(progressBar).image(popupInfo.image, true, true);

        setPopupType(popupInfo.type);
    }

    private void setTimer(long startTime, int duration) {
        // The timer fragment is looked up by its layout id, and its remaining time is set from the
        // start time and duration before the countdown starts.
        timerFragment = (TimerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_timer);
        timerFragment.setNumberImage("timer_blank_", "timer_blank_", "timer_blank_", "timer_blank_", "timer_blank_");
        timerFragment.setVisible(0, 0, 0, 0);
        timerFragment.setRemainTimeInfo(startTime, duration);
        timerFragment.startTimer();
    }

    private void setPopupType(String type) {

        // btnAction is hidden for both handled types; any other type leaves it as the layout
        // defines it, and it is the control that starts downloadCoupons.
        switch (type) {
            case "image":
                btnAction.setVisibility(View.INVISIBLE);
                break;
            case "timer":
                int duration = popupInfo.timerInfo.duration;
                // The countdown runs from the free-experience start time supplied by
                // FreeExperienceManager.
                setTimer(FreeExperienceManager.getStartTime(context), duration);
                timerContainer.setVisibility(View.VISIBLE);
                btnAction.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void downloadCoupon(int couponId) {
    }

    private void downloadCoupons(String coupons) {
        // The image spinner doubles as a busy indicator while the request runs.
        findViewById(R.id.prog_image).setVisibility(View.VISIBLE);
        apiModule = new APIModule();
        apiModule.getCouponsInfo(context, coupons, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                findViewById(R.id.prog_image).setVisibility(View.GONE);
                CommonResult response = (CommonResult) result;
                if (response.retcode == CommonResult.REST_RET_CODE_SUCCESS) {//성공
                    String resultStr = response.retcontents.toString();
                    ArrayList<ResCoupon> couponArr = new CGson().fromJson(resultStr, ResCoupons.class).coupons;

                    // With an empty coupon list the popup stays open; otherwise it opens the
                    // coupon list flagged with couponDownload and closes itself.
                    if (couponArr.size() > 0) {
                        for (int i = 0; i < couponArr.size(); i++) {
                            ResCoupon coupon = couponArr.get(i);
                            // Coupons already stored are skipped; among the new ones, only the
                            // first successful insert makes an expiry alarm, after which
                            // isSetAlarm stays false.
                            if (!DBUtil.hasCoupon(context, coupon.id)) {
                                int couponId = coupon.id;
                                String expiredAt = coupon.getEndDateTime();
                                String couponName = coupon.getDescription();
                                if (DBUtil.insertCoupon(context, coupon, 1) && isSetAlarm) {
                                    isSetAlarm = false;
                                    EventCouponManager.makeAlarm(context, couponId, expiredAt, couponName, false);
                                }
                            }
                        }

                        Intent intent = new Intent(ActivityEventPopup.this, ActivityCouponList.class);
                        intent.putExtra("couponDownload", true);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Any other return code shows a retry-later toast and keeps the popup open.
                    Toast.makeText(context, "잠시후 재시도 해주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        String link;
        switch (view.getId()) {
            case R.id.rl_popup_con:
                setTrackerAction("popupClick");
                // The click is logged both to the tracker and to Firebase as select_popup with the
                // popup's alt text. The link is opened through ACTION_VIEW, and the popup closes
                // even when there is no link.
                link = popupInfo.link;

                // tracker
                Bundle bundle = new Bundle();
                bundle.putString("alt", popupInfo.alt);
                mFirebaseAnalytics.logEvent("select_popup", bundle);

                if (link != null) {
                    Uri uri = Uri.parse(link);
                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
                finish();
                break;
            case R.id.btn_action:
                // The popup's own id is sent as the coupon list parameter.
                downloadCoupons(String.valueOf(popupInfo.id));
                break;
            case R.id.ll_close_btn_container:
                setTrackerAction("popupClose");
                finish();
                break;
            case R.id.btn_popup_close:
                setTrackerAction("popupClose");
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Every close path comes through here, including super.onBackPressed, so a popup opened
        // with is_back at index 0 finishes this activity and those below it that share its
        // affinity.
        if (isLastFinishedPopup && index == 0) {
            finishAffinity();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {

        // The back key is ignored unless the popup was opened with is_back.
        if (isLastFinishedPopup) {
            super.onBackPressed();
        }
    }
}
