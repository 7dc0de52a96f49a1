/*
 * Shows subtitle lines as list rows, each with three texts from an STRParser.SubtitleObj:
 * subtitleCN, subtitlePY and subtitleKR. The row at mCurSelectedPosition is drawn in a highlight
 * colour and the other rows in normal colours. Once a ViewOptionLanguageManager is set, its flags
 * decide which of the three texts are visible. Every method that changes the data, selection or
 * manager calls notifyDataSetChanged, so all rows are redrawn.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.R;
import com.brametro.Utils.STRParser;

import java.util.ArrayList;

public class ListenListAdapter extends BaseAdapter {
    private final String TAG = "ListenListAdapter";
    /**
     * Starts as an empty list, so the one-argument constructor gives a count of zero.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    private Context mContext = null;
    private int mCurSelectedPosition = -1;
    private ViewOptionLanguageManager viewOptionManager;

    public ListenListAdapter(Context context) {
        mContext = context;
    }

    public ListenListAdapter(Context context, Object listenList) {
        mContext = context;

        if (listenList != null) {
            // The caller's list object becomes the adapter's list; a null argument keeps the empty
            // list.
            mData = (ArrayList<Object>) listenList;
        }
    }

    public void addItem(final Object item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addData(Object listenList){
        // Replaces the current list instead of appending to it.
        mData =  (ArrayList<Object>)listenList;
        notifyDataSetChanged();
    }

    public void setSelection(int position){
        mCurSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setViewOptionManager(ViewOptionLanguageManager manager) {
        viewOptionManager = manager;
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
        View v = convertView;

        if( v == null )
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_listen, null);

        // Each item must be a SubtitleObj; addItem accepts any Object, but binding casts every
        // item.
        STRParser.SubtitleObj subtitleData = (STRParser.SubtitleObj)mData.get(position);

        TextView tvChinese = (TextView)v.findViewById(R.id.tv_listen_item_chinese);
        TextView tvPinyin = (TextView)v.findViewById(R.id.tv_listen_item_pinyin);
        TextView tvTranslate = (TextView)v.findViewById(R.id.tv_listen_item_translate);

        tvChinese.setText(subtitleData.subtitleCN);
        tvPinyin.setText(subtitleData.subtitlePY);
        tvTranslate.setText(subtitleData.subtitleKR);

        // On the selected row all three texts share one highlight colour. On other rows, the
        // Chinese and translation texts use common_black and the pinyin uses grey. Colours are set
        // in both branches, so recycled rows are reset either way.
        if(mCurSelectedPosition == position){
            tvChinese.setTextColor(Color.parseColor("#c62c34"));
            tvPinyin.setTextColor(Color.parseColor("#c62c34"));
            tvTranslate.setTextColor(Color.parseColor("#c62c34"));
        } else {
            int color = mContext.getResources().getColor(R.color.common_black);
            tvChinese.setTextColor(color);
            tvPinyin.setTextColor(Color.parseColor("#999999"));
            tvTranslate.setTextColor(color);
        }

        // With no manager set, visibility is left untouched, so a recycled row keeps what its last
        // binding had. With a manager, each text follows its own flag.
        if(viewOptionManager != null) {
            if(viewOptionManager.isShowCh) {
                tvChinese.setVisibility(View.VISIBLE);
            } else {
                tvChinese.setVisibility(View.GONE);
            }

            if(viewOptionManager.isShowPin) {
                tvPinyin.setVisibility(View.VISIBLE);
            } else {
                tvPinyin.setVisibility(View.GONE);
            }

            if(viewOptionManager.isShowKr) {
                tvTranslate.setVisibility(View.VISIBLE);
            } else {
                tvTranslate.setVisibility(View.GONE);
            }
        }
        return v;
    }
}
