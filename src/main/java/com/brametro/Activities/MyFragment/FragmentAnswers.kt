/*
 * Shows a question list in a RecyclerView, loaded page by page through APIModule.getAnswerList.
 * onActivityCreated builds the adapter and then requests page 0. Each response is appended by
 * setQaList, which adds a footer item while the server's total count is larger than the adapter's
 * item count. Tapping that footer removes it and requests more, while tapping any other row marks
 * it selected. Without history from ServiceManager, no request is made and an empty-state message
 * is shown; pending requests are cancelled on pause.
 */
package com.brametro.Activities.MyFragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.brametro.Adapters.AnswerRecyclerViewAdapter
import com.brametro.Adapters.BaseGroupedRecyclerViewAdapter
import com.brametro.Manager.ServiceManager
import com.brametro.Network.APIModule
import com.brametro.Network.ErrorManager
import com.brametro.R
import com.brametro.Response.ResQNAInfos
import com.brametro.Utils.CTAlert

class FragmentAnswers : MyFragment() {

    private var rootView: View? = null
    private var answersAdapter: AnswerRecyclerViewAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    private var apiModule = APIModule()

    private var itemClickListener: AnswerRecyclerViewAdapter.ItemClick = object :
        AnswerRecyclerViewAdapter.ItemClick {
        override fun onclick(v: View?, position: Int) {
            // The footer's adapter position is passed as the page argument. For example, a footer
            // at position 10 is removed and page 10 is requested.
            val viewType = answersAdapter?.getItemViewType(position)!!
            // View type 5 is the footer item that loads more entries
            if (viewType == BaseGroupedRecyclerViewAdapter.TYPE_FOOTER) {
                answersAdapter?.mData?.removeAt(position)
                getAnswers(position)
            } else {
                if (answersAdapter != null)
                    // Any other row is passed to setSelectItem; getAnswers passes -1 to the same
                    // method to clear the selection.
                    answersAdapter!!.setSelectItem(position)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_answers, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // init must run first, because getAnswers and setQaList reach the adapter through safe
        // calls; with no adapter, their clears and additions would silently do nothing.
        init()
        getAnswers(0)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        apiModule.cancelTask()
    }

    private fun init() {
        // Only an INVISIBLE progress bar is made visible here; getAnswers shows it anyway whenever
        // a request is made.
        if (view!!.findViewById<ProgressBar>(R.id.prog_qa_list_load).visibility == View.INVISIBLE)
            view!!.findViewById<ProgressBar>(R.id.prog_qa_list_load).visibility = View.VISIBLE
        answersAdapter = AnswerRecyclerViewAdapter(context)
        answersAdapter?.setItemClick(itemClickListener)
        view!!.findViewById<RecyclerView>(R.id.rvAnswers).adapter = answersAdapter
        view!!.findViewById<RecyclerView>(R.id.rvAnswers).layoutManager = LinearLayoutManager(context)
    }

    private fun getAnswers(page: Int) {
        // Without history no request is sent, and the list is replaced by the empty view with a
        // fixed guide text.
        if (ServiceManager.hasHistory(context)) {
            view!!.findViewById<ProgressBar>(R.id.prog_qa_list_load).visibility = View.VISIBLE
            try {

                // Page 0 is a fresh load, so the old rows and the selection are dropped; later
                // pages keep the existing rows and append to them.
                if (page == 0) {
                    answersAdapter?.clearData()
                    answersAdapter?.setSelectItem(-1)
                }

                // Refreshing here shows the cleared list or the removed footer before the response
                // arrives.
                answersAdapter?.notifyDataSetChanged()

                apiModule.getAnswerList(
                    context,
                    0,
                    page,
                    object : Response.Listener<Any> {
                        override fun onResponse(response: Any?) {
                            // The listener is typed Any, so the result is cast to ResQNAInfos
                            // before setQaList appends it.
                            val resQNAInfos = response as ResQNAInfos
                            setQaList(resQNAInfos)
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            // On error, the spinner is hidden and the message from ErrorManager is
                            // shown as a toast; the rows already in the adapter are left as they
                            // were.
                            view!!.findViewById<ProgressBar>(R.id.prog_qa_list_load).visibility = View.GONE
                            val errorMsg = ErrorManager.getErrorMessage(context, error)
                            CTAlert.showToast(context, errorMsg)
                        }
                    })
            } catch (e: Exception) {
            }
        } else {
            view!!.findViewById<ProgressBar>(R.id.prog_qa_list_load).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.rvAnswers).visibility = View.INVISIBLE
            view!!.findViewById<RelativeLayout>(R.id.view_empty).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_guide).text = "학습권이 없습니다."
        }
    }

    private fun setQaList(resQNAInfos: ResQNAInfos?) {
        // Rows are appended and never replaced here; a page-0 load relies on getAnswers having
        // cleared the adapter first.
        if (resQNAInfos?.qaInfos != null && resQNAInfos.qaInfos.size > 0) {
            view!!.findViewById<RecyclerView>(R.id.rvAnswers).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.view_empty).visibility = View.INVISIBLE
            for (qaInfo in resQNAInfos.qaInfos) {
                answersAdapter?.addItem(qaInfo)
            }

            val totalCount = resQNAInfos.totalCnt
            val currentCount: Int = answersAdapter?.itemCount!!
            // A footer is added only while more rows remain. With totalCnt 25 and 10 items in the
            // adapter a footer is added, and with 25 of 25 none is.
            if (totalCount > currentCount) {
                answersAdapter?.addFooterItem()
            }
        } else {
            // A null or empty page shows the empty view with a fixed guide text.
            view!!.findViewById<RecyclerView>(R.id.rvAnswers).visibility = View.INVISIBLE
            view!!.findViewById<RelativeLayout>(R.id.view_empty).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_guide).text = "등록된 질문이 없습니다."
        }
        // The spinner is hidden on both branches once the page has been handled.
        view!!.findViewById<ProgressBar>(R.id.prog_qa_list_load).visibility = View.GONE
    }
}
