/*
 * Runs the settings screen: it shows who is signed in, the app version with an update button, and
 * two push-alarm switches, and it sends taps to sign-in, logout, the store and other screens.
 * onResume reloads the sign-in rows, both switch values and the version each time the screen comes
 * back. A tap on the main alarm switch goes through setGCMToServer, which disables the switch and
 * calls registerGCM or unRegisterGCM. On success their callbacks store the value and enable the
 * switch again; on failure they offer a retry dialog. gcmValue and eventValue mirror the stored
 * flags and decide what the next tap requests.
 */
package com.brametro.Activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.android.volley.Response
import com.brametro.Activities.Application.CApplication
import com.brametro.Constants.BrametroURLs
import com.brametro.GCMService.GCM
import com.brametro.Manager.ServiceManager
import com.brametro.Manager.SignManager
import com.brametro.Network.APIModule
import com.brametro.R
import com.brametro.Utils.CommonUtil
import kotlinx.android.synthetic.main.activity_setting.*

class ActivitySetting : CActionBarActivity(), BrametroURLs, View.OnClickListener {

    // The activity itself, used as context for dialogs, intents and the GCM and ServiceManager
    // calls.
    internal val mContext: Context = this

    // One module carries every push-token request; onDestroy cancels its pending task.
    val apiModule: APIModule = APIModule()

    // Last known main alarm flag. A tap requests its inverse, and false disables the event switch.
    private var gcmValue: Boolean = true
    // Last known event alarm flag, flipped locally on each event switch tap.
    private var eventValue: Boolean = true

