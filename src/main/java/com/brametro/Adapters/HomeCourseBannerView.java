/*
 * Home-screen container for the course banner slider. It inflates list_banner_course and finds the
 * BannerFragment that the host activity registers under course_banner_fragment; setBanner passes
 * the banner list on to that fragment. The inflated layout lives in a static field shared by every
 * instance, so creating a new instance first detaches the previous layout from its parent.
 * setHeight sizes that shared layout through CommonUtil.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametro.Activities.ActivityHome;
import com.brametro.Activities.Views.BannerFragment;
import com.brametro.R;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

/**
 * 홈 화면 슬라이드 배너 뷰
 */
public class HomeCourseBannerView extends LinearLayout {

    private static final String TAG = "HomeCourseBannerView";

    private BannerFragment bannerFragment;

    /**
     * Shared across all instances. It holds the most recently inflated layout, and setHeight
     * resizes that one.
     */
    private static View view = null;

    static final int TOP = 1;
    static final int MID = 2;
    static final int BOTTOM = 3;

    public HomeCourseBannerView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A layout still attached under an earlier instance is removed from its parent before the
        // field is replaced, since a view can have only one parent.
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        }

        // If inflation fails, only the message is logged, and the view added below is the previous
        // layout, detached above. If no layout exists yet, addView is given null and throws.
        try {
            view = inflater.inflate(R.layout.list_banner_course, this, false);
        } catch (InflateException e) {
            Log.e(TAG, e.getMessage());
        }

        // context must be an ActivityHome whose layout holds course_banner_fragment.
        // Otherwise the cast throws or bannerFragment stays null.
        bannerFragment = (BannerFragment)((ActivityHome)context).getSupportFragmentManager().findFragmentById(R.id.course_banner_fragment);

        addView(view);
    }

    @SuppressWarnings("deprecation")
    public void setHeight(Context context, int max_width, int max_height){

        // 뷰 높이 구하기
        int height = CommonUtil.getImageHeight(context, max_width, max_height, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        // The bottom margin is 10 units converted to pixels by getPx, spacing the banner from what
        // follows.
        params.setMargins(0, 0, 0, CommonUtil.getPx(context, 10));
        view.setLayoutParams(params);
    }

    public void setBanner(Context context, ArrayList<ResServiceInfo.BannerInfo.Banner> banners){
        // Depends on initView having found the fragment; if it stayed null, this call throws.
        bannerFragment.setInfo(banners);

    }

}
