/*
 * Lets a member edit password, email and phone number, and requires a certification code whenever
 * the phone number is changed. onCreate wires the views in init and then fills them in
 * setMemberInfo, which also sets savedTel and so arms the phone watcher. Editing the phone reveals
 * the certification controls: requestCertCode stores certKey, and confirmCertCode sets isCertify.
 * The modify button validates the input, checks certification only while that section is visible,
 * and sends everything through modify. On success it refreshes service info, sets RESULT_OK and
 * finishes after showing the server's message.
 */
package com.brametro.Activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.Response
import com.brametro.Activities.Application.CApplication
import com.brametro.Manager.ServiceManager
import com.brametro.Manager.SignManager
import com.brametro.Network.APIModule
import com.brametro.Network.ErrorManager
import com.brametro.R
import com.brametro.Response.ResPhoneCert
import com.brametro.Response.ResSign
import com.brametro.Utils.CTAlert

class ActivityMemberInfoModify : CActionBarActivity() {

    private var context: Context = this

    // Network Module
    private var apiModule = APIModule()
    /**
     * Set true only when the confirm response message is "success"; cleared when the phone changes
     * and at the start of each confirm attempt.
     */
    private var isCertify: Boolean = false
    /**
     * While false, isCertified passes without looking at isCertify.
     */
    private var hasCertify = true       // 인증 필요 여부

    /**
     * Filled from the certification request response and cleared before each new request, so it
     * stays empty until a request succeeds; it is sent with both the confirm call and the modify
     * call.
     */
    private var certKey: String = ""

    private var modifySuccessMessage: String? = null    // 정보수정이 완료될때 보여줄 메세지
    /**
     * Stored number with hyphens removed, e.g. "010-1234-5678" becomes "01012345678", so it can be
     * compared with what the user types.
     */
    private var savedTel: String? = null

