/*
 * Builds and sends the app's HTTP calls to its backend through Volley. Each public call method
 * starts from getParams, which fills a map with device, app and store fields and, when asked, the
 * signed-in user's token, then adds its own fields and hands the map to excuteTask. GET calls
 * flatten the map into the URL with getParamsStr and send no body, while POST calls send the map
 * as a form body. excuteTask keeps the newest request in the shared request field, so cancelTask
 * can only reach the last one started. Replies are turned into the requested response type with
 * CGson, and errors are split by Volley error type before they reach the caller's error listener.
 */
package com.brametro.Network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Activities.Application.CApplication;
import com.brametro.Constants.BrametroURLs;
import com.brametro.Manager.CampaignManager;
import com.brametro.Manager.FreeExperienceManager;
import com.brametro.Manager.InstallerManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Response.CommonResult;
import com.brametro.Response.ResAttendance;
import com.brametro.Response.ResCampPrepare;
import com.brametro.Response.ResCampaign;
import com.brametro.Response.ResBrametroContents;
import com.brametro.Response.ResCouponReg;
import com.brametro.Response.ResCourseIntroduce;
import com.brametro.Response.ResDataRoom;
import com.brametro.Response.ResLectureContents;
import com.brametro.Response.ResMailQuestionInfo;
import com.brametro.Response.ResMenuList;
import com.brametro.Response.ResMyCourse;
import com.brametro.Response.ResNews;
import com.brametro.Response.ResNewsDetail;
import com.brametro.Response.ResPhoneCert;
import com.brametro.Response.ResQNAInfos;
import com.brametro.Response.ResQuestionReg;
import com.brametro.Response.ResSign;
import com.brametro.Response.ResTicket;
import com.brametro.Response.ResWordBook;
import com.brametro.Response.ResWordTest;
import com.brametro.Response.ResWordTestCate;
import com.brametro.Utils.CCrypto;
import com.brametro.Utils.CGson;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CURLDecoder;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The unqualified API_* URL constants used by the call methods come in through the BrametroURLs
 * interface.
 */
public class APIModule implements BrametroURLs {
    /**
     * Log tag used only by the debug URL log in excuteTask.
     */
    private final String TAG = "RestAPI";

    /**
     * Retry count used by most calls; the question, mail-question and freepass calls pass 1
     * instead.
     */
    private final int DEFAULT_RETRY_COUNT = 3;

    /**
     * Holds only the request most recently built by excuteTask; each new call overwrites it, so
     * earlier requests that are still in flight can no longer be reached from here.
     */
    StringRequest request;

    /**
     * Cancels the last queued request and clears the field, so a second call does nothing. Volley
     * does not deliver callbacks for a cancelled request. Other requests already sent from this
     * instance keep running.
     */
    public void cancelTask() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * 로그인 인증
     *
     * @param context
     * @param id
     * @param password
     * @param lis
     */
    public void signin(final Context context, final String id, final String password, Response.Listener lis, Response.ErrorListener errorListener) {
        String _id = id;
        String _password = password;
        // 암호화에 실패하면 그 이후 값은 원문 그대로 사용
        try {
            // If the id encrypts but the password throws, _id stays encrypted and _password keeps
            // its raw value, because each assignment is kept once made.
            _id = CCrypto.encodeAES(id);
            _password = CCrypto.encodeAES(password);
        } catch (Exception e) {
        }

        // Only the password is URL-encoded after encryption; the id goes into the form body as
        // returned by the encryption step.
        _password = CURLDecoder.encode(_password, CURLDecoder.CHARSET_UTF8);

        // true makes getParams add the user token when one is stored.
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("mbId", _id);
        params.put("mbPassword", _password);

        excuteTask(context, Request.Method.POST, API_SIGNIN, params, DEFAULT_RETRY_COUNT, ResSign.class, lis, errorListener);
    }

