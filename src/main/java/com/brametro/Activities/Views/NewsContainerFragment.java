/*
 * Shows a vertical list of news items fetched from the network and opens a detail screen when one
 * is tapped. Once the activity exists, the list view gets a vertical layout manager and an adapter
 * wired to the click listener. getNewsData then sends the request, keeps the returned list and
 * feeds each item into the adapter. A tap reads the item's position from the clicked view's tag
 * and passes that position, together with the whole list, to the detail activity. The pending
 * request is cancelled when the fragment is destroyed.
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
import com.brametro.Activities.ActivityNewsDetail;
import com.brametro.Adapters.NewsListAdapter;
import com.brametro.Constants.Constants;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResNews;

import java.util.ArrayList;

public class NewsContainerFragment extends Fragment implements Constants {
    private final String TAG = NewsContainerFragment.class.getSimpleName();

    private Context mContext = null;
    private View rootView = null;
    private APIModule apiModule = null;

    private RecyclerView lvNews = null;
    private NewsListAdapter newsListAdapter = null;

    /**
     * After a load this holds the same items, in the same order, as the adapter. The click
     * listener sends it whole so the detail screen can start at the tapped index.
     */
    private ArrayList<ResNews.NewsInfo> newsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_container, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        // The view lookups below rely on rootView from onCreateView, which runs before this
        // callback.
        mContext = getActivity();

        lvNews = (RecyclerView) rootView.findViewById(R.id.lv_news_detail);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvNews.setLayoutManager(mLayoutManager);

        // The adapter receives newsClickListener, which requires each clicked view's tag to hold
        // the item's int position.
        newsListAdapter = new NewsListAdapter(mContext, 0, newsClickListener);
        lvNews.setAdapter(newsListAdapter);

        getNewsData();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Cancels any request still in flight through the module. The null check covers a fragment
        // destroyed before getNewsData ever ran.
        if(apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    public void getNewsData() {
        // Clearing first means a repeat call replaces the shown items instead of appending to
        // them.
        if (newsListAdapter != null) newsListAdapter.clearData();

        // Each call creates a new module and overwrites the field, so onDestroy can cancel only
        // the most recent request.
        apiModule = new APIModule();
        apiModule.getNewsList(mContext,1, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                ResNews resNews = (ResNews)response;
                // The list is swapped before the adapter is filled, so the click listener and the
                // adapter agree on indices.
                newsList = resNews.news;
                for (ResNews.NewsInfo newsInfo : resNews.news) {
                    newsListAdapter.addItem(newsInfo);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    View.OnClickListener newsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold an Integer; a missing tag makes this unboxing throw.
            int index = (int) v.getTag();

            Intent intent = new Intent(mContext, ActivityNewsDetail.class);
            intent.putExtra("newsList", newsList);
            intent.putExtra("index", index);
            startActivity(intent);
        }
    };
}
