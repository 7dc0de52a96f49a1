/*
 * Holds one row view and exposes it through a field chosen by view type: item rows as
 * MyTicketItemView, footer rows as MoreItemView. Any other view type leaves both fields null.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyTicketItemViewHolder extends RecyclerView.ViewHolder {
    MyTicketItemView ticketItemView;
    MoreItemView moreView;

    public MyTicketItemViewHolder(View itemView, int viewType) {
        super(itemView);
        switch (viewType) {
            case BaseGroupedRecyclerViewAdapter.TYPE_ITEM :
                ticketItemView = (MyTicketItemView)itemView;
                break;
            case BaseGroupedRecyclerViewAdapter.TYPE_FOOTER :
                moreView = (MoreItemView)itemView;
                break;
        }
    }
}
