/*
 * Recycler adapter for the home data-room strip, where each row is a HomeDataRoomItemView. Data
 * rows show their item's cover with the "more" label hidden. The footer row shows the label over
 * the first item's cover. Every row gets the listener passed to the constructor and its position
 * as a tag, which the listener reads to tell rows apart.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Response.ResDataRoom;

public class HomeDataRoomRecyclerViewAdapter extends BaseGroupedRecyclerViewAdapter {

    View.OnClickListener itemClickListener;
    Context context;

    public HomeDataRoomRecyclerViewAdapter(Context context, View.OnClickListener itemClickListener){
        super(context);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DataRoomItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeDataRoomItemView dataRoomItem = new HomeDataRoomItemView(context);

        DataRoomItemViewHolder holder = new DataRoomItemViewHolder(dataRoomItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base class binds the row first, and the cover and label are set after it.
        super.onBindViewHolder(holder, position);

        String coverImageUrl;
        // 뷰 타입 5는 "더보기" 아이템
        if(getItemViewType(position) != TYPE_FOOTER){
            ResDataRoom.DataRoomItem info = (ResDataRoom.DataRoomItem) getItem(position);
            coverImageUrl = info.coverUrl;

            DataRoomItemViewHolder dataHolder = (DataRoomItemViewHolder)holder;
            dataHolder.dataRoomItemView.setImageUrl(coverImageUrl);
            dataHolder.dataRoomItemView.setHiddenMore();
        }else { // 마지막 아이템
            DataRoomItemViewHolder dataHolder = (DataRoomItemViewHolder)holder;
            dataHolder.dataRoomItemView.setShowMore();

            // The footer has no item of its own, so it borrows the cover of item 0 as its
            // background image.
            ResDataRoom.DataRoomItem info = (ResDataRoom.DataRoomItem) getItem(0);
            coverImageUrl = info.coverUrl;
            dataHolder.dataRoomItemView.setImageUrl(coverImageUrl);
        }

        DataRoomItemViewHolder dataHolder = (DataRoomItemViewHolder)holder;
        dataHolder.dataRoomItemView.setOnClickListener(itemClickListener);
        // The tag is the adapter position at bind time, the footer's included, and is how the
        // shared listener knows which row was tapped.
        dataHolder.dataRoomItemView.setTag(position);

    }

}
