/*
 * Shows the user's courses as a vertical list of collapsible sort sections, and sends taps to
 * lecture lists, home tabs or external links. On activity creation, init binds MystudyAdapter to
 * three listener objects and attaches it to the RecyclerView. getData then clears the adapter and
 * requests courses through apiModule. A successful response goes to setList, which adds each sort
 * as a header and marks it expanded in the adapter's expandedPositionList; header taps later flip
 * that flag. onPause passes pending work to apiModule.cancelTask.
 */
package com.brametro.Activities.MyFragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.android.volley.VolleyError
import com.brametro.Activities.ActivityLectureList
import com.brametro.Adapters.MystudyAdapter
import com.brametro.Manager.HomeTabManager
import com.brametro.Network.APIModule
import com.brametro.Network.ErrorManager
import com.brametro.R
import com.brametro.Response.ResMyCourse
import com.brametro.Utils.CTAlert

class FragmentMyStudy : MyFragment() {

    private var mystudyAdapter: MystudyAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    private val apiModule = APIModule()
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in rootView and returned, so the later view!! lookups depend
        // on this returning a non-null layout.
        rootView = inflater!!.inflate(R.layout.activity_course_progress, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // init must run before getData, because getData uses the adapter and RecyclerView that
        // init sets up; both run before the base class sets up its trackers.
        init()
        getData()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // cancelTask is invoked on every pause, so a course request can be abandoned when the user
        // leaves.
        apiModule.cancelTask()
    }

    private fun init() {
        layoutManager = android.support.v7.widget.LinearLayoutManager(context, android.support.v7.widget.LinearLayoutManager.VERTICAL, false)

        mystudyAdapter = MystudyAdapter(context)
        mystudyAdapter!!.headerClick = sortClickListener
        mystudyAdapter!!.itemClick = courseClickListener
        mystudyAdapter!!.landingClick = landingClickListener


        view!!.findViewById<RecyclerView>(R.id.progress_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.progress_list).adapter = mystudyAdapter

    }

    private fun getData() {
        // Empties the adapter and redraws before the request, so an older list is not shown beside
        // the loading spinner.
        mystudyAdapter?.clearData()
        mystudyAdapter?.notifyDataSetChanged()

        view!!.findViewById<ProgressBar>(R.id.prog_progress).visibility = android.view.View.VISIBLE
        apiModule.getMyCourse(context, object : com.android.volley.Response.Listener<Any> {
            override fun onResponse(response: Any?) {

                view!!.findViewById<ProgressBar>(R.id.prog_progress).visibility = android.view.View.GONE
                // The success listener takes Any, so this cast assumes getMyCourse delivers a
                // ResMyCourse; any other type makes it throw.
                val resMyCourse = response as ResMyCourse
                setList(resMyCourse)
            }
        }, object : com.android.volley.Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                view!!.findViewById<ProgressBar>(R.id.prog_progress).visibility = android.view.View.GONE
                // On failure the spinner and the list are both hidden, leaving only a toast with
                // the ErrorManager message.
                view!!.findViewById<RecyclerView>(R.id.progress_list).visibility = android.view.View.GONE
                val errorMessage = ErrorManager.getErrorMessage(context, error)
                CTAlert.showToast(context, errorMessage)
            }
        })
    }

    private val sortClickListener = object : MystudyAdapter.HeaderClick {

        override fun onclick(view: View, positionstart: Int) {
            // Toggles one section, using the tapped header's sortId as the key; a missing entry
            // counts as expanded, so the first tap collapses it. Example: a stored true for sortId
            // 4 becomes false, and only that header row is redrawn.
            val sortId = (mystudyAdapter?.getItem(positionstart) as ResMyCourse.Sort).sortId
            val stored = mystudyAdapter?.expandedPositionList?.get(sortId)
            val isExpanded = if (stored == null) true else stored
            val expandedPositionList = mystudyAdapter?.expandedPositionList
            if (expandedPositionList != null) {
                expandedPositionList.put(sortId, !isExpanded)
                mystudyAdapter?.notifyItemChanged(positionstart)
            }
        }
    }

    private val courseClickListener = object : MystudyAdapter.ItemClick {
        override fun onclick(sortPos: Int, pos: Int) {
            // sortPos is the header's adapter position and pos indexes into that sort's courses
            // list; the sort id and course id go to ActivityLectureList with is_mystudy set.
            val sort = mystudyAdapter?.getItem(sortPos) as ResMyCourse.Sort
            val courseId = sort.courses[pos].courseId

            val intent = Intent(context, ActivityLectureList::class.java)
            intent.putExtra("is_mystudy", true)
            intent.putExtra("sort_id", sort.sortId)
            intent.putExtra("INTENT_COURSE_ID", courseId)
            startActivity(intent)

        }
    }

    private val landingClickListener = object : MystudyAdapter.LandingClick {
        override fun onclick(url: String) {
            // Two fixed keywords switch the home tab host to a named tab; every other string is
            // parsed as a URI and opened with ACTION_VIEW.
            if ("academytab" == url) {
                HomeTabManager.tabHost.setCurrentTabByTag("tab_examination")

            } else if ("chinatantab" == url) {
                HomeTabManager.tabHost.setCurrentTabByTag("tab_conversation")

            } else {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }
    }


    private fun setList(resMyCourse: ResMyCourse) {
        // Headers are added in sortList order and each starts expanded, which matches the
        // null-means-expanded default in the header listener.
        for (sort in resMyCourse.sortList) {
            mystudyAdapter?.addSectionHeaderItem(sort)
            mystudyAdapter?.expandedPositionList?.put(sort.sortId, true )

        }
    }

}
