/*
 * Runs the sign-in screen: it clears any stored account on open, checks the id and password
 * through SignManager, signs in via APIModule, saves the returned token, then loads service info.
 * When that load completes, serviceInfoListener shows a success toast, requests a push token if
 * alarms are enabled, refreshes banners and finishes with RESULT_OK. Two other buttons open the
 * find-account web page, built from the service info URL, and the signup screen, which is started
 * for a result so that a successful signup also closes this screen.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.brametro.Response.ResSign;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CommonUtil;

public class ActivitySignin extends CActionBarActivity implements BrametroURLs, View.OnClickListener {
    private String TAG = "signin";

    private Context context = null;
    private APIModule apiModule = null;

    private ProgressBar progressBar = null;

    private Button btnSignin = null;
    private Button btnFindAccount = null;
    private Button btnSignup = null;

    private EditText editID = null;
    private EditText editPW = null;

    private String signupType = null;
    private final int REQUEST_SIGNUP = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        getSupportActionBar().hide();
        context = this;
        // One module is created here and reused for every sign-in attempt.
        apiModule = new APIModule();

        // The signup type is kept only to pass on to the signup screen.
        if (getIntent() != null) {
            signupType = getIntent().getStringExtra("signupType");
        }
        initView();

        // clear stored account info
        ServiceManager.removeAccountInfo(context);
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_signup);
        btnSignin = (Button) findViewById(R.id.btn_signin);
        btnFindAccount = (Button) findViewById(R.id.btn_find_account);
        btnSignup = (Button) findViewById(R.id.btn_signup);

        editID = (EditText) findViewById(R.id.edit_id);
        editPW = (EditText) findViewById(R.id.edit_pw);

        btnSignin.setOnClickListener(this);
        btnFindAccount.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                String id = editID.getText().toString();
                String pw = editPW.getText().toString();

                // Invalid input never reaches the network; SignManager supplies the message that
                // explains what is wrong.
                if (SignManager.isValidSigninInfo(id, pw)) {
                    progressBar.setVisibility(View.VISIBLE);
                    apiModule.signin(context, id, pw, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            progressBar.setVisibility(View.INVISIBLE);
                            ResSign resSign = (ResSign) response;
                            // A null response hides the spinner and does nothing else.
                            if (resSign != null) {
                                String token = resSign.token;
                                // The token is saved before the service info request starts.
                                ServiceManager.setUserToken(context, token);

                                // get service info
                                SignManager.getServiceInfo(context, serviceInfoListener);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.INVISIBLE);

                            String strErrMessage = ErrorManager.getErrorMessage(context, error);
                            CTAlert.showDialog(context, strErrMessage);
                        }
                    });
                } else {
                    String noticeMsg = SignManager.getGuideMessage(id, pw);
                    CTAlert.showDialog(context, noticeMsg);
                }
                break;
            case R.id.btn_find_account:
                // Without service info there is no page address yet.
                if (ServiceManager.getCtrlInfo(context) == null) {
                    CTAlert.showDialog(context, getString(R.string.retry_get_serviceinfo_message));
                    break;
                }
                String targetURL = ServiceManager.getCtrlInfo(context).FIND_ACCOUNT;

                // The device parameters are appended with '&' when the URL already has a query,
                // otherwise with '?', so the result is always a single well-formed query string.
                if (targetURL.contains("?"))
                    targetURL += '&';
                else
                    targetURL += '?';

                targetURL += "agent=" + CommonUtil.getDeviceAgent(context);
                targetURL += "&appVersion=" + CommonUtil.getAppVersionName(context);

                Intent intent = new Intent(context, ActivityWebpage.class);
                intent.putExtra("WEB_URL", targetURL);
                // Passed to the web screen as false for this page.
                intent.putExtra("isTitle", false);
                startActivity(intent);
                break;
            case R.id.btn_signup:
                // 인증 후 결과 값을 받아서 진행 해야 함.
                Intent signupIntent = new Intent(context, ActivitySignup.class);
                signupIntent.putExtra("isLogin", true);

                if (signupType != null) {
                    signupIntent.putExtra("signupType", signupType);
                }

                startActivityForResult(signupIntent, REQUEST_SIGNUP);
                break;
        }
    }

    CApplication.ServiceInfoListner serviceInfoListener = new CApplication.ServiceInfoListner() {
        @Override
        public void postExecute() {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(context, context.getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();

            // A push token is requested only when the stored alarm setting is on.
            if(GCM.getAlarmInfo(context))
                GCM.getInstanceIdToken(context);

            CApplication.bannerUpdate(context);

            // Tells the screen that started sign-in that it succeeded.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void error() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful signup closes this screen too; any other result leaves the user on sign-in.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
