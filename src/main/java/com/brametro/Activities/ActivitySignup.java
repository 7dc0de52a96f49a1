/*
 * Runs the member sign-up screen: it reads the form, runs an optional SMS phone check, tracks the
 * consent checkboxes and sends the sign-up request. The server's control info decides whether the
 * SMS check is shown and supplies the terms and privacy page addresses. Every tap goes through one
 * onClick switch. Requesting a code stores certKey, and confirming that code sets isCertify, which
 * any later edit of the phone number clears. After a successful sign-up, the token is saved and
 * service info is fetched, and only then does userInfoListener open the celebration screen and
 * close this one.
 */
package com.brametro.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.Application.CApplication;
import com.brametro.Constants.BrametroURLs;
import com.brametro.GCMService.GCM;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.SignManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResPhoneCert;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Response.ResSign;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CommonUtil;

/**
 * The activity is its own click listener, so every clickable view registered in init is routed
 * through the one switch in onClick by view id.
 */
public class ActivitySignup extends CActionBarActivity implements
    BrametroURLs, View.OnClickListener
{
    /**
     * Holds this activity once onCreate runs; the dialogs, API calls and helpers all use it as
     * their context.
     */
    private Context context = null;
    private APIModule apiModule = null;

    private ProgressBar progressBar = null;

    private Button btnSignup = null;
    private EditText editID = null;
    private EditText editPW = null;
    private EditText editPWConfirm = null;
    private EditText editName = null;
    private EditText editEmail = null;
    private EditText editPhone = null;
    private EditText editCertifyCode = null;
    private RelativeLayout rlBg = null;

    private TextView tvClause = null;
    private ImageView ivAgreeALL = null;
    private ImageView ivAgreeClause1 = null;
    private ImageView ivAgreeReceive = null;

    private TextView tvCertifyRequest = null;
    private LinearLayout llCertify = null;
    private TextView tvCertify = null;
    private TextView tvCertifyRetry = null;

    /**
     * The three consent flags mirror the checkbox images, and onClick keeps them in step so that
     * isAgreeALL ends each tap true exactly when both other flags are true.
     */
    private boolean isAgreeALL = false;
    private boolean isAgreeClause = false;
    private boolean isAgreeReceive = false;

    // SMS 인증 사용 여부
    private boolean hasCertify = true;

    // 인증번호 받았을 경우 내려주는 인증코드
    private String certKey = "";
    /**
     * Becomes true only on a "success" confirm response; it is reset at the start of every confirm
     * attempt and on any change to the phone number.
     */
    private boolean isCertify = false;

    /**
     * Filled from the sign-up response and read by showSuccessMessage, which closes the screen
     * straight away when it is still null.
     */
    private String signupSuccessMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored member info means the user already has an account, so a notice is shown and the
        // activity is asked to finish.
        if (ServiceManager.getMemberInfo(this) != null) {
            Toast.makeText(this, "이미 가입하셨습니다.", Toast.LENGTH_LONG).show();
            finish();
        }

        setContentView(R.layout.activity_signup);
        getSupportActionBar().hide();

        context = this;
        apiModule = new APIModule();

        // When no control info is stored, hasCertify keeps its default of true and the SMS area
        // stays visible.
        ResServiceInfo.CtrlInfo ctrlInfo = ServiceManager.getCtrlInfo(context);

        if (ctrlInfo != null) {
            hasCertify = ctrlInfo.useSignupSmsCert;
        }

        // init must run before initView, because initView uses rlBg, which init looks up.
        init();
        initView();
    }

    private void init() {
        progressBar = (ProgressBar) findViewById(R.id.progress_signup);
        btnSignup = (Button) findViewById(R.id.btn_signup);
        editID = (EditText) findViewById(R.id.edit_id);
        editPW = (EditText) findViewById(R.id.edit_pw);
        editPWConfirm = (EditText) findViewById(R.id.edit_pw_confirm);
        editName = (EditText) findViewById(R.id.edit_name);
        editEmail = (EditText) findViewById(R.id.edit_email);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editCertifyCode = (EditText) findViewById(R.id.edit_certify_code);

        rlBg = (RelativeLayout) findViewById(R.id.rl_bg);

        tvClause = (TextView) findViewById(R.id.tv_clause);
        ivAgreeALL = (ImageView) findViewById(R.id.iv_agree_all);
        ivAgreeClause1 = (ImageView) findViewById(R.id.iv_agree_clause);
        ivAgreeReceive = (ImageView) findViewById(R.id.iv_agree_receive);
        tvCertifyRequest = (TextView) findViewById(R.id.tv_certify_request);
        llCertify = (LinearLayout) findViewById(R.id.ll_certify);
        tvCertify = (TextView) findViewById(R.id.tv_certify);
        tvCertifyRetry = (TextView) findViewById(R.id.tv_certify_retry);
        // Moves focus from the phone field to the view with id edit_phone_2 when the user goes to
        // the next field.
        editPhone.setNextFocusDownId(R.id.edit_phone_2);

        btnSignup.setOnClickListener(this);

        tvClause.setOnClickListener(this);

        ivAgreeALL.setOnClickListener(this);
        ivAgreeClause1.setOnClickListener(this);
        ivAgreeReceive.setOnClickListener(this);

        tvCertifyRequest.setOnClickListener(this);
        tvCertify.setOnClickListener(this);
        tvCertifyRetry.setOnClickListener(this);
        // A number changed after certification must be certified again, with the code and retry
        // links back.
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke in the phone field cancels an earlier successful check, so signing
                // up needs a new confirmation.
                isCertify = false;
                tvCertify.setVisibility(View.VISIBLE);
                tvCertifyRetry.setVisibility(View.VISIBLE);
                findViewById(R.id.view_blank).setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        if (hasCertify == true) { // 설정 값에 따라 SMS 인증 영역 표시 여부 결정
            tvCertifyRequest.setVisibility(View.VISIBLE);
            llCertify.setVisibility(View.VISIBLE);
        }
        else {
            tvCertifyRequest.setVisibility(View.GONE);
            llCertify.setVisibility(View.GONE);
        }



        ResServiceInfo.CtrlInfo ctrlInfo;
        ctrlInfo = ServiceManager.getCtrlInfo(context);

        // Without control info there are no page addresses, and the terms are named without links.
        String clauseHtml = ctrlInfo == null ? "이용약관 및 개인정보 처리방침 동의" :
                "<a href='brametro://webview?link=" + makeUrl(ctrlInfo.ACCESS_TERM) + "'>이용약관</a> 및 " +
                "<a href='brametro://webview?link=" + makeUrl(ctrlInfo.PRIVACY_POLICY) + "'>개인정보 처리방침</a> 동의";

        // Without LinkMovementMethod, the anchors made by Html.fromHtml would show as links but
        // would not react to taps.
        tvClause.setMovementMethod(LinkMovementMethod.getInstance());
        tvClause.setText(Html.fromHtml(clauseHtml));

    }

    /**
     * 디바이스 정보 붙이기
     * @param url 원본주소
     * @return 끝에 agent=...&appVersion=... 붙인 주소
     */
    private String makeUrl(String url) {

        // Picks "?" or "&" depending on whether the address already has a query. For example,
        // "/terms" becomes "/terms?agent=<agent>&appVersion=<version>", and "/terms?id=3" becomes
        // "/terms?id=3&agent=<agent>&appVersion=<version>".
        String query = "?";
        String appVersionNum;

        // ? 포함 여부를 체크해서 구분자 결정
        if(url.contains("?")) {
            query = "&";
        }

        query += "agent=" + CommonUtil.getDeviceAgent(context);

        appVersionNum = CommonUtil.getAppVersionName(context);

        query += "&appVersion=" + appVersionNum;

        url += query;

        return url;
    }

    private void initView() {

        // When opened with the isLogin extra set, the screen drops its background colour so that
        // the screen below shows through.
        if (getIntent().getBooleanExtra("isLogin", false)) {

            rlBg.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // 입력 정보 유효성 확인
    public boolean isValidInfo() {
        String idString = editID.getText().toString();
        String pwString = editPW.getText().toString();
        String pwConfirmString = editPWConfirm.getText().toString();
        String nameString = editName.getText().toString();
        String emailString = editEmail.getText().toString();
        String phoneString = editPhone.getText().toString();


        // Validity and the guide message are worked out from the same six strings, so the dialog
        // explains exactly the check that failed.
        boolean isValid = SignManager.isValidSignupInfo(idString, pwString, pwConfirmString, nameString, emailString, phoneString);

        if (isValid == false) {
            String alertMessage = SignManager.getGuideMessage(idString, pwString, pwConfirmString, nameString, emailString, phoneString);
            CTAlert.showDialog(context, alertMessage);
        }

        return isValid;
    }

    // 필수약관 동의 여부 확인
    public boolean isAgreeClause() {
        if (isAgreeClause == false) {
            CTAlert.showDialog(context, "필수약관 동의 후 회원가입이 가능합니다.");
        }

        return isAgreeClause;
    }

    /** SMS 인증 완료 여부
     * @return true - 인증 불필요 또는 인증 완료, false - 인증 필요함
     */
    public boolean isCertify() {
        // With SMS checking turned off by control info, this check always passes and shows no
        // dialog.
        if (hasCertify == false) {
            return true;
        }

        if (isCertify == false) {
            CTAlert.showDialog(context, "핸드폰 번호 인증 후 다시 시도해주세요.");
        }

        return isCertify;
    }

    private void requestCertCode() {
        // 인증번호 받아오는 상태값 초기화
        certKey = "";
        String number;

        number = editPhone.getText().toString();

        if (SignManager.isValidMobileNumber(number)) {

            // 휴대폰 번호 유효성 1차 검사 이상 없으면 앞 3자리 / 가운데 3~4자리 / 나머지로 나누기
            String first, middle, end;

            // The number is split after three digits, and the middle part is four digits when the
            // length is over 10. For example, "01012345678" (11 digits) gives "010", "1234",
            // "5678", and "0101234567" (10 digits) gives "010", "123", "4567".
            first = number.substring(0, 3);

            if (number.length() > 10) {
                middle = number.substring(3, 7);
            }
            else {
                middle = number.substring(3, 6);
            }

            // Where the last part starts depends on the middle part's length: a four-digit middle
            // ends at index 7, a three-digit one at index 6.
            if (middle.length() > 3) {
                end = number.substring(7);
            }
            else {
                end = number.substring(6);
            }

            progressBar.setVisibility(View.VISIBLE);

            apiModule.requestCertCode(context, first, middle, end, new Response.Listener<ResPhoneCert>() {
                @Override
                public void onResponse(ResPhoneCert response) {
                    progressBar.setVisibility(View.GONE);
                    // Only the request link is hidden after a code is sent; the retry link stays
                    // so that a new code can be asked for.
                    tvCertifyRequest.setVisibility(View.GONE);

                    // The key returned here is needed by both confirmCertCode and signup to match
                    // the code the user types in.
                    certKey = response.certKey;

                    if (response.message != null && response.message.length() > 0) {
                        CTAlert.showDialog(context, response.message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);

                    String errMessage = ErrorManager.getErrorMessage(context, error);

                    CTAlert.showDialog(context, errMessage);

                }
            });
        }
        else {
            CTAlert.showDialog(context, "정확한 휴대폰 번호를 입력해주세요.");
        }
    }

    private void confirmCertCode() {
        // Resetting first means a failed call or any reply other than "success" leaves the number
        // unconfirmed.
        isCertify = false;

        if (editCertifyCode.getText() != null && editCertifyCode.getText().toString().length() != 0) {
            String certCode = editCertifyCode.getText().toString();

            progressBar.setVisibility(View.VISIBLE);

            apiModule.confirmCertCode(context, certCode, certKey, new Response.Listener<ResPhoneCert>() {
                @Override
                public void onResponse(ResPhoneCert response) {
                    progressBar.setVisibility(View.GONE);

                    if (response.message != null && response.message.length() > 0) {

                        // Only the exact reply "success" counts as confirmed; it is replaced with
                        // a local message before being shown, and any other server message is
                        // shown unchanged.
                        if (response.message.equals("success")) {
                            tvCertify.setVisibility(View.GONE);
                            tvCertifyRetry.setVisibility(View.GONE);
                            findViewById(R.id.view_blank).setVisibility(View.GONE);

                            isCertify = true;
                            response.message = "인증번호가 확인되었습니다.";
                        }
                        CTAlert.showDialog(context, response.message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);

                    String errMessage = ErrorManager.getErrorMessage(context, error);
                    CTAlert.showDialog(context, errMessage);
                }
            });
        }
        else {
            CTAlert.showDialog(context, "정확한 인증번호를 입력해주세요.");
        }
    }

    private void signup() {
        String idString = editID.getText().toString();
        String pwString = editPW.getText().toString();
        String nameString = editName.getText().toString();
        String emailString = editEmail.getText().toString();
        String phoneString = editPhone.getText().toString();

        String phone1, phone2, phone3, certCode;

        // The phone number is split the same way as in requestCertCode, so the sign-up request
        // gets the same three parts that were certified.
        phone1 = phoneString.substring(0, 3);

        if (phoneString.length() > 10) {
            phone2 = phoneString.substring(3, 7);
        }
        else {
            phone2 = phoneString.substring(3, 6);
        }

        if (phone2.length() > 3) {
            phone3 = phoneString.substring(7);
        }
        else {
            phone3 = phoneString.substring(6);
        }

        certCode = editCertifyCode.getText().toString();
        progressBar.setVisibility(View.VISIBLE);


        // signupType comes from the launching intent and may be null; it is passed to the API and
        // read again for analytics and on back press.
        String signupType = null;
        if(getIntent() != null)
            signupType = getIntent().getStringExtra("signupType");

        // certKey and the typed code are always sent; when SMS checking is off they may be empty
        // strings.
        apiModule.signup(context, signupType, idString, pwString, nameString, emailString, phone1, phone2, phone3, isAgreeReceive, isAgreeReceive, certKey, certCode, signupListener, errorListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_agree_all : // 전체 동의, 전체 동의 여부에 따라 약관 + 수신 상태 변화
                // After flipping the all-agree state, each sub-checkbox that does not match it is
                // toggled through callOnClick, so its own case updates the image and the flags.
                // For example, turning all on with clause off and receive on clicks only the
                // clause box, whose case then sets all to true again.
                isAgreeALL = !isAgreeALL;

                if (isAgreeALL == true) {
                    ivAgreeALL.setImageResource(R.drawable.signup_all_check);
                }
                else {
                    ivAgreeALL.setImageResource(R.drawable.signup_all_uncheck);
                }


                if (isAgreeClause == !isAgreeALL) {
                    ivAgreeClause1.callOnClick();
                }

                if (isAgreeReceive == !isAgreeALL) {
                    ivAgreeReceive.callOnClick();
                }

                break;

            case R.id.iv_agree_clause : // 약관 동의, 수신 동의/미동의에 따라 전체 동의/미동의 결정
                // Turning the required clause on sets all-agree only if receiving is also agreed;
                // turning it off always clears all-agree.
                isAgreeClause = !isAgreeClause;

                if (isAgreeClause == true) {
                    ivAgreeClause1.setImageResource(R.drawable.signup_check);

                    if (isAgreeClause == true && isAgreeReceive == true) {
                        ivAgreeALL.setImageResource(R.drawable.signup_all_check);
                        isAgreeALL = true;
                    }

                }
                else {
                    ivAgreeClause1.setImageResource(R.drawable.signup_uncheck);
                    ivAgreeALL.setImageResource(R.drawable.signup_all_uncheck);
                    isAgreeALL = false;
                }


                break;

            case R.id.iv_agree_receive : // 수신 동의, 수신 동의/미동의에 따라 전체 동의/미동의 결정
                // This works the same way as the clause case, with the two flags swapped.
                isAgreeReceive = !isAgreeReceive;

                if (isAgreeReceive == true) {
                    ivAgreeReceive.setImageResource(R.drawable.signup_check);

                    if (isAgreeClause == true && isAgreeReceive == true) {
                        ivAgreeALL.setImageResource(R.drawable.signup_all_check);
                        isAgreeALL = true;
                    }

                }
                else {
                    ivAgreeReceive.setImageResource(R.drawable.signup_uncheck);
                    ivAgreeALL.setImageResource(R.drawable.signup_all_uncheck);
                    isAgreeALL = false;
                }


                break;

            case R.id.tv_certify_request :
            case R.id.tv_certify_retry :
                requestCertCode();
                break;

            case R.id.tv_certify :
                // A code can only be confirmed after a request has stored a non-empty certKey.
                if (certKey == null || certKey.length() == 0) {
                    CTAlert.showDialog(context, "인증번호 전송 후 다시 시도해주세요.");
                }
                else {
                    confirmCertCode();
                }
                break;

            case R.id.btn_signup :
                // 입력 정보, 휴대폰 인증, 필수약관 동의 확인 후 가입
                if (isValidInfo() && isCertify()) {
                    if (isAgreeClause()) {
                        signup();
                    }
                }
                break;

        }

    }

    /**
     * The OK button closes the screen; with no stored message, the screen closes at once without a
     * dialog.
     */
    public void showSuccessMessage() {
        if (signupSuccessMessage != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(signupSuccessMessage);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
        }
        else {
            finish();
        }
    }

    /**
     * Shared by the sign-up request: it hides the progress bar and shows the error text from
     * ErrorManager, leaving the form as it was so the user can try again.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.INVISIBLE);

            String errMessage = ErrorManager.getErrorMessage(context, error);
            CTAlert.showDialog(context, errMessage);
        }
    };

    Response.Listener<ResSign> signupListener = new Response.Listener<ResSign>() {
        @Override
        public void onResponse(ResSign response) {
            progressBar.setVisibility(View.INVISIBLE);

            // A null response leaves the screen open with the progress bar hidden, and nothing is
            // stored.
            if (response == null) return;

            String sessionId = response.token;

            // The token is saved before the service info request is made; the celebration screen
            // opens only from that request's callback, not from here.
            ServiceManager.setUserToken(context, sessionId);

            SignManager.getServiceInfo(context, userInfoListener); // 서비스 정보 얻어온 뒤 축하 화면 띄움

            // This is stored after the service info request has already been sent, and it is read
            // later by showSuccessMessage.
            signupSuccessMessage = response.message; // 메세지 변수에 담아두기

            // Analytics
            if(getIntent() != null){
                String route = getIntent().getStringExtra("signupType");

                if(route != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("route",route);
                    mFirebaseAnalytics.logEvent("sign_up", bundle);

                    tracker.setAction("Signup", "signupSuccess", "signupType: " + route, 1);

                }
            }
        }
    };

    /**
     * Runs after the service info request from signupListener completes. A push token is requested
     * only if alarms are enabled. Banners are refreshed and RESULT_OK is set for the caller, then
     * the celebration screen opens and this screen finishes. error() does nothing, so on failure
     * the user stays on the sign-up screen.
     */
    CApplication.ServiceInfoListner userInfoListener = new CApplication.ServiceInfoListner() {

        @Override
        public void postExecute() {
            progressBar.setVisibility(View.INVISIBLE);
            if(GCM.getAlarmInfo(context)) {
                GCM.getInstanceIdToken(context);
            }

            // 배너 업데이트
            CApplication.bannerUpdate(context);
            setResult(RESULT_OK);

            Intent intent = new Intent(context, ActivitySignupCelebrate.class);
            startActivity(intent);

            finish();
        }

        @Override
        public void error() {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // route may be null when no signupType extra was given; string concatenation then logs the
        // text "signupType: null".
        String route = getIntent().getStringExtra("signupType");

        tracker.setAction("Signup", "signupClose", "signupType: " + route, 1);

    }
}
