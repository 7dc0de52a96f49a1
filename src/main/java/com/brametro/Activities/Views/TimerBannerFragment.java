/*
 * Shows a swipeable, auto-advancing banner of timer popups, each page holding an image and a
 * button that follows the popup's link. The host calls setInfo with the popup list. initBanner
 * keeps only the popups whose timer info asks for a banner, inflates a page for each, configures
 * the countdown TimerFragment, and installs the pager adapter and dot indicator.
 * BannerChangeHandler moves the pager one page forward, wrapping to the first, when its message
 * fires four seconds after being queued. onResume queues that message, and onPause and onDestroy
 * remove it. A tap on a page's button switches the home tab by the link and also tries to open the
 * link.
 */
package com.brametro.Activities.Views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.brametro.Adapters.CTPagerAdapter;
import com.brametro.Constants.BrametroURLs;
import com.brametro.Constants.Constants;
import com.brametro.Manager.FreeExperienceManager;
import com.brametro.Manager.HomeTabManager;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CircularViewPagerHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class TimerBannerFragment extends Fragment implements BrametroURLs, Constants {

    private final String TAG = TimerBannerFragment.class.getSimpleName();

    private Context mContext = null;
    /**
     * Created in onCreateView so that onResume and initBanner can schedule banner changes. It is
     * set to null in onDestroy, which is why every use checks for null.
     */
    private BannerChangeHandler mHandler = null;
    private ViewPager bannerViewPager = null;
    private RelativeLayout rlIndicator = null;
    private AQuery mAQuery = null;
    private FragmentTabHost mTabHost;
    private View rootView = null;
    private View itemView = null;

    private APIModule apiModule = null;
    private CircularViewPagerHandler circularViewPagerHandler = null;

    /**
     * Holds only the popups that own a banner page, in page order; a page button's tag indexes
     * into this list.
     */
    private ArrayList<ResServiceInfo.PopupInfo.Popup> timerPopupInfos = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timer_banner, container, false);

        mContext = getActivity();
        mHandler = new BannerChangeHandler(this);
        mAQuery = new AQuery(mContext);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Restarts auto-advance after onPause removed it, with one four-second delay before the
        // first change.
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(BannerChangeHandler.M_HANDLER_MSG_, BannerChangeHandler.delayTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mHandler != null)
            mHandler.removeMessages(BannerChangeHandler.M_HANDLER_MSG_);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        if (mHandler != null) {
            mHandler.removeMessages(BannerChangeHandler.M_HANDLER_MSG_);
            mHandler = null;
        }

        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    /**
     * Order matters: initBanner assigns bannerViewPager, which the listener registration that
     * follows needs. The tab host fetched last is used when a banner is tapped.
     */
    public void setInfo(ArrayList<ResServiceInfo.PopupInfo.Popup> bannerInfoList) {
        initBanner(bannerInfoList);
        addBannerCircularViewPagerHandler();
        mTabHost = HomeTabManager.getTabHost();
    }

    private void setTimer(TimerFragment childTimerFragment, long startTime, int countDuration) {
        childTimerFragment.setNumberImage("timer_blank_", "timer_day_", "timer_hour_", "timer_min_", "timer_sec_");
        // The day, hour and minute groups are shown and the seconds group is hidden.
        childTimerFragment.setVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        childTimerFragment.setRemainTimeInfo(startTime, countDuration);
        childTimerFragment.startTimer();
    }

    private void addBannerCircularViewPagerHandler() {
        // The guard keeps repeated setInfo calls from registering a second page-change listener on
        // the same pager.
        if (circularViewPagerHandler == null) {
            circularViewPagerHandler = new CircularViewPagerHandler(bannerViewPager, mHandler);
            bannerViewPager.addOnPageChangeListener(circularViewPagerHandler);
        }
    }

    private void initBanner(ArrayList<ResServiceInfo.PopupInfo.Popup> bannerInfoList) {
        if (bannerInfoList == null) return;

        // The list is rebuilt on every call, so the previous call's entries are discarded.
        timerPopupInfos = new ArrayList<>();

        for (int i = 0; i < bannerInfoList.size(); i++) {
            ResServiceInfo.PopupInfo.Popup popup = bannerInfoList.get(i);
            // Popups without timer info, or whose timer info has no banner, get no page.
            if (popup.timerInfo != null && popup.timerInfo.hasBanner) {
                timerPopupInfos.add(popup);
            }
        }

        bannerViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_banner);
        rlIndicator = (RelativeLayout) rootView.findViewById(R.id.rl_indicator);

        // The dot indicator is only useful with two or more pages, so it is hidden for zero or
        // one.
        if (timerPopupInfos.size() > 1) {
            rlIndicator.setVisibility(View.VISIBLE);
        } else {
            rlIndicator.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);

        Vector<View> views = new Vector<View>();
        for (int timerPopupIndex = 0; timerPopupIndex < timerPopupInfos.size(); timerPopupIndex++) {
            final ResServiceInfo.PopupInfo.Popup popupInfo = timerPopupInfos.get(timerPopupIndex);
			
			// Detaches the page built last, which a pager from an earlier setInfo call may still
			// hold, before the field is pointed at a new page.
			if(itemView != null){
				ViewGroup parent = (ViewGroup)itemView.getParent();
				if(parent != null)
					parent.removeView(itemView);
			}
			try{
			itemView = inflater.inflate(R.layout.item_timer_banner_page, null, false);
			} catch (InflateException e) {
				e.printStackTrace();
			}
            ImageView ivBanner = (ImageView) itemView.findViewById(R.id.iv_banner);
            Button btnBanner = (Button) itemView.findViewById(R.id.btn_banner);

            // Only the image type loads a picture, using AQuery with memory and file caching and
            // the page's progress view. Other types leave the banner image empty.
            switch (popupInfo.type) {
                case "image":
                    if (popupInfo.image != null) {
                        mAQuery.id(ivBanner).progress(R.id.prog_banner).image(popupInfo.image, true, true);
                    }
                    break;
            }

            // The timer fragment is looked up by id through this fragment's FragmentManager, not
            // inside the inflated page.
            TimerFragment childTimerFragment = (TimerFragment) getFragmentManager().findFragmentById(R.id.fragment_timer);
            // Each popup's own duration is paired with the start time that FreeExperienceManager
            // returns.
            int countDuration = timerPopupInfos.get(timerPopupIndex).timerInfo.duration;

            setTimer(childTimerFragment, FreeExperienceManager.getStartTime(mContext), countDuration);

            // The page index is stored so the shared click listener can find this popup in
            // timerPopupInfos.
            btnBanner.setTag(timerPopupIndex);
            btnBanner.setOnClickListener(bannerClickListener);

            views.add(itemView);
        }

        CTPagerAdapter bannerPagerAdapter = new CTPagerAdapter(views);
        bannerViewPager.setAdapter(bannerPagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.viewpager_banner_indicator);
        indicator.setViewPager(bannerViewPager);

        // Removing before sending keeps at most one advance pending, even when setInfo runs while
        // onResume's message is still queued.
        if (mHandler != null) {
            mHandler.removeMessages(BannerChangeHandler.M_HANDLER_MSG_);
            mHandler.sendEmptyMessageDelayed(BannerChangeHandler.M_HANDLER_MSG_, BannerChangeHandler.delayTime);
        }
    }

    View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object tag = v.getTag();
            if (tag != null) {
                // Parses the tag's text back into the page index set in initBanner.
                int position = Integer.valueOf(tag.toString());
                if (timerPopupInfos != null) {
                    String link = timerPopupInfos.get(position).link;

                    if (link != null) {
                        Uri uri = Uri.parse(link);
                        if (uri != null) {
                            // The tab change and the ACTION_VIEW launch both run for the same
                            // link. An exception from the launch, such as no activity handling the
                            // URI, is caught and printed so the tap does not crash.
                            HomeTabManager.changeTabByScheme(mTabHost, uri);

                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Banner data is null");
                }
            } else {
                Log.e(TAG, "Banner button tag is null");
            }
        }
    };

    /**
     * Shows a fixed message as a long toast in the given context.
     */
    public void guideCourseIsNull(Context context) {
        String guide = "코스 정보가 아직 없습니다.\n앱 종료 후 다시 실행 시켜 주세요.";
        Toast toast = Toast.makeText(context, guide, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Handles a message by advancing the fragment it was built with; once the weak reference has
     * been cleared, the message does nothing.
     */
    public class BannerChangeHandler extends Handler {

        public static final int M_HANDLER_MSG_ = 0;
        /**
         * Milliseconds between automatic page changes.
         */
        public static final int delayTime = 4000;

        private final WeakReference<TimerBannerFragment> mWeakRefClass;

        BannerChangeHandler(TimerBannerFragment timerBannerFragment) {
            mWeakRefClass = new WeakReference<TimerBannerFragment>(timerBannerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TimerBannerFragment timerBannerFragment = mWeakRefClass.get();
            if (timerBannerFragment != null) {
                timerBannerFragment.viewPagerChange();
            }
        }
    }

    private void viewPagerChange() {
        if (timerPopupInfos != null) {
            // Wraps to the first page after the last. With three pages, current page 2 gives next
            // 3, which is above maxCount - 1 = 2, so the pager goes to 0; current page 0 goes to
            // 1.
            int nextPosition = bannerViewPager.getCurrentItem() + 1;
            int maxCount = timerPopupInfos.size();
            int realPosition = nextPosition > maxCount - 1 ? 0 : nextPosition;

            try {
                // Animates the change; a failure is logged instead of being thrown out of the
                // handler.
                bannerViewPager.setCurrentItem(realPosition, true);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
