/*
 * Shows a course introduction page in a WebView. On each resume it asks the API for the course's
 * page URL and appends the device agent and app version. It then either posts the user token (when
 * signed in) or loads the page plainly. Custom URL schemes in the page become intents for sign-in,
 * store/payment screens and the system browser. Results from those screens reload the page,
 * refresh account info, or close this screen with a payment result for the caller. Pausing blanks
 * the page and cancels pending API work, so the next resume fetches everything afresh.
 */
package com.brametro.Activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.view.MenuItem
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.android.volley.Response
import com.brametro.Activities.Application.CApplication
import com.brametro.Manager.ServiceManager
import com.brametro.Network.APIModule
import com.brametro.R
import com.brametro.Response.ResCourseIntroduce
import com.brametro.Utils.CTAlert
import com.brametro.Utils.CURLDecoder
import com.brametro.Utils.CommonUtil

class ActivityCourseIntroduce : CActionBarActivity() {

    /**
     * Cached user token, re-read from ServiceManager whenever the page is posted, a payment
     * returns, or service info is reloaded.
     */
    private var token: String? = null
    private var context: Context = this
    /**
     * Request codes that onActivityResult uses to tell which launched screen is returning.
     */
    private val REQUEST_SIGNIN = 35
    private val REQUSET_PAYMENT = 36
    private val REQUEST_SCHEME = 37
    private val apiModule: APIModule

