/*
 * Shows a user's monthly attendance records for one of three course categories, fetched from the
 * server and listed in a RecyclerView. onCreate runs init, which wires the tab, month and back
 * listeners and picks the starting category from the last saved ID or a "cateId" extra, then
 * requests data with the "yearmonth" query parameter of the launching URI. Each tab tap or month
 * pick calls getAttendanceData again with the shared selectedDate and selectedCate fields. A
 * successful response fills the summary boxes, stores the first and last year-month bounds that
 * build the month popup, and enables the month spinner. onPause saves the current category and
 * cancels the pending request.
 */
package com.brametro.Activities

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.brametro.Adapters.AttendanceListAdapter
import com.brametro.Manager.CourseCateManager
import com.brametro.Manager.ViewOptionItemsManager
import com.brametro.Network.APIModule
import com.brametro.Network.ErrorManager
import com.brametro.R
import com.brametro.Response.ResAttendance
import com.brametro.Utils.CTAlert

import kotlinx.android.synthetic.main.activity_attendance_state.*

class ActivityAttendanceState : CActionBarActivity() {
    // Assigned in onCreate before init runs; init, the listeners and the network callbacks all
    // read it.
    private lateinit var mContext : Context
    private var viewOptionItemsManager : ViewOptionItemsManager? = null
    private var attendanceListAdapter : AttendanceListAdapter? = null

    // Kept as a field so onPause can cancel the request it started.
    private val apiModule = APIModule()

    // 선택된 month, category
    private var selectedDate : String? = null
    // Holds "1", "2" or "3" after a tab tap, or whatever CourseCateManager returned; written back
    // to CourseCateManager in onPause.
    private  var selectedCate : String? = null

