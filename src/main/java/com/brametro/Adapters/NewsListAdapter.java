/*
 * Binds ResNews.NewsInfo items from the base grouped adapter into NewsItemView rows of a single
 * view type. The type passed to the constructor chooses the full row for DETAIL and the preview
 * row for HOME or any other value. Each row is tagged with its position and shares one click
 * listener, so that listener can tell rows apart by the tag.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Response.ResNews;

public class NewsListAdapter extends BaseGroupedRecyclerViewAdapter {
    Context context;
    View.OnClickListener clickListener;
    public NewsListAdapter(Context context, int type, View.OnClickListener listener) {
        super(context);
        this.type = type;
        this.context = context;
        clickListener = listener;
    }

    public final int HOME = 0;
    public final int DETAIL = 1;

    /**
     * This initializer runs before the constructor body, which then overwrites the value with the
     * type it was given.
     */
    private int type = HOME;

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public NewsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewsItemView newsItemView = new NewsItemView(context);
        return new NewsItemViewHolder(newsItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        super.onBindViewHolder(holder, i);
        NewsItemViewHolder mHolder = (NewsItemViewHolder) holder;
        ResNews.NewsInfo newsInfo = (ResNews.NewsInfo) getItem(i);
        String date = newsInfo.getViewDate();
        String viewDate = null;
        // Turns dash-separated parts into dot-separated ones, for example "a-b-c" becomes "a.b.c".
        // Parts after the third are dropped, and with fewer than three parts viewDate stays null.
        String[] dates = date.split("-");
        if (dates.length > 2) {
            viewDate = dates[0] + "." + dates[1] + "." + dates[2];
        }
        if (type == DETAIL) {
            mHolder.newsItemView.setNewsData(newsInfo.getTitle(), viewDate);
        } else {
            mHolder.newsItemView.setNewsPreview(newsInfo.getTitle(), viewDate);
        }
        // The position tag is set on every bind, so a recycled view always carries its current
        // position.
        mHolder.newsItemView.setTag(i);
        mHolder.newsItemView.setOnClickListener(clickListener);
    }
}
