/*
 * Base fragment for screen tracking: onActivityCreated gets a GoogleTracker and a
 * FirebaseAnalytics instance, and each onResume reports the runtime subclass's simple class name
 * as the current screen to whichever of them is non-null.
 */
package com.brametro.Activities.MyFragment

import android.os.Bundle
import android.support.v4.app.Fragment

import com.brametro.Manager.FirebaseTracker
import com.brametro.Manager.GoogleTracker
import com.google.firebase.analytics.FirebaseAnalytics

open class MyFragment : Fragment() {

    /**
     * Set in onActivityCreated and null until then.
     */
    private var tracker: GoogleTracker? = null
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        tracker = GoogleTracker.getInstance(activity)

        mFirebaseAnalytics = FirebaseTracker.getInstance(context)
    }
    override fun onResume() {
        super.onResume()
        if (tracker != null) {
            tracker!!.setScreenName(javaClass.simpleName)
        }

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics!!.setCurrentScreen(activity, javaClass.simpleName, null)
        }

    }
}