    init {
        apiModule = APIModule()
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_introduce)
        setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "")
        setWebView()
    }

    public override fun onResume() {
        super.onResume()
        // The course is fetched on every resume rather than once in onCreate, because onPause
        // blanks the page; coming back from any other screen therefore reloads it.
        val courseId = intent.getStringExtra("INTENT_COURSE_ID")
        if ( courseId != null ) {
            getCourseIntroduceInfo(courseId)
        }
    }

    public override fun onPause() {
        super.onPause()
        val wv = findViewById(R.id.web_page) as WebView
        // Blanking the page halts its scripts and media while hidden, and cancelTask is asked to
        // drop pending API work before the screen goes away.
        wv.loadUrl("about:blank")
        apiModule.cancelTask()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setWebView() {
        val wv = findViewById(R.id.web_page) as WebView
        val wSet = wv.getSettings()
        wSet.setJavaScriptEnabled(true)
        wv.setWebViewClient(MyWebViewClient())
        wSet.setUseWideViewPort(true)
        wSet.setLoadWithOverviewMode(true)
        wSet.setDomStorageEnabled(true)
        wSet.setSupportMultipleWindows(true)
        wv.setWebChromeClient(MyWebChromeClient())
    }

    private fun getCourseIntroduceInfo(courseId: String ) {
        apiModule.getCourseIntroduce(context, courseId, Response.Listener<Any> { response ->
            val courseIntroduce = response as ResCourseIntroduce?
            if (courseIntroduce != null && courseIntroduce.url != null) {
                loadUrl(courseIntroduce.url)
            }
        }, Response.ErrorListener {
        })
    }

    private fun loadUrl(url: String) {
        val agent = "agent=" + CommonUtil.getDeviceAgent(context)
        val appVersion = "appVersion=" + CommonUtil.getAppVersionName(context)
        val finalUrl = url + "&" + agent + "&" + appVersion
        val memberInfo = ServiceManager.getMemberInfo(context)

        // Signed-in users get the token posted along with the page request
        if ( memberInfo != null ) {
            token = ServiceManager.getUserToken(context)
            // The token is URL-encoded as UTF-8 and sent as a form body by POST, so it travels in
            // the request body rather than in the URL.
            val postData = "token=" + CURLDecoder.encode(token, CURLDecoder.CHARSET_UTF8)
            findViewById<WebView>(R.id.web_page).postUrl(finalUrl, postData.toByteArray())
        } else {
            findViewById<WebView>(R.id.web_page).loadUrl(finalUrl)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After a successful sign-in the course is fetched again; loadUrl now finds member info
        // and posts the new token.
        if (requestCode == REQUEST_SIGNIN && resultCode == Activity.RESULT_OK) {
            val courseId = intent.getStringExtra("INTENT_COURSE_ID")
            if ( courseId != null ) {
                getCourseIntroduceInfo(courseId)
            }
        } else if ( requestCode == REQUSET_PAYMENT && resultCode == Activity.RESULT_OK ) {
            // After a successful payment the token is re-read and service info reloaded so
            // userInfoListener can check the account. This screen then returns RESULT_OK with
            // "payend"="success", added to the returned data or to a fresh Intent if none came
            // back.
            token = ServiceManager.getUserToken(context)
            var serviceListener = CApplication()
            serviceListener.setEventListener(userInfoListener)
            serviceListener.getServiceInfo(context)

            setResult(Activity.RESULT_OK, (data ?: Intent()).putExtra("payend", "success"))
            onBackPressed()

        } else if ( requestCode == REQUEST_SCHEME && resultCode == Activity.RESULT_OK ) {
            onBackPressed()
        }

    }

    /**
     * Runs once the service info reload finishes. An unusable token removes the stored account and
     * shows the server's message; a usable one refreshes the cached token and the banners. Without
     * member info nothing happens.
     */
    private var userInfoListener:CApplication.ServiceInfoListner = object: CApplication.ServiceInfoListner {
        override fun postExecute() {
            val memberInfo = ServiceManager.getMemberInfo(context)

            if ( memberInfo != null ) {
                if ( !memberInfo.usableToken ) {
                    ServiceManager.removeAccountInfo(context)
                    val msg = memberInfo.msgToken

                    CTAlert.unuseableTokenGuide(context, msg)
                } else {
                    token = ServiceManager.getUserToken(context)
                    CApplication.bannerUpdate(context)
                }
            }
        }

        override fun error() {

        }
    }

    /**
     * Routes page navigations: each of the three custom schemes becomes an intent and returns true
     * so the WebView does not load it, while any other URL falls through to default handling.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("brametro://")) {
                val uri = Uri.parse(url)
                val moveIntent = Intent()
                moveIntent.action = Intent.ACTION_VIEW
                moveIntent.data = uri
                // Started for a result so that an OK from the target screen also closes this page.
                startActivityForResult(moveIntent, REQUEST_SCHEME)
                return true
            } else if (url.startsWith("chinatanproduct://")) {
                // A logincheck link sends signed-out users to sign-in first with signupType
                // "PAYMENT". Signed-in users, and store links without that flag, go straight to
                // the store detail.
                if ( url.contains("app_action=logincheck") ) {
                    val loginFlag = (ServiceManager.getMemberInfo(context) == null)
                    if (loginFlag) {
                        val intent = Intent(context, ActivitySignin::class.java)
                        intent.putExtra("signupType", "PAYMENT")
                        startActivityForResult(intent, REQUEST_SIGNIN)
                    } else {
                        showStoreDetail(url)
                    }
                } else {
                    showStoreDetail(url)
                }
                // The URL is not loaded by the WebView here, so the progress bar is hidden
                // directly rather than waiting for onPageFinished.
                findViewById<ProgressBar>(R.id.web_progress).setVisibility(View.INVISIBLE)
                return true
            } else if (url.startsWith("sysbrowser://")) {
                val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                browse.addCategory(Intent.CATEGORY_BROWSABLE)
                browse.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
                try {
                    startActivity(browse)
                } catch (e: ActivityNotFoundException) {
                }

                findViewById<ProgressBar>(R.id.web_progress).setVisibility(View.INVISIBLE)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        private fun showStoreDetail(url: String) {
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            browse.addCategory(Intent.CATEGORY_BROWSABLE)
            browse.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
            try {
                // Started for REQUSET_PAYMENT so that an OK result takes the payment-complete path
                // in onActivityResult.
                startActivityForResult(browse, REQUSET_PAYMENT)
            } catch (e: ActivityNotFoundException) {
            }

        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.web_progress).setVisibility(View.VISIBLE)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            findViewById<ProgressBar>(R.id.web_progress).setVisibility(View.INVISIBLE)
        }

        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            // Always resends, so reloading a page reached by the token POST repeats the POST
            // instead of being refused.
            resend.sendToTarget()
        }

    }

    private inner class MyWebChromeClient : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return super.onJsAlert(view, url, message, result)
        }
    }

}
