/*
 * Runs the app's home screen: a four-tab bottom bar of course, free-study and my-study fragments,
 * a floating menu chosen by whether the member has an order, and a signup banner for guests.
 * onCreate fills the view fields in init before anything reads them, and builds the tabs before
 * the badge and listener code, which read the current tab tag. Push data arrives in the launch
 * intent; procGCMReceived parses it into the static eventURL, eventPackageName and isEvent, which
 * pushTypeEvent, the unlock receiver and callEventUrl share. A service-info listener reruns the
 * action bar, menu, badge and update checks, and onActivityResult handles event, review and coupon
 * results.
 */
package com.brametro.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.brametro.Activities.Application.CApplication;
import com.brametro.Activities.HomeFragment.HomeCourseFragmentTab;
import com.brametro.Activities.HomeFragment.HomeDailyFragment;
import com.brametro.Activities.HomeFragment.HomeLectureRoomFragment;
import com.brametro.Activities.Views.CouponGuideDialogFragment;
import com.brametro.GCMService.GCM;
import com.brametro.Manager.BadgeManager;
import com.brametro.Manager.GoogleTracker;
import com.brametro.Manager.HomeTabManager;
import com.brametro.Manager.PopupManager;
import com.brametro.Manager.PushManager;
import com.brametro.Manager.ReviewManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CURLDecoder;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.DeviceUtil;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class ActivityHome extends CActionBarActivity {

    /**
     * Request code for the event URL launched by pushTypeEvent; onActivityResult uses it to decide
     * whether to finish this screen.
     */
    private final int ACTIVITY_IS_ACTIVE = 88;
    /**
     * Window in milliseconds within which a second back press exits the app.
     */
    private final long FINISH_INTERVAL_TIME = 2000; //2초 지남
    /**
     * Request code whose result carries the couponId and introImgUrl extras, read in
     * onActivityResult.
     */
    private final int FREE_EXPERIENCE_CERTIFY = 33;
    public Context mContext;

    public FragmentTabHost mTabHost;

    /**
     * Static so the unlock receiver path in callEventUrl can finish the home screen; reassigned on
     * each onCreate.
     */
    static Activity activity;
    /**
     * Push event target parsed in procGCMReceived; static so a launch deferred by a locked screen
     * is still available when the unlock broadcast arrives.
     */
    static String eventURL;
    static String eventPackageName;
    /**
     * True only while an event waits for the device to be unlocked; the receiver clears it before
     * launching, so one unlock launches the event once.
     */
    static boolean isEvent = false;

    /**
     * Time of the last back press that did not exit; starting at 0 makes any first press fall
     * outside the window.
     */
    private long backPressedTime = 0;

    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabMywords;
    public FloatingActionButton fabCommute;

    public FloatingActionMenu fabMenuFree;
    public FloatingActionButton fabKatalk;
    public FloatingActionButton fabCall;

    public ImageView tab1Badge;
    public ImageView tab2Badge;
    public ImageView tab3Badge;
    public ImageView tab4Badge;


    private APIModule apiModule = null;
    private AlertDialog.Builder updateAlert = null;

    public RelativeLayout rlSignup;
    public ImageView ivSignup;

    /**
     * System broadcast sent when the user unlocks the device.
     */
    private final String BROADCAST_MESSAGE = Intent.ACTION_USER_PRESENT;
    /**
     * Stays null until registerReceiver runs; onDestroy unregisters only when it was set.
     */
    private BroadcastReceiver unlockReceiver = null;


    /**
     * OnCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mContext = this;
        activity = this;
        // Reset so an event left pending by an earlier instance is not launched on the next
        // unlock.
        isEvent = false;

        // Release builds start crash reporting, analytics and Facebook events; debug builds only
        // opt out of Google Analytics.
        if (!DeviceUtil.isDebugMode()) {
            setReleaseVer();
        } else {
            GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(true); //disable traking
        }

        //gcm
        if(GCM.getAlarmInfo(this)){
            GCM.getInstanceIdToken(this);
            registerReceiver();
        }

        // Order matters: init fills the view fields used by the next calls, and setTab must run
        // before setBottomTabBadge, which reads the current tab tag.
        init();
        setActionBar(false);
        setTab();
        setFabMenu();

        // Registers the listener whose postExecute refreshes this screen; onDestroy clears it.
        CApplication.setServiceInfoUpdateListener(serviceInfoUpdateListener);
        setBottomTabBadge();
        appUpdateCheck(mContext);
        tokenCheck();

        // 리뷰가 떳는지 체크
        boolean isReviewPop = false;
        ResServiceInfo.CtrlInfo ctrlInfo = ServiceManager.getCtrlInfo(mContext);
        if(ctrlInfo != null){
            isReviewPop = ctrlInfo.useReviewPopup;
        }

        // The review popup shows at most once: the state is set to REVIEW_POP_ALREADY before
        // showing, so later launches skip this block.
        if(isReviewPop && ReviewManager.getReviewPop(mContext) != ReviewManager.REVIEW_POP_ALREADY){
            long now = System.currentTimeMillis();
            if(ReviewManager.checkReviewPop(mContext, String.valueOf(now)) == ReviewManager.REVIEW_POP_NOW ){
                ReviewManager.setReviewPop(this, ReviewManager.REVIEW_POP_ALREADY);
                ReviewManager.getInstance(mContext).showReviewMakeView(mContext);
            }
        }
    }

    /**
     * 레이아웃 초기화
     */
    public void init() {
        ivSignup            = (ImageView)           findViewById(R.id.iv_signup);
        rlSignup            = (RelativeLayout)      findViewById(R.id.rl_signup);
        fabMenu             = (FloatingActionMenu)  findViewById(R.id.menu);
        fabCommute          = (FloatingActionButton)findViewById(R.id.menu_commute);
        fabMywords          = (FloatingActionButton)findViewById(R.id.menu_mywords);

        fabMenuFree         = (FloatingActionMenu)  findViewById(R.id.menu_free);
        fabKatalk           = (FloatingActionButton)findViewById(R.id.menu_katalk);
        fabCall             = (FloatingActionButton)findViewById(R.id.menu_call);

        mTabHost            = (FragmentTabHost)     findViewById(android.R.id.tabhost);
        tab1Badge           = (ImageView)           findViewById(R.id.iv_new_badge_study_conversation);
        tab2Badge           = (ImageView)           findViewById(R.id.iv_new_badge_study_examination);
        tab3Badge           = (ImageView)           findViewById(R.id.iv_new_badge_study_free);
        tab4Badge           = (ImageView)           findViewById(R.id.iv_new_badge_my_page);

        fabMywords.setOnClickListener(fabClickListener);
        fabCommute.setOnClickListener(fabClickListener);
        fabKatalk.setOnClickListener(fabClickListener);
        fabCall.setOnClickListener(fabClickListener);
    }

    /**
     * 플로팅 메뉴: 수강생은 내 단어장과 출퇴근 모드, 그 외에는 카카오톡 상담과 전화 상담
     */
    public void setFabMenu() {
        // Exactly one of the two floating menus is visible at a time, switched on the member's
        // order state.
        boolean hasOrder = ServiceManager.hasOrder(mContext);
        fabMenu.setVisibility(hasOrder ? View.VISIBLE : View.GONE);
        fabMenuFree.setVisibility(hasOrder ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both menus are closed without animation before acting, so neither stays open when
            // this screen returns.
            fabMenu.close(false);
            fabMenuFree.close(false);
            switch (v.getId()) {
                case R.id.menu_mywords:
                    startActivity(new Intent(mContext, ActivityDailyWordFavo.class));
                    break;
                case R.id.menu_commute:
                    startActivity(new Intent(mContext, ActivityCommuteMode.class));
                    break;
                case R.id.menu_katalk:
                    // Opens the consultation URL from the cached control info with a view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceManager.getCtrlInfo(mContext).KAKAO_URL)));
                    break;
                case R.id.menu_call:
                    CTAlert.confirmCallDialog(mContext);
                    break;
            }
        }
    };

    /**
     * 액션바 설정
     */
    public void setActionBar(Boolean flagMyStudyTab) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_home, null);

        // True when the my-study tab is current (passed by the service-info listener); onCreate
        // always passes false.
        if (flagMyStudyTab) {
            mCustomView.findViewById(R.id.iv_title_mypage).setVisibility(View.VISIBLE);
            mCustomView.findViewById(R.id.iv_title).setVisibility(View.GONE);
            // My-study tab: its own title image, a fixed navy colour and no signup banner.
            setCustomActionBar(mCustomView, "#002367", false, getResources().getDimensionPixelSize(R.dimen.actionbar_home_height));
            rlSignup.setVisibility(View.GONE);
        } else {
            mCustomView.findViewById(R.id.iv_title_mypage).setVisibility(View.GONE);
            mCustomView.findViewById(R.id.iv_title).setVisibility(View.VISIBLE);
            setCustomActionBar(mCustomView, CT_ACTIONBAR_COLOR_DEFALUT, false, getResources().getDimensionPixelSize(R.dimen.actionbar_home_height));

            // The signup banner shows only to guests, with its height taken from the banner
            // drawable so the image keeps its proportions at full width.
            if (ServiceManager.getMemberInfo(mContext) == null) {
                rlSignup.setVisibility(View.VISIBLE);
                ivSignup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.getImageHeight(this, R.drawable.home_btn_join, 0)));
            } else {
                rlSignup.setVisibility(View.GONE);
            }
        }
        // Removes the action bar shadow so it joins the layout below without a line.
        getSupportActionBar().setElevation(0);
    }

    /**
     * 하단 탭 설정
     */
    public void setTab() {

        // The tab host must be set up with the fragment manager and content container before any
        // addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        try {

            // Both course tabs use the same fragment class; the cateId argument ("1" for
            // conversation, "3" for examination) is what tells them apart, and each tab gets a
            // fresh Bundle so the second does not overwrite the first's argument.
            Bundle bundle = new Bundle();
            bundle.putString("cateId", "1");
            mTabHost.addTab(mTabHost.newTabSpec("tab_conversation")
                    .setIndicator(createIndicatorView(mTabHost, getResources().getDrawable(R.drawable.tab_study_conversation_selector))),
                    HomeCourseFragmentTab.class, bundle);

            bundle = new Bundle();
            bundle.putString("cateId", "3");
            mTabHost.addTab(mTabHost.newTabSpec("tab_examination")
                    .setIndicator(createIndicatorView(mTabHost, getResources().getDrawable(R.drawable.tab_study_examination_selector))),
                    HomeCourseFragmentTab.class, bundle);

            mTabHost.addTab(mTabHost.newTabSpec("tab_freestudy")
                    .setIndicator(createIndicatorView(mTabHost, getResources().getDrawable(R.drawable.tab_study_free_selector))), HomeDailyFragment.class, null);

            mTabHost.addTab(mTabHost.newTabSpec("tab_mystudy")
                    .setIndicator(createIndicatorView(mTabHost, getResources().getDrawable(R.drawable.tab_mystudy_selector))), HomeLectureRoomFragment.class, null);
        } catch (Exception e) {
            // A failure while adding tabs is logged to Crashlytics and the remaining setup still
            // runs.
            Crashlytics.logException(e);
        }
        mTabHost.getTabWidget().setDividerDrawable(null);

        // Hands the tab host to HomeTabManager for later tab switching.
        HomeTabManager.setTabhost(mTabHost);


        // Default tab: a member with an order in category "1" opens on the examination tab,
        // everyone else on the conversation tab; a failing switch is ignored.
        boolean hasUserOrder = ServiceManager.hasOrder(mContext, "1");

        try {
            if (hasUserOrder) {
                mTabHost.setCurrentTabByTag("tab_examination");
            } else {
                mTabHost.setCurrentTabByTag("tab_conversation");
            }
        } catch (Exception e) {
        }
    }

    private View createIndicatorView(TabHost tabHost, Drawable drawable) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the tab widget without attaching, so the widget's layout params apply
        // while addTab does the attaching.
        View tabIndicator = inflater.inflate(R.layout.view_home_tab_menu, tabHost.getTabWidget(), false);

        ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.btn_tab);
        iconView.setImageDrawable(drawable);

        return tabIndicator;
    }

    /**
     * OnResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!DeviceUtil.isDebugMode()) {
            AppEventsLogger.activateApp(this); //facebook app access
        }

        // A deep-link URI takes priority and push extras are checked only without one; the
        // intent's data is not cleared here, so every resume repeats the tab switch until a new
        // intent replaces it.
        Uri uri = getIntent().getData();
        if (uri != null) {
            HomeTabManager.changeTabByScheme(mTabHost, uri);
        } else {
            procGCMReceived();
        }

        // Re-enables the tab widget that onPause disabled.
        mTabHost.getTabWidget().setEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A brametro://main/<tab> link to the open home screen: onResume reads it.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Tabs are disabled while the screen is paused and turned back on in onResume.
        mTabHost.getTabWidget().setEnabled(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }

        // Cleared so the application object stops calling back into this destroyed screen.
        CApplication.serviceInfoListener = null;
        ReviewManager.getInstance(mContext).closeReviewPopup();

        // Unregisters only if registerReceiver ran, since unregistering a receiver that was never
        // registered throws.
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;


        // Example: first press at 10000 ms with backPressedTime 0 gives 10000 > 2000, so the toast
        // shows and 10000 is stored; a press at 11500 gives 1500 and exits. The 0 <= check rejects
        // a negative interval if the clock moved back.
        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {

            // Push manager state is reset before the screen closes.
            PushManager.initPushManager(this);//이벤트 리스트 초기화
            super.onBackPressed();

        } else {

            backPressedTime = tempTime;

            Toast.makeText(getApplicationContext(), "\'뒤로\'를 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();

            //이탈 팝업
            ArrayList<ResServiceInfo.PopupInfo.Popup> popupInfos = PopupManager.getPopupInfoForPosition(mContext, 1);
            // Exit popups are those for position 1; a null list at either step stops here after
            // the toast.
            if (popupInfos == null) return;

            ArrayList<ResServiceInfo.PopupInfo.Popup> displayFinishPopupInfos = PopupManager.getShouldDisplayFinishPopupInfos(mContext, popupInfos);
            if (displayFinishPopupInfos == null) return;

            for (int i = 0; i < displayFinishPopupInfos.size(); i++) {
                ResServiceInfo.PopupInfo.Popup popupInfo = displayFinishPopupInfos.get(i);
                if (popupInfo == null) {
                    continue;
                }

                ResServiceInfo.PopupInfo.Popup.TimerInfo timerInfo = popupInfo.timerInfo;
                String type = popupInfo.type;
                int eventId = popupInfo.id;

                // A timer popup shows only with timer info whose duration PopupManager still
                // counts as active; any other type always shows.
                if ((type.equals("timer") && timerInfo != null && PopupManager.isActiveTimer(mContext, timerInfo.duration)) || !type.equals("timer")) {
                    // Records the popup as displayed before showing it, with its list index passed
                    // to viewPopup.
                    PopupManager.setDisplayedEventIDFinish(mContext, eventId);
                    PopupManager.viewPopup(mContext, popupInfo, i, true);
                }
            }
        }
    }

    //----------------------------- onClick -------------------------------------//
    public void moveToSignup(View view) {
        // Called from the layout's click handler; the HOME_TOP extra tells the signup screen where
        // it was entered from.
        Intent signupIntent = new Intent(mContext, ActivitySignup.class);

        signupIntent.putExtra("signupType", "HOME_TOP");
        startActivity(signupIntent);
    }

    //----------------------------- Common -------------------------------------//
    public void setReleaseVer() {
        // Starts Crashlytics, then the Google Analytics tracker and user info, then the Facebook
        // SDK; called only for release builds.
        Fabric.with(this, new Crashlytics());

        //GA
        GoogleTracker googleTracker = GoogleTracker.getInstance(this);
        googleTracker.setTrackerInfo();
        googleTracker.setUserInfo();

        /** APP EVENT*/
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * 잠금화면에서 gcm 이벤트 처리
     */
    private void registerReceiver(){
        // Guards against a second registration, which would leave one receiver that onDestroy
        // never unregisters.
        if(unlockReceiver != null){
            return;
        }

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(BROADCAST_MESSAGE);
        unlockReceiver= new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {
                // Acts only while an event is pending; other unlocks do nothing.
                if (intent.getAction().equals(BROADCAST_MESSAGE) && isEvent) {
                    isEvent = false; //event Reset

                    callEventUrl();
                }
            }
        };

        registerReceiver(unlockReceiver, screenStateFilter);
    }


    private void appUpdateCheck(Context mContext) {

        ResServiceInfo resServiceInfo = ServiceManager.getServiceInfo(mContext);
        // Skips when service info or its version is missing, or when a dialog builder already
        // exists, so repeated listener calls do not stack update dialogs.
        if (resServiceInfo == null || resServiceInfo.appInfo == null || resServiceInfo.appInfo.version == null) return;
        if (updateAlert != null) return;

        ResServiceInfo.AppInfo appInfo = resServiceInfo.appInfo;

        try {

            // A version that meets the recommended one needs no dialog.
            if(ServiceManager.isRecommendAppVersion(mContext)){
                return;
            }

            if(appInfo == null){
                return;
            }

            String updateMsgTitle = appInfo.updateMsgTitle;
            String updateMsg = appInfo.updateMsg;


            // The builder is kept in the field as the "dialog pending" marker; the update button
            // clears it, the other button does not, so after that one no further update dialog
            // appears from this screen.
            updateAlert = new AlertDialog.Builder(mContext);

            updateAlert.setTitle(updateMsgTitle);
            updateAlert.setIcon(R.drawable.ic_launcher);
            // Not cancelable, so the user must pick one of the two buttons.
            updateAlert.setCancelable(false);
            updateAlert.setMessage(updateMsg + "\n");

            updateAlert.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                //확인 버튼 눌렀을 때, 마켓으로 이동시킨다.
                public void onClick(DialogInterface dialog, int which) {
                    updateAlert = null;
                    dialog.dismiss();
                    // Store page of this app's own package.
                    String url = "market://details?id=" + mContext.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            final boolean isAppUpdateForce = ServiceManager.isAppUpdateForce(mContext);

            // When the update is not forced the second button reads exit and finishes this screen;
            // when it is forced it reads next and only dismisses the dialog.
            final String btnText = isAppUpdateForce == false ? getResources().getString(R.string.exit) : getResources().getString(R.string.next);
            //아니오 버튼 눌렀을 때
            updateAlert.setNegativeButton(btnText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (isAppUpdateForce == false) {
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                }
            });


            updateAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 토큰 비교
     */
    private void tokenCheck(){
        ResServiceInfo.MemberInfo memberInfo = ServiceManager.getMemberInfo(mContext);
        // A member whose token is unusable is signed out locally and shown the server's message.
        if(memberInfo != null && !memberInfo.usableToken) {
            ServiceManager.removeAccountInfo(mContext);
            String msg = memberInfo.msgToken;

            CTAlert.unuseableTokenGuide(mContext, msg);
        }
    }

    /**
     * 공통 listner
     */
    CApplication.ServiceInfoListner serviceInfoUpdateListener = new CApplication.ServiceInfoListner() {

        @Override
        public void postExecute() {
            // Same token check as tokenCheck, repeated each time the listener fires.
            ResServiceInfo.MemberInfo memberInfo = ServiceManager.getMemberInfo(mContext);
            if(memberInfo != null && !memberInfo.usableToken) {
                ServiceManager.removeAccountInfo(mContext);
                String msg = memberInfo.msgToken;

                CTAlert.unuseableTokenGuide(mContext, msg);
            }

            boolean flagMyStudyTab = false;
            // Chooses the action bar style for the tab now showing.
            if(mTabHost.getCurrentTabTag().equals("tab_mystudy") == true){
                flagMyStudyTab = true;
            }

            // Redraws the action bar, floating menu and badges and rechecks for updates, since the
            // member and control data they read may have changed.
            setActionBar(flagMyStudyTab);
            setFabMenu();
            setBottomTabBadge();
            appUpdateCheck(mContext);
        }

        @Override
        public void error() {}
    };

    /**
     * 배지 설정
     */
    public void setBottomTabBadge() {
        // Without control info or badge data every badge keeps its current visibility.
        ResServiceInfo.CtrlInfo ctrlInfo = ServiceManager.getCtrlInfo(mContext);
        if(ctrlInfo == null || ctrlInfo.badge == null){
            return;
        }

        ResServiceInfo.CtrlInfo.Badge badgeInfo = ctrlInfo.badge;
        String currentTag = mTabHost.getCurrentTabTag();

        // Each of the four tabs follows the same rule: if BadgeManager reports an update for the
        // tab's time value, the badge shows; if that tab is already current, the time is stored as
        // seen and the badge is hidden at once.
        if (BadgeManager.isUpdate(mContext, "tab_conversation", badgeInfo.brametro)) {
            tab1Badge.setVisibility(View.VISIBLE);

            if ("tab_conversation".equals(currentTag)) {
                BadgeManager.setLatestUpdateTime(mContext, "tab_conversation", badgeInfo.brametro);
                tab1Badge.setVisibility(View.INVISIBLE);
            }
        } else {
            tab1Badge.setVisibility(View.INVISIBLE);
        }

        if (BadgeManager.isUpdate(mContext, "tab_examination", badgeInfo.tantanacademy)) {
            tab2Badge.setVisibility(View.VISIBLE);

            if ("tab_examination".equals(currentTag)) {
                BadgeManager.setLatestUpdateTime(mContext, "tab_examination", badgeInfo.tantanacademy);
                tab2Badge.setVisibility(View.INVISIBLE);
            }
        } else {
            tab2Badge.setVisibility(View.INVISIBLE);
        }

        if (BadgeManager.isUpdate(mContext, "tab_freestudy", badgeInfo.freestudy)) {
            tab3Badge.setVisibility(View.VISIBLE);

            if ("tab_freestudy".equals(currentTag)) {
                BadgeManager.setLatestUpdateTime(mContext, "tab_freestudy", badgeInfo.freestudy);
                tab3Badge.setVisibility(View.INVISIBLE);
            }
        } else {
            tab3Badge.setVisibility(View.INVISIBLE);
        }

        if (BadgeManager.isUpdate(mContext, "tab_mystudy", badgeInfo.mystudy)) {
            tab4Badge.setVisibility(View.VISIBLE);

            if ("tab_mystudy".equals(currentTag)) {
                BadgeManager.setLatestUpdateTime(mContext, "tab_mystudy", badgeInfo.mystudy);
                tab4Badge.setVisibility(View.INVISIBLE);
            }
        } else {
            tab4Badge.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * gcm 이벤트 처리
     */
    private void procGCMReceived() {
        //GCM 데이터 처리
        Intent intent = getIntent();

        // Runs only with a "GCM" extra and when the activity was not relaunched from recents,
        // which sets FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, so an old push is not replayed.
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("GCM") != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {

            ArrayMap actionData = (ArrayMap)((RemoteMessage) getIntent().getExtras().get("GCM")).getData();

            // An eventURL entry takes priority over urlScheme; the extra is removed after handling
            // so the next resume does not run the push again.
            if (actionData != null) {
                if (actionData.get("eventURL") != null) {
                    //url
                    String eventUrlData = (String)actionData.get("eventURL");

                    // Splits on the "/package=" marker: "a/b/package=p" gives eventURL "a/b" and
                    // eventPackageName "p". Without the marker, eventPackageName is null, so an
                    // earlier push's package is not used.
                    eventURL = eventUrlData.split("/package=")[0];
                    eventPackageName = null;

                    // Anything after the marker becomes the package that callEventUrl and
                    // pushTypeEvent check for installation.
                    if (eventUrlData.split("/package=").length > 1) {
                        //package Name
                        eventPackageName =  eventUrlData.split("/package=")[1];
                    }

                    pushTypeEvent(); //url, package name 등록 후 실행
                } else if (actionData.get("urlScheme") != null) {
                    String actionUri = (String)actionData.get("urlScheme");

                    Uri uri = Uri.parse(actionUri);

                    // Switches to the tab the scheme names, then also offers the URI to any
                    // activity that handles it; a failed launch, such as no handler, is only
                    // printed.
                    if (uri != null) {
                        //GCM Tab Change
                        HomeTabManager.changeTabByScheme(mTabHost, uri);

                        try {
                            Intent mIntent = new Intent();
                            mIntent.setAction(Intent.ACTION_VIEW);
                            mIntent.setData(uri);
                            startActivity(mIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The push title, when present, is logged as a push_landing analytics event.
                if (actionData.get("title") != null) {
                    Bundle params = new Bundle();
                    params.putString("title", actionData.get("title").toString());
                    mFirebaseAnalytics.logEvent("push_landing", params);
                }

                //init Data
                intent.removeExtra("GCM");
            }
        }
    }

    /**
     * 이벤트 URL 실행 (잠금 상태면 해제 후 실행)
     */
    public void pushTypeEvent() {
        KeyguardManager km = (KeyguardManager)this.getSystemService(KEYGUARD_SERVICE);
        // True while the keyguard blocks input, meaning the device is locked.
        boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();

        // On a locked screen nothing launches now; the unlock receiver calls callEventUrl once the
        // user unlocks.
        if (isPhoneLocked) {
            //잠금화면 네비게이션 처리
            isEvent = true;
        } else if (eventPackageName == null) {
            // Without a package, the URL is UTF-8 decoded and opened for a result, so
            // onActivityResult can decide whether to finish this screen.
            Intent callIntent = new Intent();
            callIntent.setAction(Intent.ACTION_VIEW);
            String url = CURLDecoder.decode(eventURL, CURLDecoder.CHARSET_UTF8);
            callIntent.setData(Uri.parse(url));
            startActivityForResult(callIntent, ACTIVITY_IS_ACTIVE);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String packageName = eventPackageName;

            // getPackageInfo throws when the package is not installed, which sends the user to its
            // store page instead of the event URL.
            try {
                // 앱 설치 여부 확인 (미설치 시 예외)
                getPackageManager().getPackageInfo(packageName, 0);
                intent.setData(Uri.parse(eventURL));

            } catch (Exception e) {
                intent.setData(Uri.parse("market://details?id=" + packageName)); //예외발생시 처리해줘야함.
            }

            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_IS_ACTIVE){
            // Finishes this screen when PushManager has a popup count or an old task is recorded;
            // otherwise marks that an old task now exists.
            if(PushManager.getPopupCount(this) != 0 || PushManager.hasOldTask(this)){
                finish();
            }else{
                PushManager.setOldTask(this, true);
            }
        } else if (requestCode == REQUEST_REVIEW) {
            //review pop init
            ReviewManager.getInstance(this);
            // Clears the in-progress review flag when returning from the review flow.
            ReviewManager.isReview = false;
            // Back from the store after long enough to have written one: the reward popup.
            if (ReviewManager.useReviewReward(this) && ReviewManager.checkPassTime(this, String.valueOf(System.currentTimeMillis()))) {
                ReviewManager.getInstance(this).showReviewRewardGive(this);
            }

        } else if (requestCode == FREE_EXPERIENCE_CERTIFY) {

            // Only a successful result with data is handled.
            if (resultCode != RESULT_OK) return;
            if (data == null) return;

            String couponImgUrl = data.getStringExtra("introImgUrl");
            // -1 is the default for a missing couponId, and then no dialog is shown.
            int couponId = data.getIntExtra("couponId", -1);

            if (couponId != -1) {
                showCouponGuideDialog(couponImgUrl, couponId);
            }
        }
    }
    /**
     * Request code matched by the review branch of onActivityResult.
     */
    public static final int REQUEST_REVIEW = 55;


    /**
     * 무료 체험 쿠폰 등록 완료
     */
    private void showCouponGuideDialog(String couponImgUrl, int couponId) {

        // Shown with the platform fragment manager under the couponGuideDialog tag.
        CouponGuideDialogFragment couponGuideDialogFragment = CouponGuideDialogFragment.newInstance(couponImgUrl, couponId);
        couponGuideDialogFragment.show(getFragmentManager(), "couponGuideDialog");
    }

    /**
     * 쿠폰 상세로 이동
     */
    public void doCouponClick(int couponId) {
        // Opens the coupon detail screen with the id in the coupon_id extra.
        Intent couponDetailIntent = new Intent(this, ActivityCouponDetail.class);
        couponDetailIntent.putExtra("coupon_id", couponId);

        startActivity(couponDetailIntent);
    }


    /**
     * push Call
     */
    public void callEventUrl(){
        // Called from the unlock receiver, so both branches add FLAG_ACTIVITY_NEW_TASK to the view
        // intent.
        Intent mIntent = null;
        if (eventPackageName == null) {
            mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String url = CURLDecoder.decode(eventURL, CURLDecoder.CHARSET_UTF8);
            mIntent.setData(Uri.parse(url));
        } else {

            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String packageName = eventPackageName;

            // Falls back to the store page when the package is not installed, the same rule as
            // pushTypeEvent.
            try {
                // 앱 설치 여부 확인 (미설치 시 예외)
                getPackageManager().getPackageInfo(packageName, 0);
                mIntent.setData(Uri.parse(eventURL));
            } catch (Exception e) {
                mIntent.setData(Uri.parse("market://details?id=" + packageName)); //예외발생시 처리해줘야함.
            }
        }

        startActivity(mIntent);

        // Same finish rule as the ACTIVITY_IS_ACTIVE result, applied to the static activity since
        // there is no result callback on this path.
        if(PushManager.getPopupCount(this) != 0 || PushManager.hasOldTask(this)){
            activity.finish();
        }else{
            PushManager.setOldTask(this, true);
        }

    }
}
