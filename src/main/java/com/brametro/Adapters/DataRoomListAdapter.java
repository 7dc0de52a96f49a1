/*
 * List adapter that reuses or creates a DataRoomItemView for each position and fills it from that
 * position's item. It then lets the base adapter's getView produce the view that is finally
 * returned.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Response.ResDataRoom;

public class DataRoomListAdapter extends BaseGroupedAdapter {

    public DataRoomListAdapter(Context context){
        super(context);
    }

    /**
     * 어뎁터 뷰 불러오는 메소드.
     * */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null convertView casts to null, which triggers creation below. A recycled view of
        // another class would make this cast throw.
        DataRoomItemView dataRoomItem = (DataRoomItemView) v;
        if (dataRoomItem == null) {
            dataRoomItem = new DataRoomItemView(mContext);
            v = dataRoomItem;
        }

        ResDataRoom.DataRoomItem info = (ResDataRoom.DataRoomItem) getItem(position);
        // 뷰에 객체 연결
        if (info != null) {
            dataRoomItem.setDataRoomData(info);
        }

        // The base class receives the filled row and decides what view is returned.
        return super.getView(position, v, parent);
    }

}
