/*
 * Recycler adapter for e-book pages: each new row is an EbookItemView. On bind, the row gets a
 * 1-based page number and the image URL from the ResLectureDetail.Pdf at that position. Taps on
 * pages that have a vod are forwarded to the ItemClick given through setItemClick, so it must be
 * set before such a page can be tapped.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Response.ResLectureDetail;

public class EbookRecyclerViewAdapter extends BaseGroupedRecyclerViewAdapter {

    private Context context;
    /**
     * Receives the tapped row view and the adapter position it was bound at.
     */
    public interface ItemClick{
        void onclick(View v, int position);
    }

    public ItemClick itemClick;

    public EbookRecyclerViewAdapter(Context context){
        super(context);
        this.context = context;
    }

    public void setItemClick(ItemClick itemClick){
        this.itemClick = itemClick;
    }

    @Override
    public EbookItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EbookItemView ebookView = new EbookItemView(context);
        EbookItemViewHolder holder = new EbookItemViewHolder(ebookView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        EbookItemViewHolder itemHolder = (EbookItemViewHolder)holder;
        // The item comes from BaseGroupedRecyclerViewAdapter, and a null entry would throw on the
        // next line.
        ResLectureDetail.Pdf pdf = (ResLectureDetail.Pdf) getItem(position);
        String url = pdf.imgUrl;
        // Adding one makes position 0 show as page "01".
        itemHolder.ebookView.setPage(position + 1, url);

        // Only pages with a vod get the position tag and a click listener; on other pages a reused
        // row drops the listener it had.
        if(pdf.vod != null){
            itemHolder.ebookView.setTag(position);
            itemHolder.ebookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. If setItemClick was never called,
                    // itemClick is null and the tap throws.
                    itemClick.onclick(v, position);
                }
            });
        } else {
            itemHolder.ebookView.setOnClickListener(null);
        }
    }

}
