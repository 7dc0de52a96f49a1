/*
 * Start-up screen that decides where the app goes on launch. onCreate records run counts, with a
 * first run choosing the login route. It also asks for deferred app-link data, forwards that
 * referrer as an install-referrer broadcast, and then fetches service info. On success the chosen
 * route goes through hndSleep, which requests runtime permissions and either moves on or waits for
 * onRequestPermissionsResult. A failed fetch offers a retry dialog and only then allows back.
 */
package com.brametro.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.android.volley.Response
import com.brametro.Activities.Application.CApplication
import com.brametro.Constants.Constants
import com.brametro.Manager.CampaignManager
import com.brametro.Manager.GoogleTracker
import com.brametro.Manager.PermissionManager
import com.brametro.Manager.PushManager
import com.brametro.Manager.ReviewManager
import com.brametro.Manager.ServiceManager
import com.brametro.Manager.UserManager
import com.brametro.Network.APIModule
import com.brametro.R
import com.facebook.applinks.AppLinkData

import kotlin.jvm.JvmStatic

class ActivityLauncher : Activity(), Constants {
    /**
     * Back is ignored until the service info request has failed, so start-up cannot be left
     * midway.
     */
    private var canBack: Boolean = false
    /**
     * Set only when a permission request came back with something denied; hndSleep then routes
     * without asking again.
     */
    var didRequestPermission: Boolean = false

    interface IntroPopupListener {
        fun onFinish()
    }

    val context: ActivityLauncher = this

    val HANDLE_HOME = 1
    val HANDLE_LOGIN = 3

    /**
     * Route handed to moveToActivity; switched to HANDLE_LOGIN on a first run.
     */
    var handleNum = HANDLE_HOME

    // Forwards the deferred app link referrer to the install receiver
    var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            CampaignManager.setCampaignData(context, null)
            CampaignManager.setCampaignDataObject(context, null)

            val responseIntent = Intent("com.android.vending.INSTALL_REFERRER")
            responseIntent.component = ComponentName(packageName, "com.brametro.service.InstallReceiver")
            responseIntent.putExtra("referrer", msg.obj.toString())
            sendBroadcast(responseIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        super.onCreate(savedInstanceState)

        // A launcher-icon start while the app's task already holds activities just closes this
        // one, leaving the existing task in front instead of repeating start-up.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (Intent.ACTION_MAIN == intent.action) {
                    finish()
                    return
                }
            }
        }


        // Stays true until onDestroy clears it and notifies introPopupListener.
        CApplication.isIntro = true

        // In review mode the launcher closes at once, before any layout, run counting or network
        // work.
        if ( ReviewManager.isReview  ) {
            finish()
            return
        }

        setContentView(R.layout.activity_launcher)
        PushManager.setOldTask(this, true)

        if (UserManager.isFirstRun(context)) {
            // First run: the current time in milliseconds is stored as a string and the run count
            // starts at 1; later runs increase the count.
            val t = System.currentTimeMillis().toString()
            UserManager.setFirstRunTime(context, t)
            UserManager.setRunCount(context, 1)
            handleNum = HANDLE_LOGIN
        } else {
            UserManager.increaseRunCount(context)
        }

        AppLinkData.fetchDeferredAppLinkData(context, object:AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                if ( appLinkData != null ) {
                    val urlData = appLinkData.targetUri
                    // The referrer query parameter of the target URI is passed on; Uri returns
                    // null when the parameter is absent.
                    val referrer = urlData.getQueryParameter("referrer")
                    setFacebookReferrer(referrer)
                }
            }
        })

        getServiceInfo()
    }

    private fun setFacebookReferrer(msg: String?) {
        mHandler.obtainMessage(0, msg).sendToTarget()
    }

    override fun onDestroy() {
        super.onDestroy()
        CApplication.isIntro = false
        introPopupListener?.onFinish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    private fun moveToActivity(caseNum: Int) {
        if (caseNum == HANDLE_HOME) {
            moveToHomeActivity()
        } else if (caseNum == HANDLE_LOGIN) {
            // Home starts first and sign-in second, so sign-in lands on top with home beneath it;
            // each helper also finishes this activity.
            moveToHomeActivity()
            moveToLoginActivity()
        }
    }

    // Moves on once permissions were requested or granted; otherwise waits for the permission result
    var hndSleep: Handler.Callback = Handler.Callback { msg ->
        if (didRequestPermission) {
            moveToActivity(msg.what)
            return@Callback true
        }

        val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO
        )

        PermissionManager.checkAndRequestPermission(context, permissions)

        // From API 23 on, routing stops here until the user answers the dialog and
        // onRequestPermissionsResult continues. Below that, install-time permissions apply and the
        // route runs at once.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ) {
            if ( !PermissionManager.isGrantedPermission(context, permissions) ) {
                return@Callback true
            }
        }

        moveToActivity(msg.what)
        return@Callback true
    }

    private fun moveToHomeActivity() {
        val moveActivity = Intent(this, ActivityHome::class.java)
        startActivity(moveActivity)

        finish()
    }

    private fun moveToLoginActivity() {
        val moveActivity = Intent(this, ActivitySignin::class.java)
        startActivity(moveActivity)

        finish()
    }

    private fun retryGetServiceInfoGuide() {
        val message = getString(R.string.retry_get_serviceinfo_message)

        val builder = AlertDialog.Builder(context, R.style.Theme_MyDialog)
        builder.setMessage(message)
        // Retry repeats the whole service info request, including routing on success.
        builder.setPositiveButton(R.string.retry) { dialog, which ->
            getServiceInfo()
        }

        try {
            builder.show()
        } catch (e: Exception) {
        }
    }

    private fun getServiceInfo() {
        val apiModule = APIModule()
        apiModule.getServiceInfo(context, Response.Listener<Any> { response ->
            val res = response as String
            // The raw string response is stored, and the tracker and user properties are set from
            // it before routing.
            ServiceManager.setServiceInfo(context, res)

            val googleTracker = GoogleTracker.getInstance(context)
            googleTracker.setUserInfo()

            UserManager.setUserProperties(context)

            val msg = Message()
            msg.what = handleNum
            // Called directly rather than posted to a Handler, so routing runs immediately inside
            // the response callback.
            hndSleep.handleMessage(msg)
        }, Response.ErrorListener {
            canBack = true
            retryGetServiceInfoGuide()
        })
    }

    override fun onBackPressed() {
        if (canBack) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if ( requestCode != PermissionManager.REQUEST_PERMISSION ) {
            return
        }

        // A denial records that the request was made; the launcher moves on either way.
        if ( !PermissionManager.isGrantedPermission(context, permissions) ) {
            didRequestPermission = true
        }

        // handleNum is the same route the success path handed to hndSleep.
        moveToActivity(handleNum)
    }

    companion object {
        /**
         * Held statically, so it outlives any launcher instance; onDestroy calls it and it stays
         * set until replaced.
         */
        var introPopupListener: IntroPopupListener? = null

        @JvmStatic
        fun setIntroPopupListenerForApplication(callback: IntroPopupListener?) {
            introPopupListener = callback
        }
    }
}
