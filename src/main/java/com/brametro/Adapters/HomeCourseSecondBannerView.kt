/*
 * A home-screen list row holding the second banner: it inflates a layout that hosts a
 * BannerFragment, finds that fragment through the ActivityHome context, and passes banner lists to
 * it. The inflated view lives in a companion field shared by all instances, so each new instance
 * first detaches the previous view from its parent. setHeight sizes the banner from an image's
 * width and height, with a bottom margin.
 */
package com.brametro.Adapters

import android.content.Context
import android.util.Log
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.brametro.Activities.ActivityHome
import com.brametro.Activities.Views.BannerFragment
import com.brametro.R
import com.brametro.Response.ResServiceInfo
import com.brametro.Utils.CommonUtil

/**
 * 홈-강의 두번째 배너
 */
class HomeCourseSecondBannerView(context: Context) : LinearLayout(context) {
    private val TAG: String = "HomeCourseBannerView"

    companion object {
        /**
         * Shared by every instance, so only one inflated banner layout is held at a time.
         */
        private var view: View? = null
    }

    private var bannerFragment: BannerFragment? = null

    init {

        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (view != null) {
            // Detached first, since a view that still has a parent cannot be added to another
            // layout.
            val parent = view!!.parent
            (parent as ViewGroup).removeView(view)
        }
        try {
            view = inflate.inflate(R.layout.list_second_banner_course, this, false)


        } catch (e: InflateException) {
            Log.e(TAG, e.message)
        }
        // The context must be an ActivityHome. The banner fragment is found in its fragment
        // manager by id.
        val fm = (context as ActivityHome).supportFragmentManager
        // The cast throws if no fragment with this id is found in the activity's fragment manager.
        bannerFragment = fm.findFragmentById(R.id.course_second_banner_fragment) as BannerFragment

        addView(view);
    }

    fun setHeight(width: Int, height: Int) {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , CommonUtil.getImageHeight(context, width, height,0))
        layoutParams.setMargins(0, 0, 0, CommonUtil.getPx(context,10));
        // The ?. call means nothing is resized when no view was ever inflated.
        view?.layoutParams = layoutParams
    }

    fun setBanner(bannerInfos: java.util.ArrayList<ResServiceInfo.BannerInfo.Banner>?) {
        if(bannerFragment != null)
        {
            // Passes the list as given, null included, to the fragment found in init.
            bannerFragment!!.setInfo(bannerInfos)
        }
    }
}
