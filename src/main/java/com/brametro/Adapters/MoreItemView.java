/*
 * A footer view inflated from list_footer_more and added as this layout's single child. setTitle
 * sets the text of its tv_more label, which initView finds during construction.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametro.Constants.Constants;
import com.brametro.R;

public class MoreItemView extends LinearLayout implements Constants {
    private Context context;
    private TextView tvMore;

    public MoreItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.list_footer_more, this, false);
        tvMore = (TextView) rootView.findViewById(R.id.tv_more);
        addView(rootView);
    }

    public void setTitle(String title) {
        tvMore.setText(title);
    }
}
