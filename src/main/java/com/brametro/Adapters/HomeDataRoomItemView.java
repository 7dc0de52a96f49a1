/*
 * Grid cell for the home data-room strip: a cover image loaded through AQuery, plus a "more" label
 * that can be shown over it. The first bitmap that loads fixes a size in params, and that size is
 * reused for every later image and for the label. On phones the width comes from the device width
 * and the height from the bitmap's aspect ratio; on tablets the height comes from the device
 * height and the width from the aspect ratio. For each bind, setShowMore or setHiddenMore decides
 * whether the label is visible.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brametro.R;
import com.brametro.Utils.CommonUtil;

public class HomeDataRoomItemView extends LinearLayout {

    private AQuery mAQuery = null;

    private Context mContext = null;
    private View rootView = null;

    private ImageView mIvCorver;

    private TextView mViewMore;

    /**
     * Computed once per instance from the first bitmap that loads, and null until then, so later
     * covers in the same cell reuse the first size.
     */
    private RelativeLayout.LayoutParams params;

    public HomeDataRoomItemView(Context context) {
        super(context);
        mContext = context;
        mAQuery = new AQuery(mContext);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.grid_item_home_data_room, this, false);
        mIvCorver = (ImageView) rootView.findViewById(R.id.iv_data_room_item_corver);
        mViewMore = (TextView)rootView.findViewById(R.id.tv_data_room_item_100);

        addView(rootView);
    }

    public void setImageUrl(String url){
        // 이미지 그림
        AQuery newAQuery = mAQuery.id(mIvCorver).progress(R.id.progress);
        // The home_data_room_width dimension is the target width, so AQuery downsamples to about
        // that width before the callback runs.
        newAQuery.image(url, true, true, (int) getResources().getDimension(R.dimen.home_data_room_width), 0, new BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
            {
                super.callback(url, iv, bm, status);
                if(bm == null) return;
                if(HomeDataRoomItemView.this.params == null){
                    int deviceWidth = CommonUtil.getDeviceWidth(mContext);
                    // Example: a 1080-pixel-wide device gives 1080 / 3.3 ≈ 327. A 400x600 bitmap
                    // then gets height 600 * 327 / 400 = 490 after integer division.
                    int width = (int) (deviceWidth/3.3);
                    int height = bm.getHeight() * width / bm.getWidth();
                    boolean isTablet = getResources().getBoolean(R.bool.tablet);
                    // On tablets the height comes first: a 1920-pixel-high device gives 1920 / 3.5
                    // ≈ 548. The same 400x600 bitmap then gets width 400 * 548 / 600 = 365.
                    if(isTablet){
                        int deviceHeight = CommonUtil.getDeviceHeight(mContext);
                        height = (int) (deviceHeight/3.5);
                        width = bm.getWidth() * height / bm.getHeight();
                    }
                    HomeDataRoomItemView.this.params = new RelativeLayout.LayoutParams(width, height);
                    // The margins are 5 raw pixels on each side, not converted from dp.
                    HomeDataRoomItemView.this.params.setMargins(5, 0, 5, 0);
                }
                iv.setLayoutParams(HomeDataRoomItemView.this.params);

                iv.setImageBitmap(bm);

            }
        });
    }

    public void setShowMore(){
        mViewMore.setVisibility(VISIBLE);
        // Before any image has loaded, params is null and the label keeps its own layout size.
        if(params != null)
            mViewMore.setLayoutParams(params);
    }

    public void setHiddenMore(){
        mViewMore.setVisibility(INVISIBLE);
    }


}
