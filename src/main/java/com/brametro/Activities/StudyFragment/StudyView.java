/*
 * Base fragment for study screens that reports each resume as a screen view to both Google and
 * Firebase analytics, named by the subclass's simple class name. The trackers are fetched in
 * onActivityCreated, so subclasses must call this super method before onResume runs.
 */
package com.brametro.Activities.StudyFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.GoogleTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class StudyView extends Fragment {
    private final String TAG = "StudyView";

    private GoogleTracker tracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker = GoogleTracker.getInstance(getActivity());
        mFirebaseAnalytics = FirebaseTracker.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName(this.getClass().getSimpleName());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), null);
    }
}
