/*
 * Adapter for the video course main screen, built on the item list and view types of
 * BaseGroupedRecyclerViewAdapter. onCreateViewHolder makes one of four custom views per type and
 * wraps it in a CourseItemViewHolder. onBindViewHolder casts the item at that position to the
 * shape its type implies: a list of one or two courses for a lecture row, a CourseCateSub for a
 * section header, or a list of banners for either banner type. The ItemClick set through
 * setItemClick is handed to each lecture row at bind time, so a later change reaches only rows
 * bound afterwards.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametro.Response.ResBrametroContents;
import com.brametro.Response.ResServiceInfo;

import java.util.ArrayList;

/**
 * 동영상강좌 메인 리사이클러뷰 어댑터
 */
public class CourseRecyclerViewAdapter extends BaseGroupedRecyclerViewAdapter {
    /**
     * Passed to every lecture row when it is bound; its onclick receives the row position.
     */
    public ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void onclick(View view, int postion);
    }

    private Context context;
    private RecyclerView recyclerView;

    public CourseRecyclerViewAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.context = context;
        this.recyclerView = recyclerView;
    }


    @Override
    public CourseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout convertView = null;
        // 0: 강좌, 1: 제목, 2: 배너, 3: 두번째 배너
        switch (viewType) {
            case TYPE_ITEM:
                convertView = new HomeCourseLectureView(context);
                break;
            case TYPE_SECTION_HEADER:
                convertView = new HomeCourseGuideView(context);
                break;
            case TYPE_BANNER:
                convertView = new HomeCourseBannerView(context);
                break;
            case TYPE_BANNER_SECOND:
                convertView = new HomeCourseSecondBannerView(context);
                break;
        }

        CourseItemViewHolder holder = new CourseItemViewHolder(convertView, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseItemViewHolder viewHolder = (CourseItemViewHolder) holder;
        // The item and its type both come from the base class for the same position, so the casts
        // below rely on them agreeing.
        final Object item = getItem(position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                ArrayList<ResBrametroContents.CourseCate.CourseCateSub.Course> courses = (ArrayList<ResBrametroContents.CourseCate.CourseCateSub.Course>) item;
                // A lecture row carries one or two courses; course2 is set only when the list
                // holds exactly two, and stays null otherwise.
                ResBrametroContents.CourseCate.CourseCateSub.Course course1 = courses.get(0);
                ResBrametroContents.CourseCate.CourseCateSub.Course course2 = null;
                if (courses.size() == 2) {
                    course2 = courses.get(1);
                }

                viewHolder.lectureView.setImageUrl(course1, course2);
                viewHolder.lectureView.setCourseData(course1, course2);
                // The adapter position is passed so the click callback can tell which row was
                // tapped.
                viewHolder.lectureView.setClickListenr(position, itemClick);
                break;
            case TYPE_SECTION_HEADER:
                viewHolder.titleView.setTitle(((ResBrametroContents.CourseCate.CourseCateSub) item).courseCateSubName);
                break;
            case TYPE_BANNER:
                ArrayList<ResServiceInfo.BannerInfo.Banner> bannerList = (ArrayList<ResServiceInfo.BannerInfo.Banner>) item;
                // Banner height is sized from the first banner's image width and height; a null
                // list still gets setHeight, with zero sizes.
                if (bannerList != null) {
                    viewHolder.bannerView.setHeight(mContext, bannerList.get(0).imageWidth, bannerList.get(0).imageHeight);
                    viewHolder.bannerView.setBanner(mContext, bannerList);
                } else {
                    viewHolder.bannerView.setHeight(mContext, 0, 0);
                }
                break;
            case TYPE_BANNER_SECOND:
                // Same as the first banner type, but the second banner view's methods take no
                // context.
                bannerList = (ArrayList<ResServiceInfo.BannerInfo.Banner>) item;
                if (bannerList != null) {
                    viewHolder.bannerSecondView.setHeight(bannerList.get(0).imageWidth, bannerList.get(0).imageHeight);
                    viewHolder.bannerSecondView.setBanner(bannerList);
                } else {
                    viewHolder.bannerSecondView.setHeight(0, 0);
                }
                break;
        }
    }
}
