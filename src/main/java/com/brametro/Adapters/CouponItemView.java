/*
 * Shows one coupon: an image sized for the row and loaded through AQuery with a progress spinner,
 * the validity end date reformatted into a sentence, and, when the coupon has a code, that code in
 * a box sized from the device width. CouponListAdapter creates and rebinds these views.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brametro.R;
import com.brametro.Response.ResCoupon;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.DateUtil;

/**
 * 쿠폰 항목 View
 */
public class CouponItemView extends LinearLayout {

    Context context = null;

    ProgressBar procCoupon = null;
    ImageView ivCoupon = null;
    TextView tvDate = null;
    TextView tvCode = null;

    /**
     * One AQuery per row view, reused for every coupon bound to it.
     */
    AQuery aQuery = null;

    public CouponItemView(Context context) {
        super(context);
        this.context = context;
        aQuery = new AQuery(context);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.list_item_coupon, this, false);

        procCoupon = rootView.findViewById(R.id.prog_coupon);
        ivCoupon = rootView.findViewById(R.id.iv_coupon);
        tvDate = rootView.findViewById(R.id.tv_date);
        tvCode = rootView.findViewById(R.id.tv_code);
        addView(rootView);
    }

    public void setCoupon(ResCoupon coupon) {

        // The image fills the width; its height comes from CommonUtil.getImageHeight for the
        // coupon's thumbnail width and height.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.getImageHeight(context, coupon.thumbWidth, coupon.thumbHeight, 0));
        ivCoupon.setLayoutParams(imageParams);
        // Passing the progress bar lets AQuery show it while the image loads and hide it when
        // loading finishes.
        aQuery.id(ivCoupon).progress(procCoupon).image(coupon.getThumbUrl());

        // Parses the end date as yyyy-MM-dd HH:mm:ss and keeps only year, month and day, so the
        // time of day is dropped from the text.
        String date = DateUtil.formattedDate(coupon.getEndDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy년 MM월 dd일");
        String period = "유효기간: " + date + "까지";

        tvDate.setText(period);

        String code = coupon.getCode();
        if (code != null) {
            int padding = (int) context.getResources().getDimension(R.dimen.coupon_list_width_padding);
            int width = CommonUtil.getDeviceWidth(context) - padding;
            // Example: with a device width of 1080 px and 60 px of padding, width is 1020 and
            // fontsize is 1020/23 = 44 px. The box height below is 1020/7.7 = 132 px after
            // truncation.
            int fontsize = width / 23;


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width / 7.7));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tvCode.setLayoutParams(params);
            tvCode.setGravity(Gravity.CENTER);
            // COMPLEX_UNIT_PX makes fontsize raw pixels, matching the pixel widths it was computed
            // from instead of being scaled as sp.
            tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            tvCode.setText(code);
        }
    }

}
