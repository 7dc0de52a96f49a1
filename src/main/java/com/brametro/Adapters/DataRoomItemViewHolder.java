/*
 * Keeps the row's root view as a HomeDataRoomItemView for binding. Any other view type makes the
 * constructor's cast throw.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DataRoomItemViewHolder extends RecyclerView.ViewHolder{

    HomeDataRoomItemView dataRoomItemView;

    public DataRoomItemViewHolder(View itemView) {
        super(itemView);

        dataRoomItemView = (HomeDataRoomItemView) itemView;
    }
}
