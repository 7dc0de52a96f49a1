/*
 * Builds the lecture-room home screen. On each resume it fills the profile header and point row
 * from the member info returned by ServiceManager, then attaches a three-page ViewPager to the tab
 * layout. The header's click targets change with sign-in state: signed-out users are sent to
 * ActivitySignin and signed-in users to ActivityMemberInfoModify. The settings icon is wired once
 * in onActivityCreated and opens ActivitySetting. View lookups go through the fragment's view or
 * rootView, so these methods work only while the layout exists, and pending APIModule requests are
 * cancelled on pause.
 */
package com.brametro.Activities.HomeFragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brametro.Activities.ActivityMemberInfoModify
import com.brametro.Activities.ActivitySetting
import com.brametro.Activities.ActivitySignin
import com.brametro.Activities.MyFragment.FragmentAnswers
import com.brametro.Activities.MyFragment.FragmentMyStudy
import com.brametro.Activities.MyFragment.FragmentTickets
import com.brametro.Manager.ServiceManager
import com.brametro.Network.APIModule
import com.brametro.R
import com.brametro.Utils.CommonUtil

class HomeLectureRoomFragment : HomeFragment() {

    private var rootView: View? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var viewPagerAdapter: ViewPagerAdapter? = null
    private val apiModule = APIModule()

    // Shows the label of the selected tab in bold
    private var tabSelectedListener: TabLayout.OnTabSelectedListener = object: TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {}

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // The TabLayout's first child is the strip holding one LinearLayout per tab, indexed
            // by tab position, and the label is that layout's second child. A null typeface resets
            // the label to the default family, unlike onTabSelected, which keeps the current
            // family and only adds bold.
            val tabStrip = view!!.findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
            val tabView = tabStrip.getChildAt(tab.position) as LinearLayout
            val labelView = tabView.getChildAt(1) as TextView
            labelView.setTypeface(null, Typeface.NORMAL)
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            val tabStrip = view!!.findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
            val tabView = tabStrip.getChildAt(tab.position) as LinearLayout
            val labelView = tabView.getChildAt(1) as TextView
            labelView.setTypeface(labelView.typeface, Typeface.BOLD)
        }

    }

    /**
     * Pages are fixed by position: 0 is FragmentMyStudy, 1 is FragmentTickets and 2 is
     * FragmentAnswers. getItem and getPageTitle must keep the same order, because
     * setupWithViewPager labels each tab from the title at the same index.
     */
    class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // getCount is 3, so the pager never asks for a position that reaches the else branch;
            // that branch falls back to FragmentMyStudy.
            return when (position) {
                0 -> FragmentMyStudy()
                1 -> FragmentTickets()
                2 -> FragmentAnswers()
                else -> FragmentMyStudy()
            }
        }

        override fun getCount(): Int {
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "나의학습"
                1 -> "보유수강권"
                2 -> "학습질문"
                else -> ""
            }
        }

        /**
         * Returning null means no state of the page fragments is saved through this adapter.
         */
        override fun saveState(): Parcelable? {
            return null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.home_lecture_room_fragment, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the settings icon is wired here; the rest of the header is rewired on every resume,
        // because sign-in state can change while another activity is on top.
        view!!.findViewById<ImageView>(R.id.ivSetting).setOnClickListener(settingClickListener)
    }

    override fun onResume() {
        super.onResume()
        setProfileView()
        setPoint()
        // setTabs creates a new adapter on each call, so the pages are set up again on every
        // resume.
        setTabs()
    }

    override fun onPause() {
        super.onPause()
        apiModule.cancelTask()
    }

    /**
     * Member info is read fresh on each call, and a null result is treated as signed out.
     */
    private fun setProfileView() {
        val memberInfo = ServiceManager.getMemberInfo(context)
        if (memberInfo != null) {
            view!!.findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_name).text = memberInfo.name
            view!!.findViewById<TextView>(R.id.tvMember).text = "회원님"
            view!!.findViewById<TextView>(R.id.tvCoupon).text = memberInfo.couponCount
            view!!.findViewById<TextView>(R.id.tvModify).visibility = View.VISIBLE
            // When signed in, the header row is not clickable; clearing it undoes the login
            // listener set by an earlier signed-out pass.
            view!!.findViewById<LinearLayout>(R.id.llTop).setOnClickListener(null)
            view!!.findViewById<TextView>(R.id.tvModify).setOnClickListener(modifyInfoClickListener)

        } else {
            view!!.findViewById<TextView>(R.id.tv_name).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvMember).text = "로그인이 필요합니다."
            view!!.findViewById<TextView>(R.id.tvModify).visibility = View.GONE
            // When signed out, the whole header opens sign-in and the modify link is hidden, so
            // modifyInfoClickListener cannot be reached from the header.
            view!!.findViewById<LinearLayout>(R.id.llTop).setOnClickListener(loginClickListener)
        }
    }

    private fun setPoint() {
        val memberInfo = ServiceManager.getMemberInfo(context)
        // The point row shows only for a non-null point that is not exactly the string "0". For
        // example, "0" hides the row, while "1500" is passed to CommonUtil.makeMoneyType for
        // display.
        if (memberInfo != null && memberInfo.point != null && memberInfo.point != "0") {
            view!!.findViewById<LinearLayout>(R.id.ll_point).visibility = View.VISIBLE
            val pointString = CommonUtil.makeMoneyType(memberInfo.point)
            view!!.findViewById<TextView>(R.id.tv_brametro_point).text = pointString
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_point).visibility = View.GONE
        }
    }

    private fun setTabs() {
        // Views are taken from rootView, the layout inflated in onCreateView. If rootView is null,
        // the fields keep their earlier values and each null check below skips its step.
        if (rootView != null) {
            tabLayout = rootView!!.findViewById(R.id.tabs)
            viewPager = rootView!!.findViewById(R.id.viewpager)
        }

        // The child fragment manager owns the page fragments, so they belong to this fragment
        // rather than to the activity.
        viewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        if (viewPager != null)
            viewPager!!.adapter = viewPagerAdapter
        if (tabLayout != null)
            tabLayout!!.addOnTabSelectedListener(tabSelectedListener)
        if (tabLayout != null)
            // setupWithViewPager creates the tabs from the adapter's titles, so the adapter must
            // be set on the pager before this call.
            tabLayout!!.setupWithViewPager(viewPager)
    }

    var settingClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(context, ActivitySetting::class.java)
            startActivity(intent)
        }
    }

    var loginClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(context, ActivitySignin::class.java)
            startActivity(intent)
        }
    }

    private var modifyInfoClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Sign-in state is checked again at click time, so a user who signed out after the
            // header was filled goes to sign-in instead.
            val intent = if (ServiceManager.getMemberInfo(context) != null)
                Intent(context, ActivityMemberInfoModify::class.java)
            else
                Intent(context, ActivitySignin::class.java)
            startActivity(intent)
        }
    }
}
