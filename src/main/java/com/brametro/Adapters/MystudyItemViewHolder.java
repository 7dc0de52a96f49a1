/*
 * Wraps a row view and casts it into the one field that matches viewType: item, section header or
 * landing. The other two fields stay null, and an unknown viewType leaves all three null.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MystudyItemViewHolder extends RecyclerView.ViewHolder {

    MystudyItemView itemView;
    MystudySortHeaderView headerView;
    LandingItemView landingView;

    public MystudyItemViewHolder(View itemView, int viewType) {
        super(itemView);
        // The cast throws ClassCastException if the view's class does not match its viewType.
        switch (viewType) {
            case BaseGroupedRecyclerViewAdapter.TYPE_ITEM:
                this.itemView = (MystudyItemView) itemView;
                break;
            case BaseGroupedRecyclerViewAdapter.TYPE_SECTION_HEADER:
                this.headerView = (MystudySortHeaderView) itemView;
                break;
            case BaseGroupedRecyclerViewAdapter.TYPE_LANDING:
                this.landingView = (LandingItemView) itemView;
                break;
            default:
                break;
        }
    }


}
