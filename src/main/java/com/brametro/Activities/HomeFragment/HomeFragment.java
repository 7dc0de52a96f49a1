/*
 * Serves as the base for home tab fragments. On each resume it reports the concrete subclass's
 * simple name as the current screen to both trackers, and while it exists it holds the shared
 * banner slot in CApplication.
 */
package com.brametro.Activities.HomeFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brametro.Activities.Application.CApplication;
import com.brametro.Constants.Constants;
import com.brametro.Manager.BannerManager;
import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.GoogleTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HomeFragment extends Fragment implements Constants, BannerManager.BannerRefresh {
    public FirebaseAnalytics mFirebaseAnalytics;
    private GoogleTracker tracker;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker = GoogleTracker.getInstance(getActivity());
        mFirebaseAnalytics = FirebaseTracker.getInstance(getActivity());
        // The slot holds only one listener, so the most recently created fragment receives banner
        // updates.
        CApplication.setEventListener(new CApplication.BannerInfoListener() {
            @Override
            public void update() {
                bannerReload();
            }
        });
    }

    /**
     * Empty here, so banner updates have no effect unless a subclass overrides this method.
     */
    @Override
    public void bannerReload() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // tracker is set in onActivityCreated, which runs before onResume.
        tracker.setScreenName(getClass().getSimpleName());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears the shared slot even when another fragment registered after this one.
        CApplication.removeBannerListener();
    }
}