    /**
     * 회원가입
     *
     * @param context
     * @param id
     * @param password
     * @param lis
     */
    public void signup(final Context context, String signupType, final String id, final String password, String name, String email, String mobile1, String mobile2, String mobile3, boolean isMailing, boolean isSms , String certKey, String certCode, Response.Listener lis, Response.ErrorListener errorListener) {
        // The flags become "1" or "0" first, so the server receives encrypted text rather than a
        // boolean.
        String _mailing = isMailing ? "1" : "0";
        String _sms = isSms ? "1" : "0";

        // Read before the body is built; when no campaign data is stored the UTM fields are simply
        // left out.
        ResCampaign campaign = CampaignManager.getCampaignDataObject(context);

        String _id = id;
        String _password = password;
        String _name = name;
        String _email = email;
        String _mobile1 = mobile1;
        String _mobile2 = mobile2;
        String _mobile3 = mobile3;

        // 암호화에 실패하면 그 이후 값은 원문 그대로 사용
        try {
            _id = CCrypto.encodeAES(id);
            _password = CCrypto.encodeAES(password);
            _name = CCrypto.encodeAES(name);
            _email = CCrypto.encodeAES(email);
            _mobile1 = CCrypto.encodeAES(mobile1);
            _mobile2 = CCrypto.encodeAES(mobile2);
            _mobile3 = CCrypto.encodeAES(mobile3);
            _mailing = CCrypto.encodeAES(_mailing);
            _sms = CCrypto.encodeAES(_sms);
        } catch (Exception e) {
        }

        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("mbId", _id);
        params.put("mbPassword", _password);
        params.put("mbName", _name);
        params.put("mbEmail", _email);
        params.put("mbMobile1", _mobile1);
        params.put("mbMobile2", _mobile2);
        params.put("mbMobile3", _mobile3);
        params.put("mbMailing", _mailing);
        params.put("mbSms", _sms);

        // signupType is sent only when the caller passes one.
        if (signupType != null) {
            params.put("signupType", signupType);
        }

        // The cert pair is sent only when both values are non-empty. These two encryptions run
        // outside the try above, so an exception here leaves signup without sending anything.
        if (certKey != null && certKey.length() > 0 && certCode != null && certCode.length() > 0) {
            certKey = CCrypto.encodeAES(certKey);
            certCode = CCrypto.encodeAES(certCode);

            params.put("certKey", certKey);
            params.put("certCode", certCode);
        }

        // Each UTM field is added only when non-null and is URL-encoded first. For example, a
        // source of "a b" is sent encoded instead of with a raw space.
        if (campaign != null) {
            String utmSource = campaign.utmSource;
            String utmMedium = campaign.utmMedium;
            String utmCampaign = campaign.utmCampaign;
            String utmTerm = campaign.utmTerm;
            String utmContent = campaign.utmContent;

            if (utmSource != null) {
                params.put("utm_source", CURLDecoder.encode(utmSource, CURLDecoder.CHARSET_UTF8));
            }
            if (utmMedium != null) {
                params.put("utm_medium", CURLDecoder.encode(utmMedium, CURLDecoder.CHARSET_UTF8));
            }
            if (utmCampaign != null) {
                params.put("utm_campaign", CURLDecoder.encode(utmCampaign, CURLDecoder.CHARSET_UTF8));
            }
            if (utmTerm != null) {
                params.put("utm_term", CURLDecoder.encode(utmTerm, CURLDecoder.CHARSET_UTF8));
            }
            if (utmContent != null) {
                params.put("utm_content", CURLDecoder.encode(utmContent, CURLDecoder.CHARSET_UTF8));
            }
        }

        excuteTask(context, Request.Method.POST, API_SIGNUP, params, DEFAULT_RETRY_COUNT, ResSign.class, lis, errorListener);
    }

    /**
     * 회원 정보 수정
     * @param context
     * @param password
     * @param newPassword
     * @param email
     * @param mobile1
     * @param mobile2
     * @param mobile3
     * @param certKey
     * @param certCode
     * @param lis
     * @param errorListener
     */
    public void modifyMemberInfo(final Context context, String password, String newPassword, String email, String mobile1, String mobile2, String mobile3, String certKey, String certCode, Response.Listener lis, Response.ErrorListener errorListener) {
        // Working copies: if encryption fails partway, the fields not yet reached keep their raw
        // values.
        String _password = password;
        String _email = email;
        String _mobile1 = mobile1;
        String _mobile2 = mobile2;
        String _mobile3 = mobile3;

        // 암호화에 실패하면 그 이후 값은 원문 그대로 사용
        try {
            _password = CCrypto.encodeAES(password);
            _email = CCrypto.encodeAES(email);
            _mobile1 = CCrypto.encodeAES(mobile1);
            _mobile2 = CCrypto.encodeAES(mobile2);
            _mobile3 = CCrypto.encodeAES(mobile3);
        } catch (Exception e) {
        }

        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("mbPassword", _password);
        params.put("mbEmail", _email);

        // A new password is sent only when non-empty. Its encryption sits outside the try, so a
        // failure there propagates to the caller.
        if (newPassword != null && newPassword.length() > 0) {
            newPassword = CCrypto.encodeAES(newPassword);
            params.put("newPassword", newPassword);
        }

        // Mobile numbers are sent only together with a complete, non-empty cert pair. A number
        // change without certification therefore sends just the password and email.
        if (certKey != null && certKey.length() > 0 && certCode != null && certCode.length() > 0) {
            certKey = CCrypto.encodeAES(certKey);
            certCode = CCrypto.encodeAES(certCode);

            params.put("certKey", certKey);
            params.put("certCode", certCode);
            params.put("mbMobile1", _mobile1);
            params.put("mbMobile2", _mobile2);
            params.put("mbMobile3", _mobile3);
        }

        excuteTask(context, Request.Method.POST, API_MEMBER_INFO_MODIFY, params, DEFAULT_RETRY_COUNT, ResSign.class, lis, errorListener);
    }

