/*
 * Renders one row per ResMyCourse.Sort group from the base grouped adapter's data. Each row is a
 * MystudySortHeaderView whose childContainer holds either that group's courses or a single landing
 * guide. onBindViewHolder sets the header, sends header taps to headerClick, and shows or hides
 * childContainer by looking up the group's sortId in expandedPositionList. The child views are
 * built in onViewAttachedToWindow, so they are rebuilt each time a row comes on screen. Course
 * taps go to itemClick with the group position and course index, and guide taps go to landingClick
 * with the action picked by setLandingData; the listener fields are called without null checks, so
 * they are set before the list is shown.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametro.Manager.ServiceManager;
import com.brametro.R;
import com.brametro.Response.ResMyCourse;
import com.brametro.Utils.CommonUtil;

import java.util.HashMap;

public class MystudyAdapter extends BaseGroupedRecyclerViewAdapter {
    private Context context;

    public interface HeaderClick {
        void onclick(View view, int postion);
    }

    public interface ItemClick {
        void onclick(int sortPosition, int courseCursor);
    }

    public interface LandingClick {
        void onclick(String action);
    }

    public MystudyAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Keyed by sortId, not by adapter position. onBindViewHolder unboxes the value for every group
     * it binds, so each group's sortId needs an entry before binding.
     */
    public HashMap<Integer, Boolean> expandedPositionList = new HashMap<>();

    public HeaderClick headerClick;

    public void setHeaderClick(HeaderClick headerClick) {
        this.headerClick = headerClick;
    }

    public ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public LandingClick landingClick;

    public void setLandingClick(LandingClick landingClick) {
        this.landingClick = landingClick;
    }

    @Override
    public MystudyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same header view, and viewType is passed on only so the holder
        // stores the view in the matching field.
        MystudySortHeaderView headerView = new MystudySortHeaderView(context);
        MystudyItemViewHolder vh = new MystudyItemViewHolder(headerView, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MystudyItemViewHolder mHolder = (MystudyItemViewHolder) holder;
        // getItem comes from the base adapter, and each position is expected to hold a Sort.
        ResMyCourse.Sort sortData = (ResMyCourse.Sort) getItem(position);

        mHolder.headerView.setHeader(sortData);
        // position is captured at bind time, so a tap reports the position this row had when it
        // was last bound.
        mHolder.headerView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerClick.onclick(v, position);
            }
        } );

        // Only visibility is decided here; the children inside the container are added in
        // onViewAttachedToWindow.
        if (expandedPositionList.get(sortData.sortId)) {
            mHolder.headerView.childContainer.setVisibility(View.VISIBLE);
        } else
            mHolder.headerView.childContainer.setVisibility(View.GONE);
    }

    /**
     * Writes the guide image, its height and the action string onto the Sort itself, where
     * LandingItemView.setData and the guide's click listener read them back. Login state is
     * checked first, so a logged-out user gets the sign-in guide whatever the sortId is. Example:
     * a logged-in user with sortId 1 gets the academy guide, a height of getPx(context, 42) and
     * the action "academytab"; any other sortId gets "chinatantab".
     */
    private void setLandingData(ResMyCourse.Sort landingData) {
        if (ServiceManager.getMemberInfo(context) == null) { //没登录的时候
            landingData.guideImage = R.drawable.txt_guide_for_login;
            landingData.imageHeight = CommonUtil.getPx(context, 14);
            landingData.landingAction = "brametro://signin";
        } else if (landingData.sortId == 1) { // 精品课
            landingData.guideImage = R.drawable.txt_guide_for_academy;
            landingData.imageHeight = CommonUtil.getPx(context, 42);
            landingData.landingAction = "academytab";
        } else { //brametro 课
            landingData.guideImage = R.drawable.txt_guide_for_brametro;
            landingData.imageHeight = CommonUtil.getPx(context, 42);
            landingData.landingAction = "chinatantab";
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The layout position read at attach time is the group position that the course listeners
        // below pass to itemClick.
        final int position = holder.getLayoutPosition();
        final ResMyCourse.Sort sortData = (ResMyCourse.Sort) getItem(position);
        if (sortData != null) {
            MystudyItemViewHolder mHolder = (MystudyItemViewHolder) holder;
            LinearLayout container = mHolder.headerView.childContainer;
            // Returning here happens before the container is cleared, so a group with null courses
            // keeps whatever children the recycled container already held.
            if (mData == null || mData.size() <= position || sortData.courses == null)
                return;
            // Clearing first stops children of a previously shown group from staying in this
            // recycled container, since children are rebuilt on every attach.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            // An empty course list gets one landing guide in place of course rows.
            if (sortData.courses.size() == 0) { // 是否有child 课程
                setLandingData(sortData);
                final LandingItemView itemView = new LandingItemView(context); // 没有child 渲染landing guide header
                itemView.setData(sortData);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        landingClick.onclick(sortData.landingAction);
                    }
                });
                container.addView(itemView);
            } else {
                for (int i = 0; i < sortData.courses.size(); i++) {  // child 存在
                    ResMyCourse.Sort.Course courseData = sortData.courses.get(i);
                    final MystudyItemView itemView = new MystudyItemView(context);
                    itemView.setData(courseData);
                    // Copied into a final local so that each listener reports its own course
                    // index.
                    final int courseCursor = i;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClick.onclick(position, courseCursor);
                        }
                    });
                    container.addView(itemView);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
