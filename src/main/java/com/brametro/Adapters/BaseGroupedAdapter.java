/*
 * List adapter that keeps all entries in one list and records which positions hold section headers
 * or banners. The add methods append an entry and note its index in the matching set, so positions
 * stay valid only while entries are appended, and they are cleared together through clearData.
 * getItemViewType looks positions up in those sets. getView builds no view and returns the
 * recycled one as given.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.TreeSet;

public class BaseGroupedAdapter extends BaseAdapter {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SECTION_HEADER = 1;
	public static final int TYPE_BANNER = 2;
	public static final int TYPE_FOOTER = 3;
	
	public ArrayList<Object> mData = new ArrayList<Object>();	
	public TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	public TreeSet<Integer> banner = new TreeSet<Integer>();
	
	public Context mContext;

	public BaseGroupedAdapter(Context context) {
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
	public void addFooterItem() {
		// Appends an Integer marker whose position is not recorded, so getItemViewType here
		// reports the footer as TYPE_ITEM.
		mData.add(0xffffffff);
		notifyDataSetChanged();
	}
	
	/**
	 * Clears the entries and both position sets without calling notifyDataSetChanged.
	 */
	public void clearData() {
		mData.clear();
		sectionHeader.clear();
		banner.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers are checked first, so a position found in both sets counts as a header.
		return sectionHeader.contains(position) ? TYPE_SECTION_HEADER : banner.contains(position) ? TYPE_BANNER : TYPE_ITEM;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
