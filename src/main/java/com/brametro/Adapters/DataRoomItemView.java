/*
 * Shows one data-room entry as a list row: a cover image, a title and a category, all filled from
 * a ResDataRoom.DataRoomItem. The row is built once, and setDataRoomData is called on each rebind,
 * as DataRoomListAdapter does. The cover is fetched by URL through AQuery, which shows the
 * progress view while the image loads.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brametro.R;
import com.brametro.Response.ResDataRoom;

public class DataRoomItemView extends LinearLayout {

    private AQuery mAQuery = null;

    private Context context = null;
    /**커버 이미지*/
    private ImageView ivCorver;

    /**강의 타이틀*/
    private TextView tvTitle;

    /**강의 카테고리*/
    private TextView tvCategory;

    public DataRoomItemView(Context context) {
        super(context);
        this.context = context;
        mAQuery = new AQuery(this.context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching it, then added by addView, so this LinearLayout
        // becomes its only parent.
        View rootView = inflater.inflate(R.layout.list_item_data_room, this, false);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_data_room_item_title);
        tvCategory = (TextView)rootView.findViewById(R.id.tv_category);
        ivCorver = (ImageView) rootView.findViewById(R.id.iv_cover);

        addView(rootView);
    }

    public void setDataRoomData(final ResDataRoom.DataRoomItem info){
        tvCategory.setText(info.category);
        tvTitle.setText(info.subject);

        // 이미지 그림
        String url = info.coverUrl;
        AQuery newAQuery = mAQuery.id(ivCorver).progress(R.id.progress);
        // The true flags turn on AQuery's memory and file caches. A target width of 0 loads the
        // image at full size, and 0 as the fallback means no placeholder on failure.
        newAQuery.image(url, true, true, 0, 0, new BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
            {
                super.callback(url, iv, bm, status);
                // No null check is made, so a failed load leaves the image view cleared.
                iv.setImageBitmap(bm);

            }
        });


    }


}
