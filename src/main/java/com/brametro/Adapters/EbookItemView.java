/*
 * Shows one e-book page: a two-digit page label and the page image, loaded by URL through AQuery.
 * When the bitmap arrives, the image height is set to the device height minus 100 units converted
 * by CommonUtil.getPx. The width is then derived by CommonUtil from the bitmap's width-to-height
 * ratio, so the page keeps its proportions. setPage is called once per bind.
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

public class EbookItemView extends LinearLayout {

    private AQuery mAQuery = null;

    private ImageView ivPdf;

    private TextView tvIndex;

    private View rootView;

    private Context context;

    public EbookItemView(Context context) {
        super(context);
        this.context = context;
        mAQuery = new AQuery(this.context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.item_pdf_page, this, false);
        ivPdf = (ImageView) rootView.findViewById(R.id.iv_pdf);
        tvIndex = (TextView) rootView.findViewById(R.id.tv_index);
        addView(rootView);
    }

    public void setPage(int num, String url) {
        // A null url returns before the label is written, so a recycled row keeps the previous
        // page's number and image.
        if(url == null) return;

        // %02d pads to two digits: page 3 shows "03" and page 12 shows "12".
        String s = String.format("%02d", num);
        tvIndex.setText(s);

        AQuery newAQuery = mAQuery.id(ivPdf);
        newAQuery.image(url, true, true, 0, 0, new BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
            {
                super.callback(url, iv, bm, status);
                // A failed load returns here, leaving the size and image the view already had.
                if(bm == null) return;

                int padding = CommonUtil.getPx(EbookItemView.this.context, 100);
                int deviceHeight = CommonUtil.getDeviceHeight(EbookItemView.this.context);
                int totalHeight = deviceHeight - padding;
                int orthogonalEdge = CommonUtil.calViewOrthogonalityEdgeLength(totalHeight, CommonUtil.calRatio(bm.getWidth(), bm.getHeight()));
                // The height is fixed and the width follows the page's aspect ratio computed
                // above.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(orthogonalEdge, totalHeight);
                iv.setLayoutParams(params);
                iv.setImageBitmap(bm);
            }
        });
    }

}
