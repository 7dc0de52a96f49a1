/*
 * Shows ticket sorts (ResTicket.Sort) as expandable header rows in a RecyclerView.
 * onBindViewHolder sets each header and shows or hides its child container according to the sort's
 * entry in expandedPositionList. onViewAttachedToWindow fills that container with a landing item
 * when the sort has no tickets, or else with attendance rows followed by ticket rows. Clicks go
 * out through the HeaderClick, ItemClick and LandingClick callbacks. The handlers call these
 * directly, so each callback must be set before the user can tap.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brametro.Manager.ServiceManager;
import com.brametro.R;
import com.brametro.Response.ResTicket;
import com.brametro.Utils.CommonUtil;

import java.util.HashMap;

public class MyTicketsAdapter extends BaseGroupedRecyclerViewAdapter {
    private Context context;
    /**
     * Keyed by sortId rather than by position. Every bound sortId needs an entry, because the
     * lookup is unboxed to boolean and a missing key throws NullPointerException.
     */
    public HashMap<Integer, Boolean> expandedPositionList = new HashMap<>();
    public HeaderClick headerClick;
    public ItemClick itemClick;
    public LandingClick landingClick;
    public interface HeaderClick {
        void onclick(View view, int position);
    }

    public interface ItemClick {
        void onclick(int categoryId);
    }

    public interface LandingClick {
        void onclick(String landingAction);
    }

    public MyTicketsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setHeaderClick(HeaderClick headerClick) {
        this.headerClick = headerClick;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setLandingClick(LandingClick landingClick) {
        this.landingClick = landingClick;
    }

    @Override
    public MystudyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same header view; the view type is only passed on to the
        // holder.
        MystudySortHeaderView linearlayout = new MystudySortHeaderView(context);
        return new MystudyItemViewHolder(linearlayout, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MystudyItemViewHolder itemViewHolder = (MystudyItemViewHolder)holder;
        ResTicket.Sort sort = (ResTicket.Sort) getItem(position);
        itemViewHolder.headerView.setHeader(sort);
        // A new listener is set on each bind. It reports the position captured at bind time, which
        // can differ from the row's current position if items move before the next rebind.
        itemViewHolder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerClick.onclick(view, position);
            }
        });

        if(expandedPositionList.get(sort.sortId)) {
            itemViewHolder.headerView.childContainer.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.headerView.childContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the landing fields into the sort in place. Signed out, it points to signin with a 14
     * dp image. Signed in, sortId 1 goes to the academy tab and every other sort to the brametro
     * tab, both with 42 dp images.
     */
    private void setLandingData(ResTicket.Sort sort) {
        if(ServiceManager.getMemberInfo(context) == null) {
            sort.guideImage = R.drawable.txt_guide_for_login;
            sort.imageHeight = CommonUtil.getPx(context, 14);
            sort.landingAction = "brametro://signin";
        } else {
            if(sort.sortId == 1) {
                sort.guideImage = R.drawable.txt_guide_for_academy;
                sort.imageHeight = CommonUtil.getPx(context, 42);
                sort.landingAction = "academytab";
            } else {
                sort.guideImage = R.drawable.txt_guide_for_brametro;
                sort.imageHeight = CommonUtil.getPx(context, 42);
                sort.landingAction = "chinatantab";
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        ResTicket.Sort sort = (ResTicket.Sort) getItem(position);
        // A null item leaves the container as it is.
        if(sort == null) {
            return;
        }
        LinearLayout llChild = ((MystudyItemViewHolder)holder).headerView.childContainer;

        // Nothing is built when the position is past the data or the sort has no tickets list at
        // all. A null list is different from an empty one, which gets the landing item.
        if(mData == null || mData.size() <= position || sort.tickets == null) {
            return;
        }

        // Clearing first stops repeated attaches of the same holder from stacking duplicate
        // children.
        if (llChild.getChildCount() > 0) {
            llChild.removeAllViews();
        }

        // setLandingData must run before LandingItemView.setData, because it writes the guide
        // image, height and action into the sort. The click handler reads sort.landingAction when
        // tapped.
        if(sort.tickets.size() == 0) {
            setLandingData(sort);
            LandingItemView landingItemView = new LandingItemView(context);
            landingItemView.setData(sort);
            landingItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    landingClick.onclick(sort.landingAction);
                }
            });

            llChild.addView(landingItemView);
        } else {
            // Attendance rows appear only when tickets is non-empty, and always above the tickets;
            // attendanceList must be non-null at this point.
            for (int i = 0; i < sort.attendanceList.size(); i++) {
                final ResTicket.Sort.Attendance attendance = sort.attendanceList.get(i);
                MyTicketAttendanceItemView attendanceItemView = new MyTicketAttendanceItemView(context);
                // Passes the row index, which is 0 for the first attendance row.
                attendanceItemView.setTopLine(i);
                attendanceItemView.setData(attendance);

                // Copied into a final local so each click handler reports its own row's category
                // id.
                final int cateId = attendance.cateId;

                // The row itself takes no clicks; only its tvAttendanceHistory child reports the
                // category.
                attendanceItemView.setOnClickListener(null);
                attendanceItemView.findViewById(R.id.tvAttendanceHistory).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick.onclick(cateId);
                    }
                });
                llChild.addView(attendanceItemView);
            }

            for (int i=0; i< sort.tickets.size(); i++) {
                ResTicket.Sort.Ticket ticket = sort.tickets.get(i);
                MyTicketItemView ticketItemView = new MyTicketItemView(context);
                ticketItemView.setData(ticket);
                // Ticket rows take no clicks.
                ticketItemView.setOnClickListener(null);
                llChild.addView(ticketItemView);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
