/*
 * RecyclerView base adapter that holds all entries in one list. Alongside it, it keeps sets of
 * positions for section headers, two kinds of banner and landing entries, plus a single footer
 * position. Each add method appends an entry and records its index, and clearData empties
 * everything and resets the footer. Positions therefore stay correct only while the list is built
 * by appending. Subclasses create and bind the views; this class supplies only storage, counts and
 * view types.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.TreeSet;

public class BaseGroupedRecyclerViewAdapter extends RecyclerView.Adapter{

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION_HEADER = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_BANNER_SECOND = 3;
    public static final int TYPE_LANDING = 4;
    public static final int TYPE_FOOTER = 5;

    public ArrayList<Object> mData = new ArrayList<Object>();
    public TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    public TreeSet<Integer> banner = new TreeSet<Integer>();
    public TreeSet<Integer> secondBanner = new TreeSet<Integer>();
    public TreeSet<Integer> landing = new TreeSet<Integer>();

    /**
     * Index of the footer, or -1 when there is none. Calling addFooterItem again moves it to the
     * newer footer.
     */
    public int bottom = -1;

    public Context mContext;

    public BaseGroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public void addItem(final Object item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final Object item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void addBannerItem(final Object item) {
        mData.add(item);
        banner.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void addSecondBannerItem(final Object item) {
        mData.add(item);
        secondBanner.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void addLandingItem(final Object item) {
        mData.add(item);
        landing.add(mData.size() - 1);
        notifyDataSetChanged();
    }


    public void addFooterItem() {
        // The footer entry is an Integer marker, and AnswerRecyclerViewAdapter recognises the
        // footer by that Integer class.
        mData.add(0xffffffff);
        bottom = (mData.size() - 1);

        notifyDataSetChanged();

    }

    public void clearData() {
        mData.clear();
        sectionHeader.clear();
        banner.clear();
        secondBanner.clear();
        landing.clear();
        bottom = -1;
        notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in a fixed order: header, footer, banner, second banner, landing, then item. A
        // position found in two sets gets the earlier type.
        return sectionHeader.contains(position) ? TYPE_SECTION_HEADER : bottom == position ? TYPE_FOOTER : banner.contains(position) ? TYPE_BANNER : secondBanner.contains(position) ? TYPE_BANNER_SECOND : landing.contains(position) ? TYPE_LANDING : TYPE_ITEM;
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates no holder; subclasses override this to build their views.
        return null;
    }

    /**
     * Does nothing, so the banner and answer adapters get no extra binding when they call
     * super.onBindViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    }
}