    // onActivityResult tells the two requests apart: login only passes RESULT_OK on, while logout
    // also closes this screen.
    private val REQUEST_LOGIN = 77
    private val REQUEST_LOGOUT = 78
    // Runs after logout has fetched the service info again, or failed to. When the push alarm is on
    // it first re-registers the token; either way, also when that fails, it then sets RESULT_OK and
    // opens sign-in in LOGOUT mode. That result then closes this screen.
    var serviceInfoListener: CApplication.ServiceInfoListner = object : CApplication.ServiceInfoListner {
        override fun postExecute() {

            val token = GCM.getPushTokenInfo(mContext)

            // Shared final step. It is the success listener of the token request and is also
            // called directly with null.
            val loggedOut = Response.Listener<Any> {
                CApplication.bannerUpdate(mContext)
                setResult(RESULT_OK)
                val intent = Intent(mContext, ActivitySignin::class.java)
                intent.putExtra("signupType", "LOGOUT")
                startActivityForResult(intent, REQUEST_LOGOUT)
            }
            if (GCM.getAlarmInfo(mContext)) {
                // The error path calls the same listener, so logout goes on even when the token
                // request fails.
                apiModule.registPushToken(mContext, token, loggedOut, Response.ErrorListener { loggedOut.onResponse(null) })
            } else {
                loggedOut.onResponse(null)
            }
        }

        // A failed service info fetch takes the same path as a successful one.
        override fun error() {
            postExecute()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // The action bar is hidden; btn_back takes its place.
        supportActionBar?.hide()
        init()
    }

    fun init() {
        // Every registered view sends its tap to onClick, which switches on the view id.
        rlLogin.setOnClickListener(this)
        rlLogout.setOnClickListener(this)
        rl_attendance.setOnClickListener(this)
        rl_mywords.setOnClickListener(this)
        rl_add_ticket.setOnClickListener(this)
        btn_setting_update.setOnClickListener(this)
        switch_setting_alarm.setOnClickListener(this)
        switch_setting_event_alarm.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from sign-in or logout refreshes the login and
        // logout rows.
        setUserSignState(mContext)
        initGCMSwitchValue()
        setVersionname(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        apiModule.cancelTask()
    }

    // Any menu item closes the screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setUserSignState(context: Context) {

        val user = ServiceManager.getMemberInfo(mContext)

        // A null member means no one is signed in, so only the login row shows.
        if (user == null) {
            rlLogin.visibility = View.VISIBLE
            rlLogout.visibility = View.GONE
        } else {
            rlLogin.visibility = View.GONE
            rlLogout.visibility = View.VISIBLE
            tv_setting_user_name.text = user.name
        }
    }

    // Reads the internal memory size and shows it in human-readable form.
    fun setMemoryInfo() {
        val memorySize = CommonUtil.getInternalMemorySize()
        tv_memory_info.setText(CommonUtil.formatSize(memorySize))
    }

    private fun setVersionname(context: Context) {

        val versionName = CommonUtil.getAppVersionName(context)

        tv_setting_version.text = versionName

        // The update button shows only when ServiceManager does not report the latest version.
        if (ServiceManager.isLatestAppVersion(context)) {
            btn_setting_update.visibility = View.GONE
        } else {
            btn_setting_update.visibility = View.VISIBLE
        }
    }

    private fun initGCMSwitchValue() {

        gcmValue = GCM.getAlarmInfo(mContext)
        switch_setting_alarm.isChecked = gcmValue
        eventValue = GCM.getEventAlarmInfo(mContext)
        switch_setting_event_alarm.isChecked = eventValue
        // This runs after gcmValue is loaded, because the event switch's enabled state depends on
        // it.
        eventSwitchToggleEnable()
    }

    // The event alarm can change only while the main alarm is on.
    private fun eventSwitchToggleEnable() {
        if (!gcmValue) {
            switch_setting_event_alarm.isEnabled = false
        } else {
            switch_setting_event_alarm.isEnabled = true
        }
    }

    // value is the requested state. The switch is put back to the old state and disabled until the
    // server answers. For example, with value=true the switch stays unchecked until registerGCM's
    // success calls updateGCMSwitch(true).
    internal fun setGCMToServer(value: Boolean) {
        switch_setting_alarm.isChecked = !value
        switch_setting_alarm.isEnabled = false

        val token: String = GCM.getPushTokenInfo(this)

        // No request is sent without a stored push token.
        if ("" == token) {
            return
        }

        if (value) {
            registerGCM(token, value)
        } else {
            unRegisterGCM(token, value)
        }
    }

    private fun registerGCM(token: String, value: Boolean) {
        apiModule.registPushToken(mContext, token, Response.Listener<Any> {

            updateGCMSwitch(value)
            // Turning the main alarm on also turns the event alarm on.
            updateEventSwitch(true)
            progress_switch.visibility = View.INVISIBLE
        }, Response.ErrorListener {

            // Retry calls setGCMToServer with the same value, which repeats the whole request.
            popControlPushFail(getString(R.string.setting_alarm_guide_fail),
                    value, DialogInterface.OnClickListener { _, _ -> setGCMToServer(value) })

            progress_switch.visibility = View.INVISIBLE
        })
    }

    private fun unRegisterGCM(token: String, value: Boolean) {
        // On success only the main flag is stored; the event flag keeps its saved value.
        apiModule.unregistPushToken(applicationContext, token, Response.Listener<Any> {

            updateGCMSwitch(value)
            progress_switch.visibility = View.INVISIBLE
        }, Response.ErrorListener {

            popControlPushFail(getString(R.string.setting_alarm_guide_fail),
                    value, DialogInterface.OnClickListener { arg0, arg1 -> setGCMToServer(value) })

            progress_switch.visibility = View.INVISIBLE
        })
    }

    // Stores and shows the flag, then enables the switch again and restores its click listener,
    // which onClick removed while the request ran.
    private fun updateGCMSwitch(value: Boolean) {

        GCM.setAlarmInfo(mContext, value)

        switch_setting_alarm.isChecked = value
        switch_setting_alarm.isEnabled = true
        switch_setting_alarm.setOnClickListener(this)

        gcmValue = value

        eventSwitchToggleEnable()
    }

    // The event flag is stored only in local GCM settings; no server call is made.
    private fun updateEventSwitch(value: Boolean) {
        GCM.setEventAlarmInfo(mContext, value)

        switch_setting_event_alarm.isChecked = value
        switch_setting_event_alarm.isEnabled = true
        switch_setting_event_alarm.setOnClickListener(this)

        eventValue = value
    }

    // Retry runs the given listener; cancel only closes the dialog.
    internal fun popControlPushFail(msg: String, value: Boolean, onClickListener: DialogInterface.OnClickListener) {
        val alert = AlertDialog.Builder(mContext)
        alert.setPositiveButton(getString(R.string.retry), onClickListener)
        alert.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, arg1 ->

            dialog.dismiss()

        })
        alert.setMessage(msg)