    /**
     * 인증번호 발송 요청
     *
     * @param context
     * @param mobile1
     * @param mobile2
     * @param mobile3
     */
    public void requestCertCode(final Context context, String mobile1, String mobile2, String mobile3, Response.Listener lis, Response.ErrorListener errorListener) {
        // The three parts are joined with dashes before encryption, for example "a", "b", "c"
        // becomes "a-b-c". The encryption call is not guarded, so an exception propagates to the
        // caller.
        String _mobile = mobile1 + "-" + mobile2 + "-" + mobile3;

        _mobile = CCrypto.encodeAES(_mobile);

        // false leaves out the user token, because this call is made before a member is signed in.
        Map<String, String> params = getParams(context, new HashMap<String, String>(), false);
        params.put("apiVersion", "3");
        params.put("mobileNo", _mobile);

        excuteTask(context, Request.Method.POST, API_REQUEST_CERTCODE, params, DEFAULT_RETRY_COUNT, ResPhoneCert.class, lis, errorListener);
    }

    /**
     * 인증번호 발송 확인
     *
     * @param context
     * @param certCode
     * @param key
     * @param lis
     */
    public void confirmCertCode(final Context context, String certCode, String key, Response.Listener lis, Response.ErrorListener errorListener) {
        // The cert code and key are sent as given, without encryption, and with no user token.
        Map<String, String> params = getParams(context, new HashMap<String, String>(), false);
        params.put("apiVersion", "3");
        params.put("certCode", certCode);
        params.put("certKey", key);
        excuteTask(context, Request.Method.POST, API_CONFIRM_CERTCODE, params, DEFAULT_RETRY_COUNT, ResPhoneCert.class, lis, errorListener);
    }

    /**
     * 마이 코스
     *
     * @param context
     * @param lis
     * @param errorListener
     */
    public void getMyCourse(final Context context, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        // GET pattern used throughout: the map is appended to the URL by getParamsStr and the body
        // passed to excuteTask is null.
        excuteTask(context, Request.Method.GET, API_GET_MYCOURSE + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResMyCourse.class, lis, errorListener);
    }

    /**
     * 앱 설정
     *
     * @param context
     * @param lis
     * @param errorListener
     */
    public void getServiceInfo(final Context context, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        // String.class makes excuteTask skip JSON parsing and pass the raw reply text to the
        // listener.
        excuteTask(context, Request.Method.GET, API_SERVICE_INFO + getParamsStr(params), null, DEFAULT_RETRY_COUNT, String.class, lis, errorListener);
    }

    /**
     * 푸쉬 토큰 등록
     *
     * @param context
     * @param pushToken
     * @param lis
     * @param errorListener
     */
    public void registPushToken(final Context context, String pushToken, Response.Listener lis, Response.ErrorListener errorListener) {
        // This body gets no apiVersion, unlike most other calls.
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("deviceToken", pushToken);
        params.put("pushAlert", "255");

        excuteTask(context, Request.Method.POST, API_REG_PUSH_TOKEN, params, DEFAULT_RETRY_COUNT, String.class, lis, errorListener);
    }

