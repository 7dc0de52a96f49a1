/*
 * Lists the user's tickets as collapsible sort sections in a vertical RecyclerView, and opens
 * attendance details or landing targets on tap. init binds MyTicketsAdapter and its three click
 * listeners. getData clears the adapter, shows prog_ticket and calls apiModule.getMyTickets, and
 * the success path hands the ResTicket to setList. Each section's open state lives in the
 * adapter's expandedPositionList, keyed by sortId; setList writes it and sortClickListener toggles
 * it. onPause passes outstanding work to apiModule.cancelTask.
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
import com.brametro.Activities.ActivityAttendanceState
import com.brametro.Adapters.MyTicketsAdapter
import com.brametro.Manager.HomeTabManager
import com.brametro.Network.APIModule
import com.brametro.Network.ErrorManager
import com.brametro.R
import com.brametro.Response.ResTicket
import com.brametro.Utils.CTAlert

class FragmentTickets : MyFragment() {

    private var ticketsAdapter: MyTicketsAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    private val apiModule = APIModule()
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is returned here; init and getData reach widgets through view!!, which relies
        // on this layout having been created.
        rootView = inflater!!.inflate(R.layout.activity_my_ticket, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The adapter and list must exist before getData touches them, so init comes first; the
        // base class tracker setup runs only after both.
        init()
        getData()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Calling cancelTask on pause ties the ticket request to the time the fragment is in the
        // foreground.
        apiModule.cancelTask()
    }

    private fun init() {
        layoutManager = android.support.v7.widget.LinearLayoutManager(context, android.support.v7.widget.LinearLayoutManager.VERTICAL, false)

        ticketsAdapter = MyTicketsAdapter(context)
        ticketsAdapter!!.headerClick = sortClickListener
        ticketsAdapter!!.itemClick = courseClickListener
        ticketsAdapter!!.landingClick = landingClickListener

        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = ticketsAdapter
    }

    private fun getData() {
        // Clearing and redrawing first means the spinner appears over an empty list rather than
        // stale tickets.
        ticketsAdapter?.clearData()
        ticketsAdapter?.notifyDataSetChanged()

        view!!.findViewById<ProgressBar>(R.id.prog_ticket).visibility = android.view.View.VISIBLE
        apiModule.getMyTickets(context, object : com.android.volley.Response.Listener<Any> {
            override fun onResponse(response: Any?) {

                view!!.findViewById<ProgressBar>(R.id.prog_ticket).visibility = android.view.View.GONE
                // Assumes getMyTickets answers with a ResTicket; a different object makes this
                // cast throw.
                val resTicket = response as ResTicket
                setList(resTicket)
            }
        }, object : com.android.volley.Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                view!!.findViewById<ProgressBar>(R.id.prog_ticket).visibility = android.view.View.GONE
                // A failed request leaves neither the spinner nor the list visible; the user sees
                // only the toast built from the VolleyError.
                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = android.view.View.GONE
                val errorMessage = ErrorManager.getErrorMessage(context, error)
                CTAlert.showToast(context, errorMessage)
            }
        })
    }

    private val sortClickListener = object : MyTicketsAdapter.HeaderClick {

        override fun onclick(view: View, positionstart: Int) {
            // A sortId with no stored flag counts as expanded, and the tap stores the opposite:
            // absent or true becomes false, and false becomes true. Only the header at
            // positionstart is then rebound.
            val sortId = (ticketsAdapter?.getItem(positionstart) as ResTicket.Sort).sortId
            val stored = ticketsAdapter?.expandedPositionList?.get(sortId)
            val isExpanded = if (stored == null) true else stored
            val expandedPositionList = ticketsAdapter?.expandedPositionList
            if (expandedPositionList != null) {
                expandedPositionList.put(sortId, !isExpanded)
                ticketsAdapter?.notifyItemChanged(positionstart)
            }
        }
    }

    private val courseClickListener = object : MyTicketsAdapter.ItemClick {
        // The adapter supplies only a cateId, which is forwarded under the "cateId" extra to
        // ActivityAttendanceState.
        override fun onclick(cateId: Int) {
            val intent = Intent(context, ActivityAttendanceState::class.java)
            intent.putExtra("cateId", cateId )
            startActivity(intent)
        }
    }

    private val landingClickListener = object : MyTicketsAdapter.LandingClick {
        override fun onclick(url: String) {
            // "academytab" and "chinatantab" select home tabs by tag; anything else is treated as
            // a URI for an ACTION_VIEW intent.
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


    private fun setList(resTicket: ResTicket) {
        // Each sort becomes a section header in response order and is recorded as expanded, so
        // sections are open on first display.
        for (sort in resTicket.sortList) {
            ticketsAdapter?.addSectionHeaderItem(sort)
            ticketsAdapter?.expandedPositionList?.put(sort.sortId, true )

        }
    }

}
