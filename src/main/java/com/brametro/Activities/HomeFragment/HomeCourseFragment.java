/*
 * Lists the courses of one category page: a section header for each subcategory, its courses
 * packed two per row, and for some category ids two banner rows at the top. The data and the
 * category id must be set before onActivityCreated, which builds the RecyclerView and fills it
 * once through setListContents. Tapping a course logs an analytics event and opens the course
 * introduction screen. A successful payment reported back switches the home tabs to the study tab.
 */
package com.brametro.Activities.HomeFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Activities.ActivityCourseIntroduce;
import com.brametro.Adapters.CourseRecyclerViewAdapter;
import com.brametro.Constants.Constants;
import com.brametro.Manager.BannerManager;
import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.HomeTabManager;
import com.brametro.R;
import com.brametro.Response.ResBrametroContents;
import com.brametro.Response.ResServiceInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class HomeCourseFragment extends Fragment implements Constants {
    /**
     * The parent sets this before the view is created; when it is null, the list stays empty.
     */
    public ArrayList<ResBrametroContents.CourseCate.CourseCateSub> courseCateSubs;
    private final int REQUEST_COURSE_INTRODUCE = 21;
    /**
     * Defaults to "1", which selects the first banner pair in setListContents.
     */
    public String cateId = "1";
    private View view;
    private Context mContext;
    private CourseRecyclerViewAdapter courseRecyclerViewAdapter;

    public HomeCourseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent, because a view that
        // still has a parent cannot be added to a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws, the exception is swallowed and the earlier view, or null, is
            // returned.
            view = inflater.inflate(R.layout.home_course_fragment, container, false);
        } catch (InflateException e) {
	    }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.course_list);
        courseRecyclerViewAdapter = new CourseRecyclerViewAdapter(mContext, recyclerView);
        recyclerView.setAdapter(courseRecyclerViewAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        courseRecyclerViewAdapter.setItemClick(itemclickListener);

        setListContents();
	}

	public void setCourseCates(ArrayList<ResBrametroContents.CourseCate.CourseCateSub> courseCateSubs) {
        this.courseCateSubs = courseCateSubs;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    /**
     * Banners for firstPosition go through addBannerItem and those for secondPosition through
     * addSecondBannerItem; a position whose result is null or empty adds nothing.
     */
    private void setBanner(int firstPosition, int secondPosition) {
        ArrayList<ResServiceInfo.BannerInfo.Banner> bannerInfoResult = BannerManager.getBannerInfoForPosition(mContext, firstPosition);
        if (bannerInfoResult != null && bannerInfoResult.size() > 0) {
            courseRecyclerViewAdapter.addBannerItem(bannerInfoResult);
        }
        bannerInfoResult = BannerManager.getBannerInfoForPosition(mContext, secondPosition);
        if (bannerInfoResult != null && bannerInfoResult.size() > 0) {
            courseRecyclerViewAdapter.addSecondBannerItem(bannerInfoResult);
        }
    }

    public void setListContents() {
        // Clearing first makes a repeated call rebuild the list rather than append to it.
        courseRecyclerViewAdapter.clearData();
        if (courseCateSubs != null) {
            // Category "1" uses banner positions 11 and 12, and "3" uses 21 and 22; any other id
            // gets no banners.
            if (cateId.equals("1")) setBanner(11, 12);
            else if (cateId.equals("3"))
                setBanner(21, 22);
            for (int i = 0; i < courseCateSubs.size(); i++) {
                courseRecyclerViewAdapter.addSectionHeaderItem(courseCateSubs.get(i));

                ArrayList<ResBrametroContents.CourseCate.CourseCateSub.Course> courses = courseCateSubs.get(i).courses;
                // Courses are shown two per row
                for (int j = 0; j < courses.size(); j += 2) {
                    // Five courses give the rows [0,1], [2,3] and [4]; when the count is odd, the
                    // last row holds a single course.
                    ArrayList<ResBrametroContents.CourseCate.CourseCateSub.Course> row = new ArrayList<>();
                    row.add(courses.get(j));
                    if ((j + 1) < courses.size())
                        row.add(courses.get(j + 1));
                    courseRecyclerViewAdapter.addItem(row);
                }
            }
        }
    }

    CourseRecyclerViewAdapter.ItemClick itemclickListener = new CourseRecyclerViewAdapter.ItemClick() {
        @Override
        public void onclick(View v, int position) {
            // The tapped view's tag holds the course's index within its row, 0 or 1, and the
            // adapter item at position is that row's list.
            int index = (int) v.getTag();
            ResBrametroContents.CourseCate.CourseCateSub.Course course = ((ArrayList<ResBrametroContents.CourseCate.CourseCateSub.Course>) courseRecyclerViewAdapter.getItem(position)).get(index);

            try {
                String event = "select_course_brametro";
                // Under tab_examination the event is "select_course_academy"; under any other tab
                // it stays "select_course_brametro".
                if ("tab_examination".equals(HomeTabManager.getTabHost().getCurrentTabTag())) {
                    event = "select_course_academy";
                }
                FirebaseAnalytics firebaseAnalytics = FirebaseTracker.getInstance(mContext);

                Bundle bundle = new Bundle();
                bundle.putString("title", course.ca_name);

                firebaseAnalytics.logEvent(event, bundle);

            } catch (Exception e) {
                // Analytics failures do not block opening the course
            } finally {
                // The course id goes under INTENT_COURSE_ID, and the result comes back to
                // onActivityResult with REQUEST_COURSE_INTRODUCE.
                Intent intent = new Intent(mContext, ActivityCourseIntroduce.class);
                intent.putExtra("INTENT_COURSE_ID", course.ca_id);
		        startActivityForResult(intent, REQUEST_COURSE_INTRODUCE);
            }
        }
    };

	@Override
	public void  onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_COURSE_INTRODUCE && intent != null) {
			// A returned "payend" extra of "success" moves the home tab host to tab_mystudy.
			if (intent.getStringExtra("payend").equals("success")) {
				HomeTabManager.tabHost.setCurrentTabByTag("tab_mystudy");
			}
		}
	}
}