    // The four bound fields are null until a response carries firstDate and lastDate of at least
    // six characters. They keep their previous values when a later response lacks them.
    private var firstYear : String? = null
    private var firstMonth : String? = null
    private var lastYear : String?  = null
    private var lastMonth : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_state)

        mContext = this

        // Must run before getAttendanceData, because it creates the adapter and sets selectedCate,
        // which the request below uses.
        init()

        // URL scheme 확인
        val intent = intent
        val data : Uri? = intent.data
        val yearMonth = data?.getQueryParameter("yearmonth")
        // yearMonth is null when there is no URI or no parameter, and setDateToSpinner then shows
        // the latest month. selectedDate is not set from the URI, so a later tab tap requests
        // without a month unless one was picked from the popup.
        getAttendanceData(yearMonth, selectedCate)
    }

    override fun onPause() {
        super.onPause()
        CourseCateManager.setLatestSelectedID(mContext, selectedCate)
        // Cancelling here means a request in flight at pause is dropped, and nothing in this class
        // re-requests on return.
        apiModule.cancelTask()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            finish()
        }

        // The home item finishes the activity and still passes the item on to super.
        return super.onOptionsItemSelected(item);
    }

    /***
     * init
     */
    private fun init() {
        // action bar hide
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }

        // tab name set
        var tvTabTan = findViewById<TextView>(R.id.tv_tanacademy)
        tvTabTan.text = "탄탄 아카데미"
        var tvTabConver = findViewById<TextView>(R.id.tv_conversation)
        tvTabConver.text = "차이나탄 회화"
        var tvTabExam = findViewById<TextView>(R.id.tv_examination)
        tvTabExam.text = "스마트 HSK"

        // recyclerview에 adapter bind
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        attendanceListAdapter = AttendanceListAdapter(mContext)

        recyclerView.adapter = attendanceListAdapter

        // spinner listener set
        var llSpinner = findViewById<LinearLayout>(R.id.ll_spinner_month)
        llSpinner.setOnClickListener(monthSelectListener)

        // category에 따른 tab click listener set
        findViewById<TextView>(R.id.tv_tanacademy).setOnClickListener(tabClickListener)
        findViewById<TextView>(R.id.tv_conversation).setOnClickListener(tabClickListener)
        findViewById<TextView>(R.id.tv_examination).setOnClickListener(tabClickListener)

        // tool bar back button cilck listener set
        var btn_back = findViewById<ImageButton>(R.id.btn_back)
        btn_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        // ViewOptionItemsManager setting
        var llSpinnerMonth = findViewById<LinearLayout>(R.id.ll_spinner_month)
        // The month spinner stays disabled until a successful response has filled in the first and
        // last year/month fields.
        llSpinnerMonth.setEnabled(false)

        // Created before any response arrives, so the month popup has a manager to show.
        viewOptionItemsManager = ViewOptionItemsManager()

        viewOptionItemsManager?.setViewOptionSaveListener(viewOptionSaveListener)

        // 마지막에 선택했던 category값을 가져와서, default tab set
        selectedCate = CourseCateManager.getLatestSelectedID(mContext)
        // intent로 category가 설정되어 있을 경우 해당 category로 set
        val cateId : Int = intent.getIntExtra("cateId", -1)
        // -1 is the "no extra" value; a supplied cateId overrides the saved category, e.g. 2
        // becomes "2".
        if(cateId != -1){
            selectedCate = cateId.toString()
        }
        // 해당 category에 대한 tab set
        setTab(selectedCate)
    }

    /***
     * tab set
     * categoryId : 현재 선택된 tab (1 : 차이나탄 회화, 2 : 스마트 HSK, 3 : 탄탄 아카데미)
     */
    private fun setTab(categoryId : String?) {
        // All three tabs are reset to grey with no background first, so that at most one is
        // highlighted. A null or unknown ID leaves every tab unselected.
        tv_tanacademy.setTextColor(Color.parseColor("#959595"))
        tv_examination.setTextColor(Color.parseColor("#959595"))
        tv_conversation.setTextColor(Color.parseColor("#959595"))
        tv_tanacademy.background = null
        tv_examination.background = null
        tv_conversation.background = null
        if(categoryId == null) return

        when (categoryId) {
            "3" -> { // 탄탄 아카데미
                tv_tanacademy.setTextColor(Color.parseColor("#ffffff"))
                tv_tanacademy.setBackgroundResource(R.drawable.tab_item_blue_round)
            }
            "1" -> { // 차이나탄 회화
                tv_conversation.setTextColor(Color.parseColor("#ffffff"))
                tv_conversation.setBackgroundResource(R.drawable.tab_item_blue_round)
            }
            "2" -> { // 스마트 HSK
                tv_examination.setTextColor(Color.parseColor("#ffffff"))
                tv_examination.setBackgroundResource(R.drawable.tab_item_blue_round)
            }
        }
    }

    /***
     * API로 데이터 가져오기
     * yearmonth : 요청하는 데이터의 연월
     * serviceCate : 서비스구분
     */
    fun getAttendanceData(yearMonth: String?, serviceCate: String?){
        // Rows from the previous month or category are removed before the request, so a failed
        // request leaves the list empty.
        attendanceListAdapter?.clearData()

        prog_attendance.visibility = View.VISIBLE
        apiModule.getAttendanceList(mContext, yearMonth, serviceCate,
                object : Response.Listener<Any> {
                    override fun onResponse(response: Any?) {
                        prog_attendance.visibility = View.GONE
                        val resAttendance = response as ResAttendance

                        val summary = resAttendance.summary
                        // summary 파싱
                        if(summary != null && summary!!.size > 0){
                            // The summary box is shown only for a non-empty summary and hidden
                            // otherwise.
                            ll_attendance_info.visibility = View.VISIBLE
                            setAttendanceInfo(summary)
                        } else{
                            ll_attendance_info.visibility = View.GONE
                        }
                        // 날짜 설정
                        setDateToSpinner(yearMonth, resAttendance.firstDate, resAttendance.lastDate)

                        // 요청해온 날짜 설정
                        attendanceListAdapter?.setRequestDate(resAttendance.requestDate)

                        // Rows are appended one at a time into the adapter that was emptied at the
                        // start of this call.
                        val data = resAttendance.attends
                        for(attendance in data){
                            attendanceListAdapter?.addItem(attendance)
                        }

                        // spinner 활성화
                        var llSpinnerMonth = findViewById<LinearLayout>(R.id.ll_spinner_month)
                        // This depends on firstYear alone. Once an earlier response has set the
                        // bounds, the spinner stays enabled even if this response had no valid
                        // dates.
                        llSpinnerMonth.setEnabled(firstYear != null)
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        prog_attendance.visibility = View.GONE
                        // 오류내용에 따른 메시지 표시
                        val errorMessage = ErrorManager.getErrorMessage(mContext, error)
                        CTAlert.showToast(mContext, errorMessage)
                    }
                })
    }

    /***
     * recyclerview 상단 출석 개요 설정
     */
    private fun setAttendanceInfo(summary : ArrayList<ResAttendance.AttendanceInfo>){
        // tanacademy & examination & conversation
        // 이 경우, 항목을 3개 가지고 있다.
        val length = summary.size
        // Only indexes 0 to 2 map to boxes, so extra entries are ignored. With fewer than three
        // entries, the remaining boxes keep whatever text they held before.
        for(i in 0 until length){
            when(i){
                0 -> {
                    tvFirstTitle.text = summary.get(0).title
                    tvFirstValue.text = summary.get(0).value
                }
                1 -> {
                    tvSecondTitle.text = summary.get(1).title
                    tvSecondValue.text = summary.get(1).value
                }
                2 -> {
                    tvThirdTitle.text = summary.get(2).title
                    tvThirdValue.text = summary.get(2).value
                }
            }
        }
    }

    /***
     *  spinner에 날짜 set
     */
    private fun setDateToSpinner(yearMonth : String?, firstDate : String?, lastDate : String?){
        // Both dates must start with yyyyMM; otherwise the bounds and tv_month are left as they
        // were.
        if(firstDate == null || firstDate.length < 6 || lastDate == null || lastDate.length < 6)
            return

        firstYear = firstDate.substring(0, 4)
        firstMonth = firstDate.substring(4, 6)
        lastYear = lastDate.substring(0, 4)
        lastMonth = lastDate.substring(4, 6)

        // 선택된 date가 있을 경우 : yearMonth가 있으므로 설정필요없음.
        // 선택되지 않았을 경우 : 데이터에 있는 최근 날짜를 설정.
        if(yearMonth == null){
            // When a month was picked, onSave has already written tv_month. A URI-supplied
            // yearMonth is never written to tv_month in this class.
            tv_month.text = lastYear + "." + lastMonth
        }
    }

    /***
     * clickListener, callback
     */
    // 월 스피너 클릭
    var monthSelectListener : View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val listMonth = ArrayList<Any>()
            // Joining the year and month strings gives an int yyyyMM. This relies on the spinner
            // staying disabled until all four bounds are set, because a null field would turn into
            // the text "null".
            val firstDate = (firstYear.toString().plus(firstMonth.toString())).toInt()
            var lastDate = (lastYear.toString().plus(lastMonth.toString())).toInt()

            // Plain decrement walks through non-months. From yyyy02 it goes yyyy01, then yyyy00,
            // which is skipped, then (yyyy-1)99 down to (yyyy-1)13, all skipped, and then
            // (yyyy-1)12. The list therefore holds only real months, newest first, as "yyyy.MM".
            while (lastDate >= firstDate){
                val year = lastDate.toString().substring(0, 4)
                val month = lastDate.toString().substring(4, 6).toInt()
                if(month < 13 && month > 0)
                    listMonth.add(year + "." + lastDate.toString().substring(4, 6))
                lastDate--
            }
            // The popup title is the Korean word for month, and the items are the "yyyy.MM"
            // strings built above.
            viewOptionItemsManager?.showViewOptionItemsPopup(mContext, "월", listMonth)
        }
    }

    // 전달 클릭했을때, 아이템 클릭 콜백
    var viewOptionSaveListener : ViewOptionItemsManager.ViewOptionSaveListener = object : ViewOptionItemsManager.ViewOptionSaveListener {
        override fun onSave(position: Int) {
            // The position indexes the manager's items, cast to the "yyyy.MM" strings from
            // monthSelectListener. Removing the dot gives the yyyyMM form the request expects, and
            // selectedDate keeps it for later tab changes.
            val text =  viewOptionItemsManager!!.items[position] as String
            tv_month.text = text
            selectedDate = text.replace(".", "")
            getAttendanceData(selectedDate, selectedCate)
        }
    }

    // tab 클릭 시 클릭콜백
    var tabClickListener : View.OnClickListener = object : View.OnClickListener{
        override fun onClick(view: View?){
            // An unrecognised view ID falls back to category "3".
            selectedCate = when(view?.id){
                R.id.tv_tanacademy -> "3" // 탄탄아카데미
                R.id.tv_conversation -> "1" // 회화
                R.id.tv_examination -> "2" // 스마트 HSK
                else -> "3"
            }
            setTab(selectedCate)
            // Keeps the currently selected month, or none if no month has been picked yet, and
            // reloads with the new category.
            getAttendanceData(selectedDate, selectedCate)
        }
    }
}
