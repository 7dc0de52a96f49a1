/*
 * Frameless dialog that shows a coupon intro image loaded from a URL, with a progress bar while it
 * loads. Tapping the image passes the coupon id to ActivityHome and closes the dialog, so the host
 * activity must be ActivityHome. Create it through newInstance, because onCreate reads the URL and
 * id from the arguments.
 */
package com.brametro.Activities.Views;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.brametro.Activities.ActivityHome;
import com.brametro.R;

public class CouponGuideDialogFragment extends DialogFragment {
    private static final String ARGS_INTRO_IMG_URL = "introImgUrl";
    private static final String ARGS_COUPON_ID = "couponId";
    private String introImgUrl;
    private int couponId;
    private Context context;

    /**
     * Values go through the arguments bundle rather than fields, so they are still there when the
     * framework recreates the fragment with the empty constructor.
     */
    public static CouponGuideDialogFragment newInstance(String introImgUrl, int couponId) {
        CouponGuideDialogFragment fragment = new CouponGuideDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_INTRO_IMG_URL, introImgUrl);
        args.putInt(ARGS_COUPON_ID, couponId);
        fragment.setArguments(args);
        return fragment;
    }

    public CouponGuideDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.introImgUrl = getArguments().getString(ARGS_INTRO_IMG_URL);
        this.couponId = getArguments().getInt(ARGS_COUPON_ID);
        setStyle(DialogFragment.STYLE_NO_FRAME,  android.R.style.Theme_Holo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width and height both take the same dimension resource, so the dialog is square; the
        // pixel value is truncated to an int.
        int size = (int)context.getResources().getDimension(R.dimen.free_experience_coupon_popup_size);
        getDialog().getWindow().setLayout(size, size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_free_ex_coupons_guide, container, false);
        ImageView ivBg = (ImageView) view.findViewById(R.id.iv_bg);
        ProgressBar procBg = (ProgressBar) view.findViewById(R.id.proc_bg);
        // AQuery shows procBg while the image loads into ivBg.
        new AQuery(context).id(ivBg).progress(procBg).image(introImgUrl);
        ivBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityHome)context).doCouponClick(couponId);
                CouponGuideDialogFragment.this.dismiss();
            }
        });

        return view;
    }
}
