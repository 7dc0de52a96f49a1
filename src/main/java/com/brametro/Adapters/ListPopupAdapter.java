/*
 * Lists plain strings for a popup and shows a check mark on at most one row, the one at
 * selectedPosition. setSelection stores the position and redraws the list. The starting value -1,
 * or any position outside the list, checks no row.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametro.R;

import java.util.ArrayList;

public class ListPopupAdapter extends BaseGroupedAdapter {
    private ArrayList<Object> items;
    int selectedPosition = -1;

    public ListPopupAdapter(Context context, ArrayList<Object> items){
        super(context);
        this.items = items;
    }

    public void setSelection(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled view is reused as it is, so both the text and the check visibility are set on
        // every call.
        if( v == null )
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_popup, null);

        TextView textView = (TextView) v.findViewById(R.id.tv_popup_item);
        ImageView ivCheck = (ImageView) v.findViewById(R.id.iv_check);
        // Each item is cast to String, so the list must hold only strings.
        textView.setText((String)items.get(position));

        if(position == selectedPosition) {
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            ivCheck.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
