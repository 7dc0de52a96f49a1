/*
 * Keeps the row's root view as an EbookItemView for binding. The cast throws if the item view is
 * any other type.
 */
package com.brametro.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EbookItemViewHolder extends RecyclerView.ViewHolder {

    EbookItemView ebookView;

    public EbookItemViewHolder(View itemView) {
        super(itemView);

        ebookView = (EbookItemView) itemView;
    }
}
