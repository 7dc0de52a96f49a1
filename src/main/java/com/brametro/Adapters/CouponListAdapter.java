/*
 * Backs a ListView of coupons with a list of ResCoupon objects. Every change to the list calls
 * notifyDataSetChanged. getView reuses a CouponItemView when one is recycled and creates one
 * otherwise, then binds the coupon at that position.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brametro.Response.ResCoupon;

import java.util.ArrayList;

/**
 * 쿠폰 어댑터
 */
public class CouponListAdapter extends BaseAdapter {
    private Context mContext = null;

    /**
     * Starts as an empty list, so getCount works even when the constructor is given null.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();

    public CouponListAdapter(Context context, ArrayList<Object> data) {
        mContext = context;
        if (data != null) {
            mData = data;
        }
    }

    public void addItem(Object item) {

        mData.add(item);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Object> data) {

        // Replaces the whole list with the given one instead of appending to it.
        mData = data;
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // The position must be valid, because ArrayList.remove throws otherwise.
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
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

        if (convertView == null) {
            convertView = new CouponItemView(mContext);
        }

        Object data = getItem(position);
        // Every item must be a ResCoupon, because the cast throws for anything else.
        ResCoupon coupon = (ResCoupon) data;

        ((CouponItemView) convertView).setCoupon(coupon);

        return convertView;
    }
}