    public void getCouponsInfo(final Context context, String contentId, Response.Listener lis) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("contentId", contentId);
        // No error listener is passed, so excuteTask returns early on any error and the caller
        // hears nothing back.
        excuteTask(context, Request.Method.GET, API_COUPONS_INFO + getParamsStr(params), null, DEFAULT_RETRY_COUNT, CommonResult.class, lis, null);
    }

    public void getCouponInfo(final Context context, int coupondId, Response.Listener lis) {
        return;
    }

    /**
     * 쿠폰이 사용가능한 쿠폰인지 체크
     *
     * @param context
     * @param couponNos 사용할 쿠폰 번호 리스트
     * @param lis
     */
    public void getCouponsValid(final Context context, ArrayList<String> couponNos, Response.Listener lis) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        // Coupon numbers are joined with commas, for example ["A1","B2"] becomes "A1,B2". Nothing
        // here encodes the commas before they go into the query string.
        params.put("couponNos", TextUtils.join(",", couponNos));
        excuteTask(context, Request.Method.GET, API_COUPONS_VALID + getParamsStr(params), null, DEFAULT_RETRY_COUNT, CommonResult.class, lis, null);
    }

    public void getFreeExDiscountCoupons(final Context context, String key, Response.Listener lis) {
        return;
    }

    /**
     * 무료 체험 코드
     *
     * @param context
     * @param key
     * @param lis
     */
    public void getTrialCode(final Context context, String key, String phoneNumber, Response.Listener lis) {
        return;
    }

    /**
     * 인증번호 발송요청
     *
     * @param context
     * @param phoneNumber
     * @param lis
     */
    public void requestCertifyCode(final Context context, String phoneNumber, Response.Listener lis) {
        return;
    }

    /**
     * 환급용 전화번호 전송
     *
     * @param context
     * @param phoneNumber
     * @param lis
     */
    public void sendPhoneNumberForReward(final Context context, String phoneNumber, Response.Listener lis) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("phoneNumber", phoneNumber);
        // POST with no error listener, so a failed call ends silently.
        excuteTask(context, Request.Method.POST, API_REVIEW_REWARD, params, DEFAULT_RETRY_COUNT, CommonResult.class, lis, null);
    }

    /**
     * 푸시 토큰 삭제
     *
     * @param context
     * @param pushToken
     * @param lis
     * @param errorListener
     */
    public void unregistPushToken(final Context context, String pushToken, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        // Only the token is sent, with no apiVersion, and the raw reply string is passed back.
        params.put("deviceToken", pushToken);

        excuteTask(context, Request.Method.POST, API_UNREG_PUSH_TOKEN, params, DEFAULT_RETRY_COUNT, String.class, lis, errorListener);
    }

    /**
     * 강좌 리스트
     *
     * @param context
     * @param cateId
     * @param lis
     * @param errorListener
     */
    public void getCourseList(final Context context, String cateId, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("cateId", cateId);

        // cateId goes into the query unencoded, as the caller passes it.
        excuteTask(context, Request.Method.GET, API_COURSE_LIST + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResBrametroContents.class, lis, errorListener);
    }

    /**
     * 메뉴 리스트
     *
     * @param context
     * @param lis
     * @param errorListener
     */
    public void getMenuList(final Context context, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");

        excuteTask(context, Request.Method.GET, API_MENU_LIST + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResMenuList.class, lis, errorListener);
    }

    /**
     * 뉴스 리스트
     *
     * @param context
     * @param displayType
     * @param yearMonth
     * @param lis
     * @param errorListener
     */
    public void getNewsList(final Context context, int displayType, String yearMonth, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");

        // displayType is sent only when it is exactly 1; any other value leaves the field out.
        if (displayType == 1) {
            params.put("displayType", String.valueOf(displayType));
        }
        if (yearMonth != null) {
            // yearMonth is URL-encoded because it is placed straight into the query string.
            params.put("yearMonth", CURLDecoder.encode(yearMonth, CURLDecoder.CHARSET_UTF8));
        }

        excuteTask(context, Request.Method.GET, API_PUSH_NEWS + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResNews.class, lis, errorListener);
    }

    /**
     * 뉴스 내용
     *
     * @param context
     * @param newsID
     * @param lis
     * @param errorListener
     */
    public void getNewsDetail(final Context context, String newsID, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("newsID", newsID);

        excuteTask(context, Request.Method.GET, API_PUSH_NEWS_DETAIL + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResNewsDetail.class, lis, errorListener);
    }

    /**
     * 단어 테스트 점수 등록
     *
     * @param context
     * @param isLecture
     * @param wordTestResultId
     * @param score
     * @param lis
     * @param errorListener
     */
    public void sendWordTestScore(final Context context, boolean isLecture, int wordTestResultId, int score, Response.Listener lis, Response.ErrorListener errorListener) {
        String url;

        // Course-bound tests and standalone tests post their scores to different endpoints; the
        // body is the same for both.
        if (isLecture) {
            url = API_WORD_TEST_SCORE_FOR_COURSE;
        } else {
            url = API_WORD_TEST_SCORE;
        }

        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("wordTestResultId", String.valueOf(wordTestResultId));
        params.put("score", String.valueOf(score));

        excuteTask(context, Request.Method.POST, url, params, DEFAULT_RETRY_COUNT, String.class, lis, errorListener);
    }

    /**
     * 단어 테스트 리스트 얻기
     *
     * @param context
     * @param cateId
     * @param lis
     * @param errorListener
     */
    public void getWordTest(final Context context, int cateId, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        // A negative cateId such as -1 leaves the filter out, so the request is sent without a
        // category.
        if (cateId > -1) {
            params.put("cateId", String.valueOf(cateId));
        }

        excuteTask(context, Request.Method.GET, API_WORD_TEST + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResWordTest.class, lis, errorListener);
    }

    /**
     * 단어 테스트 카테고리 리스트 얻기
     *
     * @param context
     * @param lis
     * @param errorListener
     */
    public void getWordTestCate(final Context context, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");

        excuteTask(context, Request.Method.GET, API_WORD_TEST_CATE + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResWordTestCate.class, lis, errorListener);
    }

    /**
     * 단어장 추가
     *
     * @param context
     * @param params
     * @param lis
     * @param errorListener
     */
    public void addWordBook(final Context context, Map<String, String> params, Response.Listener lis, Response.ErrorListener errorListener) {
        // With no signed-in member this opens the sign-in screen tagged WORDBOOK and returns. No
        // request is sent and neither listener is called.
        if (ServiceManager.getMemberInfo(context) == null) {
            Intent intent = new Intent(context, ActivitySignin.class);
            intent.putExtra("signupType", "WORDBOOK");
            context.startActivity(intent);
            return;
        }
        // getParams writes into the caller's own map and returns that same map, so the caller's
        // map gains the common fields.
        params = getParams(context, params, true);
        params.put("apiVersion", "3");

        excuteTask(context, Request.Method.POST, API_WORD_BOOK, params, DEFAULT_RETRY_COUNT, ResWordBook.class, lis, errorListener);
    }

    /**
     * 단어장 삭제
     *
     * @param context
     * @param params
     * @param lis
     * @param errorListener
     */
    public void deleteWordBook(final Context context, Map<String, String> params, Response.Listener lis, Response.ErrorListener errorListener) {
        // Same sign-in gate as addWordBook; without a member, nothing is sent.
        if (ServiceManager.getMemberInfo(context) == null) {
            Intent intent = new Intent(context, ActivitySignin.class);
            intent.putExtra("signupType", "WORDBOOK");
            context.startActivity(intent);
            return;
        }

        // The common fields are added into the map supplied by the caller.
        params = getParams(context, params, true);
        params.put("apiVersion", "3");

        excuteTask(context, Request.Method.POST, API_WORD_BOOK_DEL, params, DEFAULT_RETRY_COUNT, ResWordBook.class, lis, errorListener);
    }

    /**
     * 단어장 리스트
     *
     * @param context
     * @param lis
     * @param errorListener
     */
    public void getWordBook(final Context context, Response.Listener lis, Response.ErrorListener errorListener) {
        // Even the read-only list requires a member; otherwise the sign-in screen opens and the
        // call ends.
        if (ServiceManager.getMemberInfo(context) == null) {
            Intent intent = new Intent(context, ActivitySignin.class);
            intent.putExtra("signupType", "WORDBOOK");
            context.startActivity(intent);
            return;
        }

        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");

        excuteTask(context, Request.Method.GET, API_WORD_BOOK + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResWordBook.class, lis, errorListener);
    }

    /**
     * 자료실 리스트
     *
     * @param context
     * @param offset
     * @param category
     * @param lis
     * @param errorListener
     */
    public void getDataRoomList(final Context context, int offset, int category, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        // The offset argument is sent under the name page.
        params.put("page", String.valueOf(offset));
        params.put("category", String.valueOf(category));

        excuteTask(context, Request.Method.GET, API_DATA_ROOMS + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResDataRoom.class, lis, errorListener);
    }

    /**
     * 자료실 상세
     *
     * @param context
     * @param id
     * @param lis
     * @param errorListener
     */
    public void getDataRoomDetail(final Context context, int id, Response.Listener lis, Response.ErrorListener errorListener) {

        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion", "3");
        params.put("id", String.valueOf(id));
        // The reply is parsed into the nested detail type, not the list type.
        excuteTask(context, Request.Method.GET, API_DATA_ROOM_VIEW + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResDataRoom.DataRoomDetail.class, lis, errorListener);
    }

    /**
     * 틈새 시간 강좌
     *
     * @param context
     * @param cateId
     * @param lis
     * @param errorListener
     */
    public void getCommuteCourses(final Context context, String cateId, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("cateId", cateId);
        params.put("apiVersion", "3");
        // The raw reply string is returned, so the caller parses it.
        excuteTask(context, Request.Method.GET, API_COMMUTE_COURSE + getParamsStr(params), null, DEFAULT_RETRY_COUNT, String.class, lis, errorListener);
    }

    /**
     * 틈새 시간 강좌 : 강좌 수강
     *
     * @param context
     * @param courseId
     * @param lis
     * @param errorListener
     */
    public void getCommuteLectures(final Context context, String courseId, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("courseId", courseId);
        params.put("apiVersion", "3");
        // Like getCommuteCourses, the listener receives the unparsed reply string.
        excuteTask(context, Request.Method.GET, API_COMMUTE_LECTURE + getParamsStr(params), null, DEFAULT_RETRY_COUNT, String.class, lis, errorListener);
    }

    /**
     * 강좌 소개
     *
     * @param context
     * @param courseId
     * @param lis
     * @param errorListener
     */
    public void getCourseIntroduce(final Context context, String courseId, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);

        params.put("apiVersion", "3");
        params.put("courseId", courseId);

        excuteTask(context, Request.Method.GET, API_COURSE_INTRODUCE + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResCourseIntroduce.class, lis, errorListener);
    }

    /**
     * 강좌 강의 리스트
     *
     * @param context
     * @param courseId
     * @param lis
     * @param errorListener
     */
    public void getLectureList(final Context context, String courseId, Response.Listener lis, Response.ErrorListener errorListener) {
        // When a free-trial code is stored it is sent as trialcode in lower case; otherwise the
        // field is left out.
        String trialCode = FreeExperienceManager.getTrialCode(context);
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("courseId", courseId);
        params.put("apiVersion","3");

        if (trialCode != null) {
            params.put("trialcode", trialCode);
        }

        excuteTask(context, Request.Method.GET, API_LECTURE_LIST + getParamsStr(params), null, DEFAULT_RETRY_COUNT,ResLectureContents.class, lis, errorListener);
    }

    /**
     * 강좌 강의 상세
     *
     * @param context
     * @param studyId
     * @param studyType
     * @param lis
     * @param errorListener
     */
    public void getLectureDetail(final Context context, int studyId, String studyType, Response.Listener lis, Response.ErrorListener errorListener) {
        // The trial code is attached the same way as in getLectureList, and the reply is passed
        // back unparsed.
        String trialCode = FreeExperienceManager.getTrialCode(context);
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion","3");
        params.put("studyId", String.valueOf(studyId));
        params.put("studyType", studyType);

        if (trialCode != null) {
            params.put("trialcode", trialCode);
        }

        excuteTask(context, Request.Method.GET, API_LECTURE_DETAIL + getParamsStr(params), null, DEFAULT_RETRY_COUNT, String.class, lis, errorListener);
    }

    /**
     * 강좌 강의 질문 답변 리스트
     *
     * @param context
     * @param studyId
     * @param offset
     * @param lis
     * @param errorListener
     */
    public void getAnswerList(final Context context, int studyId, int offset, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion","3");
        params.put("offset", String.valueOf(offset));

        // A studyId of 0 leaves the filter out, so only offset narrows the list.
        if (studyId != 0) {
            params.put("studyId", String.valueOf(studyId));
        }

        excuteTask(context, Request.Method.GET, API_QNA + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResQNAInfos.class, lis, errorListener);
    }

    /**
     * 강좌 강의 질문 등록
     *
     * @param context
     * @param studyId
     * @param subject
     * @param question
     * @param lis
     * @param errorListener
     */
    public void registQuestion(final Context context, int studyId, String subject, String question, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion","3");
        params.put("studyId", String.valueOf(studyId));
        params.put("subject", subject);
        params.put("question", question);

        // Retry count is 1 instead of the default.
        excuteTask(context, Request.Method.POST, API_QNA, params, 1, ResQuestionReg.class, lis, errorListener);
    }

    /**
     * 메일 질문 등록 정보 가져오기
     *
     * @param context
     * @param lis
     * @param errorListener
     */
    public void getMailQuestionInfo(final Context context, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion","3");

        // A GET with a retry count of 1.
        excuteTask(context, Request.Method.GET, API_MAIL_QUESTION + getParamsStr(params), null, 1, ResMailQuestionInfo.class, lis, errorListener);
    }

    /**
     * 메일 질문 등록
     *
     * @param context
     * @param category
     * @param email
     * @param name
     * @param subject
     * @param question
     * @param lis
     * @param errorListener
     */
    public void registMailQuestion(final Context context, int category, String email, String name, String subject, String question, Response.Listener lis, Response.ErrorListener errorListener) {
        // The category number becomes text first so it can be encrypted like the other fields. For
        // example, 2 becomes "2" before encryption.
        String _category = String.valueOf(category);
        String _name = name;
        String _email = email;
        String _subject = subject;
        String _question = question;

        // AES 인코딩 (실패하면 그 이후 값은 원문 그대로 사용)
        try {
            _name = CCrypto.encodeAES(name);
            _email = CCrypto.encodeAES(email);
            _category = CCrypto.encodeAES(_category);
            _subject = CCrypto.encodeAES(subject);
            _question = CCrypto.encodeAES(question);
        } catch (Exception e) {
        }

        // No user token is added, so this also works without signing in.
        Map<String, String> params = getParams(context, new HashMap<String, String>(), false);

        params.put("apiVersion","3");
        params.put("name", _name);
        params.put("category", _category);
        params.put("email", _email);
        params.put("subject", _subject);
        params.put("question", _question);

        excuteTask(context, Request.Method.POST, API_MAIL_QUESTION, params, 1, ResQuestionReg.class, lis, errorListener);
    }

    /**
     * 무료 체험 등록
     *
     * @param context
     * @param sn
     * @param lis
     * @param errorListener
     */
    public void registFreepass(final Context context, String sn, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);

        params.put("apiVersion","3");
        params.put("sn", sn);

        // The serial number sn is posted unencrypted with the user token and a single retry.
        excuteTask(context, Request.Method.POST, API_COUPON_REG, params, 1, ResCouponReg.class, lis, errorListener);
    }

    /**
     * 쿠폰 정보
     * @param context
     * @param lis
     */
    public void requestCoupon(final Context context, Response.Listener lis) {
        return;
    }

    /**
     * 나의 이용권 정보
     *
     * @param context
     * @param lis
     * @param errorListener
     */
    public void getMyTickets(final Context context, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion","3");

        // The ticket list comes back parsed into ResTicket.
        excuteTask(context, Request.Method.GET, API_GET_MY_FREEPASSES + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResTicket.class, lis, errorListener);
    }

    /**
     * 나의 출결 조회
     *
     * @param context
     * @param date
     * @param serviceCate
     * @param lis
     * @param errorListener
     */
    public void getAttendanceList(final Context context, String date, String serviceCate, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion","3");
        params.put("date", date);
        params.put("serviceCate", serviceCate);
        // isSummary is always "1" here, so callers cannot ask for a non-summary result through
        // this method.
        params.put("isSummary", "1");

        excuteTask(context, Request.Method.GET, API_GET_ATTENDANCE_STATE + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResAttendance.class, lis, errorListener);
    }

    /**
     * 1-2-3 캠프 준비 정보
     *
     * @param context
     * @param uniCourseNumber
     * @param lis
     * @param errorListener
     */
    public void getCampPrepareInfo(Context context, String uniCourseNumber, Response.Listener lis, Response.ErrorListener errorListener) {
        Map<String, String> params = getParams(context, new HashMap<String, String>(), true);
        params.put("apiVersion","3");
        // The course number is sent under the key uninum.
        params.put("uninum", uniCourseNumber);

        excuteTask(context, Request.Method.GET, API_CAMP_PREPARE_INFO + getParamsStr(params), null, DEFAULT_RETRY_COUNT, ResCampPrepare.class, lis, errorListener);
    }

    /**
     * 튜토리얼 푸시 요청
     *
     * @param context
     * @param deviceToken
     * @param lis
     * @param errorListener
     */
    public void requestTutorialPush(Context context, String deviceToken, Response.Listener lis, Response.ErrorListener errorListener) {
       // No user token is added; the device token is sent under the array-style key deviceToken[].
       Map<String, String> params = getParams(context, new HashMap<String, String>(), false);
       params.put("apiVersion", "3");
       params.put("code", "signPopup");
       params.put("deviceToken[]", deviceToken);

       excuteTask(context, Request.Method.POST, API_PUSH_MESSAGE, params, DEFAULT_RETRY_COUNT, ResWordBook.class, lis, errorListener);
    }

    /**
     * Joins every entry as key=value followed by &, for example {a=1} gives "a=1&". No "?" is
     * added and values are not encoded, which is why some callers encode them first. HashMap does
     * not fix the order of the entries.
     */
    public String getParamsStr(Map<String, String> param) {
        String str = "";
        for (String key : param.keySet()) {
            str += key + "=" + param.get(key) + "&";
        }
        return str;
    }

    /**
     * API query param attach
     *
     * @param context
     * @param params
     * @param addToken
     * @return
     */
    public Map<String, String> getParams(final Context context, Map<String, String> params, boolean addToken) {
        // 공통
        String agent = CommonUtil.getDeviceAgent(context);
        // Version name and build code are read from the app; the code is turned into text.
        String appVersionName = CommonUtil.getAppVersionName(context);
        String appVersionCode = String.valueOf(CommonUtil.getAppVersionCode(context));
        String deviceModel = Build.MODEL;
        // Build.MODEL can contain spaces, so it is URL-encoded before it can reach a query string.
        deviceModel = CURLDecoder.encode(deviceModel, CURLDecoder.CHARSET_UTF8);
        String deviceType = CommonUtil.getDeviceType(context);
        String deviceVersion = Build.VERSION.RELEASE;
        String osType = "android";
        String storeType = "onestore";
        String keyType = "production";

        // Debug builds report sandbox instead of production in the development field.
        if (DeviceUtil.isDebugMode()) {
            keyType = "sandbox";
        }

        // The store defaults to onestore and is switched to googleplay only when InstallerManager
        // reports a Play install.
        if (InstallerManager.isGooglePlay()) {
            storeType = "googleplay";
        }
        // These keys go into the map passed in, so a key the caller already set with the same name
        // is overwritten.
        params.put("agent", agent);
        params.put("appName", "brametro");
        params.put("appVersion", appVersionName);
        params.put("appBuild", appVersionCode);
        params.put("deviceModel", deviceModel);
        params.put("deviceType", deviceType);
        params.put("deviceVersion", deviceVersion);
        params.put("osType", osType);
        params.put("storeType", storeType);
        params.put("development", keyType);

        // The token is added as AppMBUniNum only when requested and only when it is non-null and
        // non-empty; otherwise the call goes out without it.
        if (addToken) {
            String token = ServiceManager.getUserToken(context);
            if (token != null && !token.equals("")) {
                params.put("AppMBUniNum", token);
            }
        }

        // Returns the same map that was passed in, now holding the common fields.
        return params;
    }

    /**
     * 인터넷 작업 수행
     *
     * @param method
     * @param url
     * @param body
     * @param targetClass
     * @param listener
     */
    private void excuteTask(final Context context, int method, final String url, final Map<String, String> body, int retryCount, final Object targetClass,
                            final Response.Listener listener, final Response.ErrorListener error) {
        // The log keeps only the text before the first "?", so "path?a=1" is logged as "path".
        if (DeviceUtil.isDebugMode()) {
            // 쿼리에 사용자 토큰이 포함될 수 있으므로 주소만 기록
            Log.e(TAG, "url: " + url.split("\\?")[0]);
        }

        // The new request replaces the shared field before it is queued, which makes it the one
        // cancelTask will cancel.
        request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object res = response;

                try {
                    // String.class is the signal to skip parsing; any other type is treated as a
                    // Class and filled by CGson from the JSON text.
                    if (targetClass != String.class) {
                        res = new CGson().fromJson(response, (Class<?>) targetClass);
                    }
                    // With a null listener the reply is still parsed, then dropped.
                    if (listener != null) {
                        listener.onResponse(res);
                    }
                } catch (Exception ee) {
                    // Catches parse failures and also exceptions thrown inside the caller's
                    // listener; either one shows the generic dialog instead of reaching the
                    // caller.
                    CTAlert.showDialog(context, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vErr) {
                // With no error listener every failure is ignored, including the toasts and the
                // token cleanup below.
                if (error == null) {
                    return;
                }
                // NoConnectionError is checked before NetworkError because Volley makes it a
                // subclass of NetworkError. Swapping the order would send it to the plain
                // forwarding branch.
                if (vErr instanceof NoConnectionError) {
                    // During intro the caller gets the error; elsewhere only a toast is shown and
                    // the caller's listener is never called.
                    if (CApplication.isIntro) {
                        error.onErrorResponse(vErr);
                    } else {
                        Toast.makeText(context, "네트워크 상태 확인 후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                    }
                } else if (vErr instanceof TimeoutError) {
                    // Timeouts follow the same rule: forwarded during intro, a toast otherwise.
                    if (CApplication.isIntro) {
                        error.onErrorResponse(vErr);
                    } else {
                        Toast.makeText(context, "잠시 후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                    }
                } else if (vErr instanceof AuthFailureError) {

                    // 토큰이 유효하지 않을 때 발생, 회원정보 제거 후 안내
                    ServiceManager.removeAccountInfo(context);
                    // The message is built after the account is removed, then shown through the
                    // token guide before the error is forwarded.
                    String errMsg = ErrorManager.getErrorMessage(context, vErr);
                    CTAlert.unuseableTokenGuide(context, errMsg);
                    error.onErrorResponse(vErr);
                } else if (vErr instanceof ServerError) {
                    // Server, network and parse errors are passed on unchanged. A VolleyError of
                    // any other type matches no branch and reaches no listener.
                    error.onErrorResponse(vErr);
                } else if (vErr instanceof NetworkError) {
                    error.onErrorResponse(vErr);
                } else if (vErr instanceof ParseError) {
                    error.onErrorResponse(vErr);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map only for requests that carry a body; GET calls pass null
                // because their fields are already in the URL.
                return body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                // Declares a form-encoded body on every request, matching the key=value map
                // returned by getParams.
                header.put("Content-Type", "application/x-www-form-urlencoded");
                return header;
            }
        };

        // 5000 ms first timeout, with retryCount extra attempts. Using Volley's default multiplier
        // of 1, each retry doubles the timeout, so a count of 3 allows up to four attempts with
        // timeouts of 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                retryCount,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared Volley queue; the callbacks above run when the request completes.
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }
}
