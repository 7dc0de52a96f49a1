/*
 * Home banner carousel: setInfo builds one pager page per banner, loading image banners with
 * AQuery, and attaches a CircularViewPagerHandler to the pager and its index label. A
 * BannerChangeHandler receives delayed ticks, and each tick advances the pager one page, wrapping
 * to the first. onResume schedules a tick and onPause removes pending ones. Tapping a banner logs
 * a select_banner event with its alt text, switches the home tab by the link's scheme and then
 * opens the link as a view intent. initBanner reads rootView, so setInfo must come after
 * onCreateView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.brametro.Adapters.CTPagerAdapter;
import com.brametro.Constants.BrametroURLs;
import com.brametro.Constants.Constants;
import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.HomeTabManager;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CircularViewPagerHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class BannerFragment extends Fragment implements BrametroURLs, Constants {
    private final String TAG = "BannerFragment";
    private Context mContext = null;

    private BannerChangeHandler mHandler = null;
    private ViewPager bannerViewPager = null;
    private RelativeLayout rlIndicator = null;
    private TextView tvIndex = null;
    private ArrayList<ResServiceInfo.BannerInfo.Banner> bannerInfos = null;
    private AQuery mAQuery = null;
    private View rootView = null;
    private APIModule apiModule = null;
    private CircularViewPagerHandler circularViewPagerHandler = null;
    private FragmentTabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_banner, container,
                false);
        mContext = getActivity();
        // Created with the view; onDestroy removes its pending ticks and drops it, and the null
        // checks below skip timer work after that.
        mHandler = new BannerChangeHandler(this);

        mAQuery = new AQuery(mContext);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstantState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstantState);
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
        if (mHandler != null) {
            // M_HANDLER_MSG_ is the auto-advance tick. onPause removes it so the pager does not move
            // while hidden.
            mHandler.sendEmptyMessageDelayed(BannerChangeHandler.M_HANDLER_MSG_, BannerChangeHandler.delayTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mHandler != null) {
            // Pending ticks are dropped so the carousel stays still while the fragment is paused.
            mHandler.removeMessages(BannerChangeHandler.M_HANDLER_MSG_);
        }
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

        if(apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    /**
     * Turns each message it receives into one page advance on the fragment, reached through a weak
     * reference; if the fragment is gone the message is ignored. delayTime is 4000 ms, and the
     * fragment posts its ticks with M_HANDLER_MSG_.
     */
    public class BannerChangeHandler extends Handler {
        private final WeakReference<BannerFragment> mWeakRefClass;
        public final static int delayTime = 4000; //Unit: ms
        public final static int M_HANDLER_MSG_ = 0;

        BannerChangeHandler(BannerFragment reference) {
            mWeakRefClass = new WeakReference<BannerFragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            BannerFragment reference = mWeakRefClass.get();
            if (reference != null) {
                reference.viewPagerChange();
            }
        }
    }

    /**
     * Called with banner data: it builds the pages, attaches the circular page handler, and
     * fetches the home tab host that banner clicks use to switch tabs.
     */
    public void setInfo(ArrayList<ResServiceInfo.BannerInfo.Banner> info) {
        initBanner(info);
        addBannerCircularViewPagerHandler();
        mTabHost = HomeTabManager.getTabHost();
    }

    private void addBannerCircularViewPagerHandler() {
        // The null guard keeps repeated setInfo calls from stacking more than one page listener on
        // the pager.
        if(circularViewPagerHandler == null) {
            circularViewPagerHandler = new CircularViewPagerHandler(bannerViewPager, mHandler, tvIndex);
            bannerViewPager.addOnPageChangeListener(circularViewPagerHandler);
        }
    }

    private void initBanner(ArrayList<ResServiceInfo.BannerInfo.Banner> banners) {
        // A null list leaves the current pages, views and timer untouched.
        if (banners != null) {
            bannerInfos = banners;
            bannerViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_banner);
            rlIndicator = (RelativeLayout) rootView.findViewById(R.id.rl_indicator);
            tvIndex = (TextView) rootView.findViewById(R.id.tv_index);

            // The index label shows only when there is more than one banner and starts at the
            // first page, e.g. 3 banners give "1/3".
            if(banners.size() > 1) {
                rlIndicator.setVisibility(View.VISIBLE);
                tvIndex.setText("1/"+bannerInfos.size());
            } else {
                rlIndicator.setVisibility(View.GONE);
            }

            LayoutInflater inflater = LayoutInflater.from(mContext);
            Vector<View> pages = new Vector<View>();
            for (int i = 0; i < banners.size(); i++) {
                ResServiceInfo.BannerInfo.Banner row = banners.get(i);
                View pagerView = inflater.inflate(R.layout.item_banner_page, null, false);
                ImageView ivBanner = (ImageView) pagerView.findViewById(R.id.iv_banner);
                Button btnBanner = (Button) pagerView.findViewById(R.id.btn_banner);
                // Only "image" banners load a picture, with a progress view; other types leave the
                // image empty but still get a clickable button.
                switch (row.type) {
                    case "image":
                        if (row.image != null) {
                            mAQuery.id(ivBanner).progress(R.id.prog_banner).image(row.image, true, true);
                        }
                        break;
                    default:
                        break;
                }

                // The tag stores the banner's index so the single shared click listener can find
                // its row.
                btnBanner.setTag(i);
                btnBanner.setOnClickListener(bannerClickListener);

                pages.add(pagerView);
            }

            CTPagerAdapter bannerPagerAdapter = new CTPagerAdapter(pages);
            bannerViewPager.setAdapter(bannerPagerAdapter);
            // The timer is restarted so the first automatic advance comes a full delay after the
            // new pages are set.
            if (mHandler != null) {
                mHandler.removeMessages(BannerChangeHandler.M_HANDLER_MSG_);
                mHandler.sendEmptyMessageDelayed(BannerChangeHandler.M_HANDLER_MSG_, BannerChangeHandler.delayTime);
            }
        }
    }

    View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object positionObject = v.getTag();
            if (positionObject != null) {
                // The tag is read back through toString into an index into bannerInfos.
                int position = Integer.valueOf(positionObject.toString());
                if (bannerInfos != null) {
                    ResServiceInfo.BannerInfo.Banner row = bannerInfos.get(position);
                    String link = row.link;
                    Bundle bundle = new Bundle();
                    bundle.putString("alt", row.alt);
                    FirebaseAnalytics firebaseAnalytics = FirebaseTracker.getInstance(getActivity());
                    firebaseAnalytics.logEvent("select_banner", bundle);

                    if(link != null) {
                        Uri uri = Uri.parse(link);
                        if(uri != null) {
                            // The tab switch happens before the link is opened as a view intent;
                            // if starting that activity throws, the exception is printed and the
                            // tap does not crash.
                            HomeTabManager.changeTabByScheme(mTabHost, uri);
                            try {
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(uri);
                                startActivity(i);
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

    public void guideCourseIsNull(Context context) {
        Toast.makeText(context, "코스 정보가 아직 없습니다.\n앱 종료 후 다시 실행 시켜 주세요.", Toast.LENGTH_LONG).show();
    }


    /**
     * Advances one page and wraps: with 3 banners, index 2 gives 3, which is more than 2, so it
     * goes back to 0. With one banner it always stays on 0. Exceptions from setCurrentItem are
     * logged.
     */
    private void viewPagerChange() {
        if (bannerInfos != null) {
            int current = bannerViewPager.getCurrentItem() + 1;
            if (current > bannerInfos.size() - 1) {
                current = 0;
            }

            try {
                bannerViewPager.setCurrentItem(current, true);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
