/*
 * Fetches the course catalogue for the category id given in its arguments and shows each returned
 * course category as a swipeable page under a tab strip. Each page is a HomeCourseFragment built
 * from that category's subcategories. The fetch runs when the activity is created and again each
 * time the app returns to the foreground. onDestroy cancels the pending request and unregisters
 * the foreground listener.
 */
package com.brametro.Activities.HomeFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brametro.Activities.Application.Foreground;
import com.brametro.Constants.Constants;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResBrametroContents;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

public class HomeCourseFragmentTab extends HomeFragment implements Constants {
    private String cateId;
    private View view;
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private RelativeLayout rlPreTab, rlNextTab;
    private APIModule apiModule = null;
    /**
     * Holds the latest fetched categories; the pager adapter reads its pages, titles and count
     * from this list.
     */
    private ArrayList<ResBrametroContents.CourseCate> savedCourseCates;
    private Foreground foreground;
	@Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.home_course_fragment_tab, container, false);
        } catch (InflateException e) {
	    }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        apiModule = new APIModule();
        // This default is overwritten by the "cateId" argument on the next lines.
        cateId = "1";
        Bundle bundle = getArguments();
        cateId = bundle.getString("cateId");
        getBrametroContents();
        // The listener is registered only once per fragment instance, even if onActivityCreated
        // runs again.
        if (foreground == null) {
            foreground = Foreground.init(getActivity().getApplication());
            foreground.setEventListener(foregroundListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
        if (foreground != null) {
            // Without this, foreground events would keep calling getBrametroContents on this
            // destroyed fragment.
            foreground.removeEventListener(foregroundListener);
        }
    }

    Foreground.Listener foregroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            getBrametroContents();
        }

        @Override
        public void onBecameBackground() {
        }
    };

    /**
     * Tabs are rebuilt only when the response holds at least one category. A failed request, or
     * any exception while reading the response or building the tabs, shows the same error toast
     * and leaves the current tabs as they are.
     */
    private void getBrametroContents() {
        apiModule.getCourseList(context, cateId, resp -> {
            try {
                ResBrametroContents resBrametroContents = (ResBrametroContents) resp;
                savedCourseCates = resBrametroContents.courseCates;
                if (savedCourseCates.size() > 0) setTabs();
            } catch (Exception e) {
                Toast.makeText(context, "코스를 업데이트 하지 못했습니다. \n앱을 다시 실행해주세요.", Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(context, "코스를 업데이트 하지 못했습니다. \n앱을 다시 실행해주세요.", Toast.LENGTH_LONG).show());
    }

    private void setTabs() {
        RelativeLayout tabsContainer = (RelativeLayout) view.findViewById(R.id.tabs_container);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        rlPreTab = (RelativeLayout) view.findViewById(R.id.rl_pre_tab);
        rlNextTab = (RelativeLayout) view.findViewById(R.id.rl_next_tab);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // With a single category the tabs container is hidden, leaving just the one page.
        if (savedCourseCates.size() < 2) {
            tabsContainer.setVisibility(View.GONE);
        } else {
            tabsContainer.setVisibility(View.VISIBLE);
        }
        for (ResBrametroContents.CourseCate savedCourseCate : savedCourseCates) {
            tabLayout.addTab(tabLayout.newTab().setText(savedCourseCate.courseCateName).setTag(savedCourseCate.courseCateId));
        }

        // This is half the width left after the two side buttons; for example, a 1080-pixel screen
        // with 120-pixel buttons gives (1080 - 120 - 120) / 2 = 420.
        int minimumWidth = (CommonUtil.getDeviceWidth(context)
                - rlPreTab.getMeasuredWidth() - rlNextTab.getMeasuredWidth()) / 2;

        tabLayout.setMinimumWidth(minimumWidth);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        rlPreTab.setOnClickListener(tabSideBtnClickListener);
        rlNextTab.setOnClickListener(tabSideBtnClickListener);
    }

    View.OnClickListener tabSideBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The previous button moves one page back unless the pager is already at 0; any other
            // clicked view moves forward while the current index is below the page count.
            int currentItem = viewPager.getCurrentItem();

            if (v.getId() == R.id.rl_pre_tab) {
                if (currentItem > 0) {
                    viewPager.setCurrentItem(currentItem - 1);
                }
            } else {
                if (currentItem < viewPagerAdapter.getCount()) {
                    viewPager.setCurrentItem(currentItem + 1);
                }
            }
        }
    };

    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning null means the adapter saves no page state for the pager to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh page gets this category's subcategories and the outer cateId, which picks
            // its banners, rather than the tab's own category id.
            HomeCourseFragment f = new HomeCourseFragment();
            f.setCourseCates(savedCourseCates.get(position).courseCateSubs);
            f.setCateId(cateId);
            return f;
        }

        @Override
        public int getCount() {
            return savedCourseCates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return savedCourseCates.get(position).courseCateName;
        }
    }
}
