/*
 * Casts the row to NewsItemView once, so NewsListAdapter reaches it on each bind without casting.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NewsItemViewHolder extends RecyclerView.ViewHolder {
    NewsItemView newsItemView;

    public NewsItemViewHolder(View v) {
        super(v);
        newsItemView = (NewsItemView) v;
    }
}