        alert.show()
    }

    private fun logoutConfirmPopup() {
        val alert = AlertDialog.Builder(mContext)

        alert.setNegativeButton(resources.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, arg1 ->

            dialog.dismiss()
        })
        alert.setPositiveButton(resources.getString(R.string.logout), DialogInterface.OnClickListener { dialog, arg1 ->

            dialog.dismiss()
            logout()
        })
        // The dialog cannot be cancelled, so the user must pick a button.
        alert.setCancelable(false)
        alert.setMessage(getString(R.string.logoutComfirm))
        alert.show()
    }

    private fun logout() {

        val userInfo = ServiceManager.getMemberInfo(mContext)
        // Nothing happens when no one is signed in.
        if (userInfo != null) {

            // The account info is cleared first; serviceInfoListener then finishes the logout.
            ServiceManager.removeAccountInfo(mContext)
            SignManager.getServiceInfo(mContext, serviceInfoListener)
        }
    }

    private fun moveToGoogleStore() {
        val appPackageName = mContext.packageName
        // The market scheme opens the store app's page for this package.
        val ratingURL = "market://details?id=" + appPackageName

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(ratingURL)
        // If no app handles the intent, the exception is ignored and nothing opens.
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.rlLogin -> {
                val intent = Intent(mContext, ActivitySignin::class.java)
                intent.putExtra("signupType", "SIGNIN")
                startActivityForResult(intent, REQUEST_LOGIN)
            }

            R.id.rlLogout -> logoutConfirmPopup()

            R.id.btn_setting_update -> moveToGoogleStore()
            R.id.rl_googleplay -> moveToGoogleStore()

            // Attendance needs a member; without one, sign-in opens in SIGNIN mode instead.
            R.id.rl_attendance -> {
                if (ServiceManager.getMemberInfo(mContext) == null) {
                    val intent = Intent(mContext, ActivitySignin::class.java)
                    intent.putExtra("signupType", "SIGNIN")
                    startActivityForResult(intent, REQUEST_LOGIN)

                } else {
                    startActivity(Intent(mContext, ActivityAttendanceState::class.java))
                }

            }

            // My words uses the same sign-in check as attendance.
            R.id.rl_mywords -> {
                if (ServiceManager.getMemberInfo(mContext) == null) {
                    val intent = Intent(mContext, ActivitySignin::class.java)
                    intent.putExtra("signupType", "SIGNIN")
                    startActivityForResult(intent, REQUEST_LOGIN)

                } else {
                    startActivity(Intent(mContext, ActivityDailyWordFavo::class.java))
                }

            }

            R.id.rl_add_ticket -> {
                startActivity(Intent(mContext, ActivityFreepass::class.java))

            }

            R.id.switch_setting_alarm -> {
                progress_switch.visibility = View.VISIBLE
                // The listener is removed to block repeat taps until updateGCMSwitch restores it.
                switch_setting_alarm.setOnClickListener(null)
                setGCMToServer(!gcmValue)
            }

            R.id.switch_setting_event_alarm -> {
                progress_event_switch.visibility = View.VISIBLE
                switch_setting_event_alarm.setOnClickListener(null)
                // The event toggle is local and immediate, so the progress indicator is shown and
                // hidden within the same call.
                updateEventSwitch(!eventValue)
                progress_event_switch.visibility = View.INVISIBLE
            }

        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. After login, RESULT_OK is passed on to this screen's
        // caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                setResult(RESULT_OK)
            } else if (requestCode == REQUEST_LOGOUT) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
