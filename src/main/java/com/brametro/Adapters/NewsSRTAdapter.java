/*
 * A ListView adapter for subtitle lines (STRParser.SubtitleObj), each shown with Chinese, pinyin
 * and translation text. setSelection highlights one line in a single color, and the flags of the
 * manager given to setViewOptionManager decide which of the three text views are shown.
 * setViewOptionManager, addItem, addData and setSelection each call notifyDataSetChanged so that
 * the list redraws. addData and the two-argument constructor keep the caller's list rather than a
 * copy.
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

public class NewsSRTAdapter extends BaseAdapter {
    private final String TAG = "NewsSRTAdapter";

    private ArrayList<Object> mData = new ArrayList<Object>();
    private Context mContext = null;
    private ViewOptionLanguageManager viewOptionManager;
    /**
     * -1 means no line is highlighted, because list positions start at 0.
     */
    private int mCurSelectedPosition = -1;

    public NewsSRTAdapter(Context context) {
        super();
        mContext = context;
    }

    public NewsSRTAdapter(Context context, Object data) {
        super();
        mContext = context;
        if (data != null) {
            // The list is kept as given, so changes the caller makes later appear here after the
            // next notifyDataSetChanged.
            mData = (ArrayList<Object>) data;
        }
    }

    public void setViewOptionManager(ViewOptionLanguageManager manager) {
        viewOptionManager = manager;

        this.notifyDataSetChanged();
    }

    public void addItem(Object obj) {
        mData.add(obj);
        this.notifyDataSetChanged();
    }

    public void addData(Object data) {
        mData = (ArrayList<Object>) data;
        this.notifyDataSetChanged();
    }

    public void setSelection(int position) {
        mCurSelectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-guarded because addData can set mData to null.
        return (mData == null) ? 0 : mData.size();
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
        View view = convertView;
        if (view == null) {
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_news_srt, null);
        }

        STRParser.SubtitleObj obj = (STRParser.SubtitleObj) mData.get(position);

        TextView tvChinese = (TextView) view.findViewById(R.id.tv_news_srt_item_chinese);
        TextView tvPinyin = (TextView) view.findViewById(R.id.tv_news_srt_item_pinyin);
        TextView tvTranslate = (TextView) view.findViewById(R.id.tv_news_srt_item_translate);

        tvChinese.setText(obj.subtitleCN);
        tvPinyin.setText(obj.subtitlePY);
        tvTranslate.setText(obj.subtitleKR);

        // Colors are set in both branches because a recycled view still has the colors of the
        // position it last showed.
        if (mCurSelectedPosition == position) {
            tvChinese.setTextColor(Color.parseColor("#c62c34"));
            tvPinyin.setTextColor(Color.parseColor("#c62c34"));
            tvTranslate.setTextColor(Color.parseColor("#c62c34"));
        } else {
            int generalTextColor = mContext.getResources().getColor(R.color.common_black);
            tvChinese.setTextColor(generalTextColor);
            tvPinyin.setTextColor(Color.parseColor("#999999"));
            tvTranslate.setTextColor(generalTextColor);
        }

        // Without a manager, each text view keeps the visibility it was inflated with or the one
        // last set on the recycled view.
        if (viewOptionManager != null) {
            if (viewOptionManager.isShowCh) {
                tvChinese.setVisibility(View.VISIBLE);
            } else {
                tvChinese.setVisibility(View.GONE);
            }

            if (viewOptionManager.isShowPin) {
                tvPinyin.setVisibility(View.VISIBLE);
            } else {
                tvPinyin.setVisibility(View.GONE);
            }

            if (viewOptionManager.isShowKr) {
                tvTranslate.setVisibility(View.VISIBLE);
            } else {
                tvTranslate.setVisibility(View.GONE);
            }
        }

        return view;
    }

}
