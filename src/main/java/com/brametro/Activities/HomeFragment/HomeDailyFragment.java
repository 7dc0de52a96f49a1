/*
 * Shows daily content with two "more" links, one opening the news list and one opening the data
 * room list. Screen tracking and the banner listener come from HomeFragment through
 * super.onActivityCreated.
 */
package com.brametro.Activities.HomeFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Activities.ActivityDataRoomsList;
import com.brametro.Activities.ActivityNews;
import com.brametro.Constants.Constants;
import com.brametro.R;

public class HomeDailyFragment extends HomeFragment implements Constants, View.OnClickListener {
    private View view;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent before inflating again;
        // if inflation throws, that earlier view or null is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try{
            view = inflater.inflate(R.layout.home_daily_fragment, container, false);
        } catch (InflateException e) {
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        // Must run after the view is inflated, since setBtn looks up both links in it.
        setBtn();
    }
    public void setBtn(){
        view.findViewById(R.id.tv_more_news).setOnClickListener(this);
        view.findViewById(R.id.tv_more_data_room).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // A click on any other id does nothing.
        switch (v.getId()){
            case R.id.tv_more_news:
                startActivity(new Intent(mContext, ActivityNews.class));
                break;
            case R.id.tv_more_data_room:
                startActivity(new Intent(mContext, ActivityDataRoomsList.class));
                break;
        }
    }
}
