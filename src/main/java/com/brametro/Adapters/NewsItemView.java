/*
 * A LinearLayout that inflates list_item_news and shows a news title and date. It has two display
 * modes for the same row: setNewsData shows the arrow and the colored date, and setNewsPreview
 * hides the date.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametro.R;

public class NewsItemView extends LinearLayout {

    private Context mContext = null;

    private TextView mTvTitle;
    private TextView mTvDate;
    private RelativeLayout rlItem;
    private ImageView ivArrow;

    public NewsItemView(Context context) {
        super(context);
        mContext = context;

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot false and then added by hand, so the inflated root keeps its
        // own layout params inside this view.
        View mainView = inflater.inflate(R.layout.list_item_news, this, false);

        mTvTitle = (TextView) mainView.findViewById(R.id.tv_news_item_title);
        mTvDate = (TextView) mainView.findViewById(R.id.tv_news_item_date);
        rlItem = (RelativeLayout) mainView.findViewById(R.id.rl_item);
        ivArrow = (ImageView) mainView.findViewById(R.id.iv_arrow_right);

        addView(mainView);
    }

    /**
     * Replaces the row's layout params with a height of home_news_item_height on every call. The
     * date's visibility is not touched here, because setNewsPreview is the only method that
     * changes it.
     */
    public void setNewsData(String title, String date) {
        rlItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.home_news_item_height)));
        ivArrow.setVisibility(View.VISIBLE);

        mTvTitle.setText(title);
        mTvDate.setText(date);
        mTvDate.setTextColor(Color.parseColor("#c52f2e"));
    }

    /**
     * Uses the same row height as setNewsData. The date text is still set but its view is hidden,
     * and ivArrow keeps whatever visibility it already had.
     */
    public void setNewsPreview(String title, String date) {
        rlItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.home_news_item_height)));

        mTvTitle.setText(title);
        mTvDate.setText(date);
        mTvDate.setVisibility(View.GONE);
    }
}