    private var phoneTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {

            // savedTel is null until setMemberInfo runs, so no change is reacted to before that.
            // Certification is shown only while the phone field differs from the saved number, and
            // a changed number must be certified again, with the code and retry links back.
            if (savedTel != null) {
                // Typing the saved number back hides the section but leaves isCertify as it was;
                // the modify button only consults it while ll_certify is visible.
                if (savedTel == cs.toString()) {
                    val llCertify = findViewById(R.id.ll_certify) as LinearLayout
                    llCertify.visibility = View.GONE
                    val tvCertifyRequest = findViewById(R.id.tv_certify_request) as TextView
                    tvCertifyRequest.visibility = View.GONE

                } else {
                    val llCertify = findViewById(R.id.ll_certify) as LinearLayout
                    llCertify.visibility = View.VISIBLE
                    val tvCertifyRequest = findViewById(R.id.tv_certify_request) as TextView
                    tvCertifyRequest.visibility = View.VISIBLE
                    isCertify = false
                    findViewById<View>(R.id.tv_certify).visibility = View.VISIBLE
                    findViewById<View>(R.id.tv_certify_retry).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_blank).visibility = View.VISIBLE
                }
            }
        }

        override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(arg0: Editable) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memberinfo_modify)

        val actionbar = getSupportActionBar()
        if (actionbar != null)
            actionbar!!.hide()

        // init must run first so the watcher is attached before setMemberInfo calls setText;
        // savedTel is assigned before that setText, so the watcher sees equal text and keeps the
        // certification section hidden.
        init()
        setMemberInfo()

    }

    private fun init() {
        // Both certification controls start hidden and only the phone watcher shows them.
        val tvCertifyRequest = findViewById(R.id.tv_certify_request) as TextView
        tvCertifyRequest.visibility = View.GONE
        val llCertify = findViewById(R.id.ll_certify) as LinearLayout
        llCertify.visibility = View.GONE

        val etPhone = findViewById(R.id.edit_phone) as EditText
        etPhone.addTextChangedListener(phoneTextWatcher)

        findViewById<View>(R.id.btn_modify).setOnClickListener(memberInfoModifyListener)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<View>(R.id.tv_certify_request).setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                requestCertCode()
            }
        })
        findViewById<View>(R.id.tv_certify_retry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                requestCertCode()
            }
        })
        findViewById<View>(R.id.tv_certify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                confirmCertCode()
            }
        })

    }

    private fun setMemberInfo() {
        val memberInfo = ServiceManager.getMemberInfo(context)

        savedTel = memberInfo.tel.replace("-", "")

        val editEmail = findViewById(R.id.edit_email) as EditText
        editEmail.setText(memberInfo.email)
        val editPhone = findViewById(R.id.edit_phone) as EditText
        editPhone.setText(savedTel)

    }

    private val memberInfoModifyListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Field validation comes first; certification is demanded only while ll_certify is
            // visible, which the watcher ties to the phone differing from savedTel.
            if (isValidInfo()) {
                val llCertify = findViewById(R.id.ll_certify) as LinearLayout
                if (llCertify.visibility == View.VISIBLE) {
                    if (isCertified()) {
                        modify()
                    }
                } else {
                    modify()
                }
            }

        }
    }

    private fun isValidInfo(): Boolean {
        val editPw = findViewById(R.id.edit_pw) as EditText
        val str_pw = editPw.text.toString()
        val editPwRe = findViewById(R.id.edit_pw_change) as EditText
        val str_pwChange = editPwRe.text.toString()
        val editEmail = findViewById(R.id.edit_email) as EditText
        val str_email = editEmail.text.toString()
        val editPhone = findViewById(R.id.edit_phone) as EditText
        val str_phone = editPhone.text.toString()

        // The guide message is built from the password, email and phone only, not from the change
        // field, so a failure caused by that field depends on what getGuideMessage reports.
        val isValidInfo = SignManager.isValidModifyInfo(str_pw, str_pwChange, str_email, str_phone)
        if (!isValidInfo) {
            val guideMessage = SignManager.getGuideMessage(str_pw, str_email, str_phone)
            CTAlert.showDialog(context, guideMessage)
        }
        return isValidInfo
    }

    private fun isCertified(): Boolean {
        // With certification not required this returns true and shows no dialog.
        if (!hasCertify) return true

        if (!isCertify) {
            CTAlert.showDialog(context, "핸드폰 번호 인증 후 다시 시도해주세요.")
        }
        return isCertify
    }

    private fun requestCertCode() {
        // Cleared first so a rejected or failed request never leaves an older key to be sent
        // later.
        certKey = ""

        val editPhone = findViewById(R.id.edit_phone) as EditText
        val str_phone = editPhone.text.toString()

        if (!SignManager.isValidMobileNumber(str_phone)) {
            CTAlert.showDialog(context, "정확한 휴대폰 번호를 입력해주세요.")
            return
        }
        // 휴대폰 번호를 앞/가운데/뒷자리로 나눔 (11자리면 가운데 4자리)
        val mobileNo1 = str_phone.substring(0, 3)
        // Split by length: "01012345678" (11 chars) gives "010", "1234", "5678", while
        // "0111234567" (10 chars) gives "011", "123", "4567".
        var mobileNo2 = if (str_phone.length > 10) str_phone.substring(3, 7) else str_phone.substring(3, 6)
        // The third part starts after the middle part, so its start index (7 or 6) follows the
        // middle part's length.
        val mobileNo3 = if (mobileNo2.length > 3) str_phone.substring(7) else str_phone.substring(6)

        val progress = findViewById(R.id.progress_modify) as ProgressBar
        progress.visibility = View.VISIBLE
        // On success the request link is hidden, leaving only the retry link to ask again, and the
        // returned key is kept for confirmCertCode and modify.
        apiModule.requestCertCode(context, mobileNo1, mobileNo2, mobileNo3, Response.Listener<ResPhoneCert> { res ->
            progress.visibility = View.GONE

            val tvCertifyRequest = findViewById(R.id.tv_certify_request) as TextView
            tvCertifyRequest.visibility = View.GONE

            certKey = res.certKey
            val message = res.message
            if (message != null && message.length > 0) {
                CTAlert.showDialog(context, res.message)
            }

        }, Response.ErrorListener { error ->
            progress.visibility = View.GONE

            val message = ErrorManager.getErrorMessage(context, error)
            CTAlert.showDialog(context, message)

        })
    }

    private fun confirmCertCode() {
        // Reset before anything else so an empty code, a network error or a non-success answer all
        // leave the number uncertified.
        isCertify = false

        // A null and an empty code get the same prompt and no request is sent.
        if ((findViewById(R.id.edit_certify_code) as EditText).text == null) {
            CTAlert.showDialog(context, "정확한 인증번호를 입력해주세요.")
            return
        } else if ((findViewById(R.id.edit_certify_code) as EditText).text.toString().length == 0) {
            CTAlert.showDialog(context, "정확한 인증번호를 입력해주세요.")
            return
        }

        val editCertCode = findViewById(R.id.edit_certify_code) as EditText
        val str_cerCode = editCertCode.text.toString()

        val progress = findViewById(R.id.progress_modify) as ProgressBar
        progress.visibility = View.VISIBLE
        // Only the exact message "success" certifies, hides the confirm and retry links and
        // replaces the text with a local confirmation; any other non-empty message is shown as
        // received, and an empty one shows nothing.
        apiModule.confirmCertCode(context, str_cerCode, certKey, Response.Listener<ResPhoneCert> { res ->
            progress.visibility = View.GONE

            var message = res.message
            if (message != null && message.length > 0) {
                if (message == "success") {
                    val certify = findViewById(R.id.tv_certify) as TextView
                    certify.visibility = View.GONE
                    val tvCertifyRetry = findViewById(R.id.tv_certify_retry) as TextView
                    tvCertifyRetry.visibility = View.GONE
                    val view = findViewById(R.id.view_blank) as View
                    view.visibility = View.GONE

                    isCertify = true
                    message = "인증번호가 확인되었습니다."
                }
                CTAlert.showDialog(context, message)
            }

        }, Response.ErrorListener { error ->
            progress.visibility = View.GONE

            val message = ErrorManager.getErrorMessage(context, error)
            CTAlert.showDialog(context, message)

        })
    }

    /**
     * Sends the password pair, email, split phone, certKey and entered code together, even when
     * the phone is unchanged and certKey may still be empty.
     */
    private fun modify() {

        val editPw = findViewById(R.id.edit_pw) as EditText
        val str_pw = editPw.text.toString()
        val editPwChange = findViewById(R.id.edit_pw_change) as EditText
        val str_pwChange = editPwChange.text.toString()
        val editEmail = findViewById(R.id.edit_email) as EditText
        val str_email = editEmail.text.toString()
        val editPhone = findViewById(R.id.edit_phone) as EditText
        val str_phone = editPhone.text.toString()

        // 휴대폰 번호를 앞/가운데/뒷자리로 나눔 (11자리면 가운데 4자리)
        val mobileNo1 = str_phone.substring(0, 3)
        // Same split as in requestCertCode; for example, "01012345678" becomes "010", "1234" and
        // "5678".
        var mobileNo2 = if (str_phone.length > 10) str_phone.substring(3, 7) else str_phone.substring(3, 6)
        val mobileNo3 = if (mobileNo2.length > 3) str_phone.substring(7) else str_phone.substring(6)
        val editCertCode = findViewById(R.id.edit_certify_code) as EditText
        val str_cerCode = editCertCode.text.toString()

        val progress = findViewById(R.id.progress_modify) as ProgressBar
        progress.visibility = View.VISIBLE
        apiModule.modifyMemberInfo(context, str_pw, str_pwChange, str_email,
                mobileNo1, mobileNo2, mobileNo3,
                certKey, str_cerCode, modifyListener, errorListener)
    }

    /**
     * On success it keeps the server message for showSuccessMessage and asks SignManager to reload
     * service info, whose callback finishes the flow.
     */
    private val modifyListener: Response.Listener<*> = Response.Listener<Any> { res ->

        val progress = findViewById(R.id.progress_modify) as ProgressBar
        progress.visibility = View.INVISIBLE

        val sign = res as ResSign
        if (sign != null) {
            SignManager.getServiceInfo(context, userInfoListener)
            modifySuccessMessage = sign.message
        }
    }

    /**
     * Shared failure path for the modify call: it hides the progress bar and shows the mapped
     * error text, leaving the activity open.
     */
    var errorListener: Response.ErrorListener = Response.ErrorListener { error ->
        val progress = findViewById(R.id.progress_modify) as ProgressBar
        progress.visibility = View.INVISIBLE

        val message = ErrorManager.getErrorMessage(context, error)
        CTAlert.showDialog(context, message)
    }

    /**
     * Runs after the service info reload; it updates the banner and marks the result OK before the
     * success dialog, so the caller receives RESULT_OK however the dialog is closed.
     */
    private var userInfoListener: CApplication.ServiceInfoListner = object : CApplication.ServiceInfoListner {
        override fun postExecute() {
            val progress = findViewById(R.id.progress_modify) as ProgressBar
            progress.visibility = View.INVISIBLE
            CApplication.bannerUpdate(context)
            setResult(Activity.RESULT_OK)
            showSuccessMessage()
        }

        override fun error() {

        }
    }

    /**
     * With a message, the activity finishes only when OK is pressed; without one, it finishes at
     * once.
     */
    fun showSuccessMessage() {
        if (modifySuccessMessage != null) {
            val alert = AlertDialog.Builder(context)
            alert.setMessage(modifySuccessMessage)
            alert.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    finish()
                }
            })
            alert.show()

        } else {
            finish()
        }
    }
}
