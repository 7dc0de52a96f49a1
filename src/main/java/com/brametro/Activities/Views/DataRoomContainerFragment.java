/*
 * Horizontal strip of data-room items: once the activity exists it sets up a RecyclerView and
 * requests a data-room list through APIModule, then fills the adapter with the returned items
 * followed by a footer. Every tap goes to one listener that reads the position from the view's
 * tag. View type 0 opens the detail screen with that item's id, and any other type opens the list
 * screen. onDestroy cancels the request.
 */
package com.brametro.Activities.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.ActivityDataRoomDetail;
import com.brametro.Activities.ActivityDataRoomsList;
import com.brametro.Adapters.HomeDataRoomRecyclerViewAdapter;
import com.brametro.Constants.Constants;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResDataRoom;

import java.util.ArrayList;

public class DataRoomContainerFragment extends Fragment implements Constants {
    private APIModule apiModule = null;
    private static final String TAG = DataRoomContainerFragment.class.getSimpleName();
    private Context mContext;
    private LinearLayoutManager layoutManager;
    private HomeDataRoomRecyclerViewAdapter dataroomAdapter;
    private RecyclerView rvDataroom;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_dataroom_container, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstantState) {
        Log.i(TAG, "onActivityCreated");
        mContext = getActivity();
        layoutManager = new LinearLayoutManager(mContext);
        rvDataroom = (RecyclerView) rootView.findViewById(R.id.rv_dataroom);
        dataroomAdapter = new HomeDataRoomRecyclerViewAdapter(mContext, itemClickListener);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDataroom.setLayoutManager(layoutManager);
        rvDataroom.setAdapter(dataroomAdapter);
        rvDataroom.setOnClickListener(itemClickListener);


        getDataRoomData();
        super.onActivityCreated(savedInstantState);
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter must tag each item view with its Integer position; the listener relies
            // on that tag.
            int position = (Integer) v.getTag();
            int viewType = dataroomAdapter.getItemViewType(position);
            Intent intent;
            if(viewType == 0) {
                ResDataRoom.DataRoomItem dataRoom = (ResDataRoom.DataRoomItem) dataroomAdapter.getItem(position);
                int dataID = dataRoom.getId();
                intent = new Intent(mContext, ActivityDataRoomDetail.class);
                intent.putExtra("dataID", dataID);
            } else {
                intent = new Intent(mContext, ActivityDataRoomsList.class);
            }

            startActivity(intent);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if(apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    public void getDataRoomData() {
        apiModule = new APIModule();
        apiModule.getDataRoomList(mContext, 1, 0, new Response.Listener<ResDataRoom>() {
            @Override
            public void onResponse(ResDataRoom response) {
                // The response can arrive after the fragment is detached, so data is applied only
                // while it is still added. Errors are ignored, and the strip keeps whatever it
                // already shows.
                if (mContext != null && DataRoomContainerFragment.this.isAdded()){
                    setData(response.dataRoom);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void setData(ArrayList<ResDataRoom.DataRoomItem> items) {
        // Clearing first makes a reload replace the old items. An empty result leaves the strip
        // empty with no footer; otherwise items keep the response order and one footer is added
        // last.
        dataroomAdapter.clearData();
        if(items.size() == 0) {
            return ;
        }
        for (ResDataRoom.DataRoomItem item : items) {
            dataroomAdapter.addItem(item);
        }
        dataroomAdapter.addFooterItem();
    }

}
