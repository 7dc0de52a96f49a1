// The replacement of the study REST API server for local runs and tests: the endpoints. Each one
// reads the parameters APIModule sends and answers the JSON the app parses (field names as in
// com.brametro.Response), from the catalogue (Data) and the in-memory state (Store). Failures
// are an HTTP error status with {"message": ...}, which ErrorManager.getErrorMessage shows.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every endpoint funnels through handle: the exact path picks a handler, the handler checks the
 * HTTP method and its parameters, reads the catalogue and changes the in-memory state, and either
 * returns the answer's JSON or throws Failure. Each handler runs its checks before it writes to
 * the Store, so a request that fails changes nothing. The exceptions are useCert, which marks a
 * cert used before its caller finishes, and lectureDetail, which records progress only once the
 * answer is built.
 */
final class Api {
    /** The key of Utils/CCrypto (AES/ECB/PKCS5Padding, Base64): part of the app's protocol. */
    private static final String AES_KEY = "AES_KEY_16_BYTES";
    /**
     * The name of the parameter that carries the session token handed out by signin and signup. It
     * is read through Req.p, so a blank value or the literal text "null" counts as no token at
     * all.
     */
    static final String TOKEN = "AppMBUniNum";
    /**
     * Page size for answerList. The client sends an item offset rather than a page number. With 23
     * questions, offset 10 returns items 11 to 20, and pageCnt is (23 + 9) / 10 = 3.
     */
    private static final int QNA_PAGE = 10;
    /**
     * Lifetime of an SMS cert in minutes. useCert and confirmCert both treat a cert as expired
     * only when issued + 10 minutes is strictly before now, so a cert still works at exactly ten
     * minutes.
     */
    private static final int CERT_MINUTES = 10;
    /**
     * Used both to parse attendance's date parameter and to format requestDate, firstDate and
     * lastDate, so all three come back as six digits.
     */
    private static final DateTimeFormatter YYYYMM = DateTimeFormatter.ofPattern("yyyyMM");
    /**
     * The display format for ticket periods in myTickets and for the last valid day in useCoupon's
     * message.
     */
    private static final DateTimeFormatter DOTTED = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    /**
     * Checked with matches(), so the whole string must fit. "010-1234-5678" and "011-123-4567"
     * pass; "0101234-5678" and "+82-10-1234-5678" fail. It is shared by the joined sign-up and
     * modify numbers (through mobile()), by requestCert and by reviewReward.
     */
    private static final Pattern MOBILE = Pattern.compile("01\\d-\\d{3,4}-\\d{4}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /**
     * The pattern admits 4 to 40 characters taken from letters, digits, '_', '.', '@' and '-'.
     * signup checks the id against it as typed, before the id is lowercased for storage.
     */
    private static final Pattern MEMBER_ID = Pattern.compile("[A-Za-z0-9_.@-]{4,40}");

    /** One request: the API path after the version prefix, and all parameters (query and form body). */
    static final class Req {
        /**
         * Compared case-sensitively against "GET" or "POST" by method() and by the two paths that
         * accept both.
         */
        final String method;
        final String path;
        /**
         * The raw values, untrimmed. aes() and indexed() read this map directly, while most
         * handlers go through p().
         */
        final Map<String, String> params;

        Req(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        /**
         * Normalises a parameter: it trims it and turns an empty string or the text "null" into
         * null. For example, " 12 " gives "12", and "  " or "null" gives null, which makes
         * required() and intParam() treat such a value as missing.
         */
        String p(String name) {
            String v = params.get(name);
            if (v == null) {
                return null;
            }
            v = v.trim();
            return v.isEmpty() || v.equals("null") ? null : v;
        }
    }

    /** An answer with an HTTP error status and a JSON body {"message": ...}. */
    static final class Failure extends Exception {
        /**
         * The HTTP status the server answers with. body is the JSON sent alongside it.
         */
        final int status;
        final JsonObject body = new JsonObject();

        /**
         * The message becomes both the exception message and the "message" field the app displays.
         */
        Failure(int status, String message) {
            super(message);
            this.status = status;
            body.addProperty("message", message);
        }

        /** For ResSign answers, which also carry result 2 (fail). */
        Failure signResult() {
            body.addProperty("result", 2);
            return this;
        }
    }

    private final Data data;
    private final Store store;

    Api(Data data, Store store) {
        this.data = data;
        this.store = store;
    }

    /**
     * Paths are matched exactly and case-sensitively, which is why "member/myCourse" and
     * "Member/login" are separate spellings. Each case checks the method before calling its
     * handler, so a wrong method answers 405 without running the handler.
     */
    JsonElement handle(Req r) throws Failure {
        switch (r.path) {
            case "Service/info": method(r, "GET"); return serviceInfo(r);
            case "Member/login": method(r, "POST"); return signin(r);
            case "Member/member": method(r, "POST"); return signup(r);
            case "Member/modify": method(r, "POST"); return modify(r);
            case "Member/smsCertNumber": method(r, "POST"); return requestCert(r);
            case "Member/smsCertCheck": method(r, "POST"); return confirmCert(r);
            case "member/myCourse": method(r, "GET"); return myCourse(r);
            case "member/myTicket": method(r, "GET"); return myTickets(r);
            case "member/myAttendLists": method(r, "GET"); return attendance(r);
            case "Push/regPushToken": method(r, "POST"); return registerPush(r);
            case "Push/unRegPushToken": method(r, "POST"); return unregisterPush(r);
            case "Lecture/course": method(r, "GET"); return courseList(r);
            case "Lecture/courseInfo": method(r, "GET"); return courseIntroduce(r);
            case "Lecture/lectures": method(r, "GET"); return lectureList(r);
            case "Lecture/detail": method(r, "GET"); return lectureDetail(r);
            // One path serves two calls. POST registers a question; any other method must be GET,
            // which lists the answers, or it answers 405.
            case "Lecture/question":
                if ("POST".equals(r.method)) {
                    return registerQuestion(r);
                }
                method(r, "GET");
                return answerList(r);
            // Both word-test result paths share one handler. The flag only tells which path was
            // used and is echoed back in the answer.
            case "Lecture/wordTestResult": method(r, "POST"); return wordTestScore(r, true);
            case "FreeWordTest/freewordTestResult": method(r, "POST"); return wordTestScore(r, false);
            case "FreeWordTest/freeWordTest": method(r, "GET"); return freeWordTest(r);
            case "FreeWordTest/freeWordTestCate": method(r, "GET"); return wordTestCategories(r);
            // Like Lecture/question: POST adds words to the word book, and GET lists it.
            case "WordBook/wordBook":
                if ("POST".equals(r.method)) {
                    return addWordBook(r);
                }
                method(r, "GET");
                return wordBookList(r);
            case "WordBook/wordBookDel": method(r, "POST"); return deleteWordBook(r);
            case "News/list": method(r, "GET"); return newsList(r);
            case "News/view": method(r, "GET"); return newsDetail(r);
            case "DataRoom/list": method(r, "GET"); return dataRoomList(r);
            case "DataRoom/view": method(r, "GET"); return dataRoomDetail(r);
            case "Commute/course": method(r, "GET"); return commuteCourses(r);
            case "Commute/lecture": method(r, "GET"); return commuteLectures(r);
            case "Coupon/useLectureCoupon": method(r, "POST"); return useCoupon(r);
            case "Coupon/coupons": method(r, "GET"); return popupCoupons(r);
            case "Coupon/valid": method(r, "GET"); return couponsValid(r);
            case "Review/reward": method(r, "POST"); return reviewReward(r);
            case "lecture/campPrepare": method(r, "GET"); return campPrepare(r);
            // A test hook that needs no token; it exposes the code requestCert only printed.
            case "_test/lastCertCode": method(r, "GET"); return lastCertCode();
            default:
                // An unknown path answers 404 and names the path it received.
                throw new Failure(404, "없는 API입니다: " + r.path);
        }
    }

    // ------------------------------------------------------------------ parameters and members

    private static void method(Req r, String expected) throws Failure {
        // Exact string comparison, so "post" in lower case is rejected with 405.
        if (!expected.equals(r.method)) {
            throw new Failure(405, r.path + " 는 " + expected + " 로 요청해야 합니다.");
        }
    }

    /**
     * Missing, blank or "null" values, as judged by Req.p, all answer 400 naming the parameter.
     */
    private static String required(Req r, String name) throws Failure {
        String v = r.p(name);
        if (v == null) {
            throw new Failure(400, "필수 값이 없습니다: " + name);
        }
        return v;
    }

    /**
     * A null fallback makes the parameter mandatory. Otherwise a missing value gives the fallback,
     * and a value that Integer.parseInt rejects, such as "abc", "1.5" or "99999999999" (which
     * overflows int), answers 400 instead of throwing.
     */
    private static int intParam(Req r, String name, Integer fallback) throws Failure {
        String v = r.p(name);
        if (v == null) {
            if (fallback == null) {
                throw new Failure(400, "필수 값이 없습니다: " + name);
            }
            return fallback;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Failure(400, "숫자가 아닙니다: " + name + "=" + v);
        }
    }

    /**
     * URLDecoder also turns '+' into a space. A malformed escape such as "%zz" throws
     * IllegalArgumentException, and then the input is returned unchanged instead of failing the
     * request.
     */
    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * A field sent as Utils/CCrypto.encodeAES(value): Base64 (with line breaks) of AES/ECB/PKCS5.
     * Some are URL-encoded once more before form encoding (signin's mbPassword): Base64 has no
     * '%', so a value still holding one is decoded again first.
     */
    private static String aes(Req r, String name, boolean mandatory) throws Failure {
        // Reads the raw map rather than p(), so only a missing or all-blank value counts as
        // absent. Absent is 400 when mandatory, and null otherwise.
        String v = r.params.get(name);
        if (v == null || v.trim().isEmpty()) {
            if (mandatory) {
                throw new Failure(400, "필수 값이 없습니다: " + name);
            }
            return null;
        }
        // Decodes only when a '%' is present, so a value that was URL-encoded just once by the
        // form is not decoded a second time.
        if (v.contains("%")) {
            v = urlDecode(v);
        }
        try {
            // The basic Base64 decoder rejects line breaks, so all whitespace is stripped before
            // decoding.
            byte[] bytes = Base64.getDecoder().decode(v.replaceAll("\\s", ""));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Any failure here, whether bad Base64, a length that is not a whole number of blocks,
            // or bad padding after decryption, falls into the catch below and answers 400 naming
            // the field.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Failure(400, "암호화된 값을 읽을 수 없습니다: " + name);
        }
    }

    /** The member of the token, or null without a token; an unknown token answers 401. */
    private Store.Member memberOrGuest(Req r) throws Failure {
        // The token is read through p(), so a blank token is treated as a guest rather than as an
        // unknown token.
        String token = r.p(TOKEN);
        if (token == null) {
            return null;
        }
        Store.Member m = store.memberOfToken(token);
        if (m == null) {
            // The 401 message is the service's msgTokenUnusable text, the same text serviceInfo
            // puts in msgToken for an unknown token.
            throw new Failure(401, Data.str(data.service, "msgTokenUnusable"));
        }
        return m;
    }

    /** The member of the token; a missing or unknown token answers 401. */
    private Store.Member member(Req r) throws Failure {
        // Builds on memberOrGuest: an unknown token has already answered 401 with the service
        // text, and a missing token answers 401 here with a login-required message.
        Store.Member m = memberOrGuest(r);
        if (m == null) {
            throw new Failure(401, "로그인이 필요합니다.");
        }
        return m;
    }

    /** The member of the token, or null for no or an unknown token (endpoints open to all). */
    private Store.Member optionalMember(Req r) {
        // Unlike memberOrGuest, an unknown token never answers 401 here. The request simply goes
        // on as a guest.
        return store.memberOfToken(r.p(TOKEN));
    }

    /**
     * The plain {"message": ...} answer body. Several handlers add more fields to it before
     * returning.
     */
    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    // ------------------------------------------------------------------ service info

    private JsonElement serviceInfo(Req r) {
        // Builds the app's start-up answer. appInfo, ctrlInfo, bannerInfo and popupInfo are deep
        // copies of the service data, so the answer shares no elements with the catalogue.
        // memberInfo and permitInfo take one of three shapes, depending on whether there is no
        // token, an unknown token or a known one.
        JsonObject o = new JsonObject();
        o.add("appInfo", data.service.get("appInfo").deepCopy());
        o.add("ctrlInfo", data.service.get("ctrlInfo").deepCopy());
        String token = r.p(TOKEN);
        // Looked up before the branches even when the token is null; the branches test token
        // first, so a null token always takes the guest shape.
        Store.Member m = store.memberOfToken(token);
        if (token == null) {
            o.add("memberInfo", JsonNull.INSTANCE);
            o.add("permitInfo", JsonNull.INSTANCE);
        } else if (m == null) {
            // A token this server did not issue (or no longer knows): the app sees usableToken
            // false, drops the account and shows msgToken (ActivityHome.tokenCheck).
            JsonObject mi = new JsonObject();
            mi.addProperty("name", "");
            mi.addProperty("point", "0");
            mi.addProperty("tel", "");
            mi.addProperty("email", "");
            mi.addProperty("couponCount", "0");
            mi.addProperty("msgToken", Data.str(data.service, "msgTokenUnusable"));
            mi.addProperty("usableToken", false);
            o.add("memberInfo", mi);
            o.add("permitInfo", JsonNull.INSTANCE);
        } else {
            // Fields of a known member. couponCount goes out as a string, counted when the request
            // arrives, so coupons that have ended since they were received drop out of it.
            JsonObject mi = new JsonObject();
            mi.addProperty("name", m.name);
            mi.addProperty("point", m.point);
            mi.addProperty("tel", m.tel);
            mi.addProperty("email", m.email);
            mi.addProperty("couponCount", String.valueOf(couponCount(m)));
            mi.addProperty("msgToken", Data.str(data.service, "msgTokenUsable"));
            mi.addProperty("usableToken", true);
            o.add("memberInfo", mi);
            // Only these two tabs appear, each resolved to its catalogue category through
            // data.categoryForTab.
            JsonObject permit = new JsonObject();
            permit.add("conversation", permitTab(m, data.categoryForTab("conversation")));
            permit.add("examination", permitTab(m, data.categoryForTab("examination")));
            o.add("permitInfo", permit);
        }
        o.add("bannerInfo", data.service.get("bannerInfo").deepCopy());
        o.add("popupInfo", data.service.get("popupInfo").deepCopy());
        return o;
    }

    /** The coupons the member received through Coupon/coupons that have not ended. */
    private int couponCount(Store.Member m) {
        // Counts the ids in the member's received-coupon set whose coupon has not passed its
        // endDateTime. If ids 3 and 5 were received and coupon 5 has ended, the count is 1.
        int n = 0;
        for (int id : store.receivedCoupons(m.id)) {
            if (!couponEnded(coupon(id))) {
                n++;
            }
        }
        return n;
    }

    /**
     * The cateId is sent as an int parsed from the catalogue string, so catalogue category ids
     * must be numeric. The Store is queried with the string form. permit means a ticket active
     * now; prepayment means any ticket the member has held in the category.
     */
    private JsonObject permitTab(Store.Member m, JsonObject cate) {
        JsonObject tab = new JsonObject();
        String cateId = Data.str(cate, "cateId");
        tab.addProperty("cateId", Integer.parseInt(cateId));
        tab.addProperty("cateName", Data.str(cate, "name"));
        tab.addProperty("permit", store.hasActiveTicket(m.id, cateId));
        tab.addProperty("prepayment", store.hadTicket(m.id, cateId));
        return tab;
    }

    // ------------------------------------------------------------------ members

    private static JsonObject sign(String message, String token) {
        // The ResSign success shape: result 1 with the token, where Failure.signResult marks
        // failures with result 2.
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("result", 1);
        o.addProperty("token", token);
        return o;
    }

    /**
     * Both fields arrive AES-encoded. The id is looked up lowercased, so ids are case-insensitive,
     * while the password must match exactly. An unknown id answers 404 and a wrong password 400,
     * both with result 2.
     */
    private JsonElement signin(Req r) throws Failure {
        String id = aes(r, "mbId", true);
        String password = aes(r, "mbPassword", true);
        Store.Member m = store.members.get(id.toLowerCase());
        if (m == null) {
            throw new Failure(404, "가입되지 않은 아이디입니다.").signResult();
        }
        if (!m.password.equals(password)) {
            throw new Failure(400, "비밀번호가 일치하지 않습니다.").signResult();
        }
        // Every successful login asks store.newToken for a token and returns it with a greeting
        // that uses the member's name.
        return sign(m.name + "님, 로그인되었습니다.", store.newToken(m.id));
    }

    /**
     * Joins the three parts with dashes and checks the result against MOBILE. "010", "1234",
     * "5678" give "010-1234-5678", the form stored as tel and compared with the cert's mobile.
     */
    private static String mobile(String m1, String m2, String m3) throws Failure {
        String mobile = m1 + "-" + m2 + "-" + m3;
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Failure(400, "휴대폰 번호를 확인해 주세요.");
        }
        return mobile;
    }

    /** Checks (and uses up) a cert pair sent AES-encoded with a sign-up or a member info change. */
    private void useCert(String certKey, String certCode, String mobile) throws Failure {
        // The checks run in a fixed order: unknown key, already used, expired, wrong code, then a
        // different phone number. Each answers 400 with result 2, and the first that fails decides
        // the message.
        Store.Cert cert = store.certs.get(certKey);
        if (cert == null) {
            throw new Failure(400, "휴대폰 인증을 다시 진행해 주세요.").signResult();
        }
        if (cert.used) {
            throw new Failure(400, "이미 사용한 인증번호입니다. 다시 인증해 주세요.").signResult();
        }
        if (cert.issued.plusMinutes(CERT_MINUTES).isBefore(LocalDateTime.now())) {
            throw new Failure(400, "인증 시간이 지났습니다. 다시 인증해 주세요.").signResult();
        }
        if (!cert.code.equals(certCode)) {
            throw new Failure(400, "인증번호가 일치하지 않습니다.").signResult();
        }
        if (!cert.mobile.equals(mobile)) {
            throw new Failure(400, "인증한 휴대폰 번호와 다릅니다.").signResult();
        }
        // Marked only after every check passes, so a failed attempt does not burn the cert. Once
        // marked, the same pair cannot serve a second sign-up or modify.
        cert.used = true;
    }

    /**
     * Every field is AES-encoded. Fields are decoded and the mobile number is checked first. The
     * id pattern, password length, name length (1 to 20 after trimming), email shape and duplicate
     * id are checked next, and the SMS cert last. The new member is stored only after all of these
     * pass.
     */
    private JsonElement signup(Req r) throws Failure {
        String id = aes(r, "mbId", true);
        String password = aes(r, "mbPassword", true);
        String name = aes(r, "mbName", true).trim();
        String email = aes(r, "mbEmail", true).trim();
        // The three mobile parts are decoded and joined here, before any id check, so a malformed
        // number is reported ahead of a bad id.
        String mobile = mobile(aes(r, "mbMobile1", true), aes(r, "mbMobile2", true), aes(r, "mbMobile3", true));
        if (!MEMBER_ID.matcher(id).matches()) {
            throw new Failure(400, "아이디는 영문, 숫자 4자 이상으로 입력해 주세요.").signResult();
        }
        if (password.length() < 4) {
            throw new Failure(400, "비밀번호는 4자 이상으로 입력해 주세요.").signResult();
        }
        if (name.isEmpty() || name.length() > 20) {
            throw new Failure(400, "이름을 확인해 주세요.").signResult();
        }
        if (!EMAIL.matcher(email).matches()) {
            throw new Failure(400, "이메일 주소를 확인해 주세요.").signResult();
        }
        // The duplicate check uses the lowercased id, so "Abcd" collides with an existing "abcd"
        // and answers 409.
        if (store.members.containsKey(id.toLowerCase())) {
            throw new Failure(409, "이미 사용 중인 아이디입니다.").signResult();
        }
        String certKey = aes(r, "certKey", false);
        String certCode = aes(r, "certCode", false);
        // Read from the service data on each call. With the flag false, a sign-up without a cert
        // pair goes through.
        boolean needCert = data.service.getAsJsonObject("ctrlInfo").get("useSignupSmsCert").getAsBoolean();
        // A cert pair that is sent is always checked, even when the flag is false. If only one of
        // the two is present, the pair counts as not sent.
        if (certKey != null && certCode != null) {
            useCert(certKey, certCode, mobile);
        } else if (needCert) {
            throw new Failure(400, "휴대폰 인증을 완료해 주세요.").signResult();
        }
        Store.Member m = new Store.Member();
        m.id = id;
        m.password = password;
        m.name = name;
        m.email = email;
        m.tel = mobile;
        // The map key is lowercased, while m.id keeps the case the user typed.
        store.members.put(id.toLowerCase(), m);
        // Sign-up also signs the member in, since it hands out a token at once.
        return sign("회원가입이 완료되었습니다. " + name + "님, 환영합니다!", store.newToken(m.id));
    }

    /**
     * Requires a known token. The current password must match. email is always replaced, a new
     * password must be at least 4 characters, and the phone changes only when a cert pair is sent,
     * in which case all three mobile parts become mandatory. Every check comes before the first
     * assignment, so a rejected request leaves the member as it was.
     */
    private JsonElement modify(Req r) throws Failure {
        Store.Member m;
        try {
            m = member(r);
        } catch (Failure f) {
            // The 401 from member() is rewrapped with result 2 so the app can read it as a ResSign
            // failure.
            throw f.signResult();
        }
        String password = aes(r, "mbPassword", true);
        if (!m.password.equals(password)) {
            throw new Failure(400, "현재 비밀번호가 일치하지 않습니다.").signResult();
        }
        String email = aes(r, "mbEmail", true).trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new Failure(400, "이메일 주소를 확인해 주세요.").signResult();
        }
        String newPassword = aes(r, "newPassword", false);
        if (newPassword != null && newPassword.length() < 4) {
            throw new Failure(400, "새 비밀번호는 4자 이상으로 입력해 주세요.").signResult();
        }
        String certKey = aes(r, "certKey", false);
        String certCode = aes(r, "certCode", false);
        String newTel = null;
        if (certKey != null && certCode != null) {
            newTel = mobile(aes(r, "mbMobile1", true), aes(r, "mbMobile2", true), aes(r, "mbMobile3", true));
            useCert(certKey, certCode, newTel);
        }
        m.email = email;
        if (newPassword != null) {
            m.password = newPassword;
        }
        if (newTel != null) {
            m.tel = newTel;
        }
        // Answers with the token the request sent; modifying a member does not issue a new token.
        return sign("회원정보가 수정되었습니다.", r.p(TOKEN));
    }

    private JsonElement requestCert(Req r) throws Failure {
        // The number arrives AES-encoded and must already be in dashed form, for example
        // "010-1234-5678", as it will be compared with the joined number at sign-up or modify.
        String mobile = aes(r, "mobileNo", true);
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Failure(400, "휴대폰 번호를 확인해 주세요.");
        }
        Store.Cert cert = store.newCert(mobile);
        // No SMS can be sent from here: the code goes to stdout and to GET _test/lastCertCode.
        System.out.println("[api-server] SMS cert code for " + mobile + ": " + cert.code + " (certKey " + cert.key + ")");
        // Only certKey goes back to the app; the code itself reaches the app only through the
        // printed line or the test hook.
        JsonObject o = message("인증번호를 보냈습니다. " + CERT_MINUTES + "분 안에 입력해 주세요.");
        o.addProperty("certKey", cert.key);
        return o;
    }

    /**
     * Key and code arrive plain, not AES-encoded. This checks only that the key exists, has not
     * expired and has the right code. It neither looks at nor sets used, and it ignores the phone
     * number, so it can be repeated; the cert is consumed later in useCert.
     */
    private JsonElement confirmCert(Req r) throws Failure {
        String key = required(r, "certKey");
        String code = required(r, "certCode");
        Store.Cert cert = store.certs.get(key);
        if (cert == null) {
            throw new Failure(404, "인증 요청을 찾을 수 없습니다. 인증번호를 다시 요청해 주세요.");
        }
        if (cert.issued.plusMinutes(CERT_MINUTES).isBefore(LocalDateTime.now())) {
            throw new Failure(400, "인증 시간이 지났습니다. 인증번호를 다시 요청해 주세요.");
        }
        if (!cert.code.equals(code)) {
            throw new Failure(400, "인증번호가 일치하지 않습니다.");
        }
        JsonObject o = message("success");
        o.addProperty("certKey", cert.key);
        return o;
    }

    /** Test hook: the last SMS cert code issued. */
    private JsonElement lastCertCode() throws Failure {
        // Reads store.lastCert, so only the most recent request is visible and it answers 404
        // until requestCert has run once.
        Store.Cert cert = store.lastCert;
        if (cert == null) {
            throw new Failure(404, "발급된 인증번호가 없습니다.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("certCode", cert.code);
        return o;
    }

    // ------------------------------------------------------------------ access and progress

    private boolean canStudy(Store.Member m, JsonObject lecture) {
        // Free lectures are open to everyone, guests included. Otherwise the lecture is mapped to
        // its course through lectureCourse, the course to its category through courseCategory, and
        // a ticket active in that category is needed.
        if (Data.flag(lecture, "free")) {
            return true;
        }
        String cateId = data.courseCategory.get(data.lectureCourse.get(Data.str(lecture, "lectureId")));
        return m != null && store.hasActiveTicket(m.id, cateId);
    }

    /**
     * Counts how many of this lecture's studies appear in the member's studied set. With 4 studies
     * of which 3 are studied it gives 3; a guest always gets 0.
     */
    private int studiedIn(Store.Member m, JsonObject lecture) {
        if (m == null) {
            return 0;
        }
        int n = 0;
        for (JsonElement s : lecture.getAsJsonArray("studies")) {
            if (store.studied(m.id).contains(s.getAsJsonObject().get("studyId").getAsInt())) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ courses and lectures

    private JsonElement courseList(Req r) throws Failure {
        // Rebuilds the category's tree: course categories hold subs, and subs hold courses. Each
        // course comes from data.courseJson with a 1-based index that starts again in every sub.
        String cateId = required(r, "cateId");
        JsonObject cate = data.categories.get(cateId);
        if (cate == null) {
            throw new Failure(404, "없는 카테고리입니다: " + cateId);
        }
        JsonArray cates = new JsonArray();
        for (JsonElement ce : cate.getAsJsonArray("courseCates")) {
            JsonObject cc = ce.getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (JsonElement se : cc.getAsJsonArray("subs")) {
                JsonObject sub = se.getAsJsonObject();
                JsonArray list = new JsonArray();
                int index = 1;
                for (String courseId : Data.strs(sub, "courses")) {
                    list.add(data.courseJson(data.courses.get(courseId), index++));
                }
                JsonObject so = new JsonObject();
                so.addProperty("courseCateSubId", Data.str(sub, "courseCateSubId"));
                so.addProperty("courseCateSubName", Data.str(sub, "courseCateSubName"));
                so.addProperty("courseCnt", list.size());
                so.add("courses", list);
                subs.add(so);
            }
            JsonObject co = new JsonObject();
            co.addProperty("courseCateId", Data.str(cc, "courseCateId"));
            co.addProperty("courseCateName", Data.str(cc, "courseCateName"));
            co.add("courseCateSubs", subs);
            cates.add(co);
        }
        JsonObject o = new JsonObject();
        o.addProperty("courseCateCnt", cates.size());
        o.add("courseCates", cates);
        return o;
    }

    /**
     * Shared by courseIntroduce, lectureList and commuteLectures: courseId is required and an
     * unknown id answers 404.
     */
    private JsonObject course(Req r) throws Failure {
        String courseId = required(r, "courseId");
        JsonObject course = data.courses.get(courseId);
        if (course == null) {
            throw new Failure(404, "없는 강좌입니다: " + courseId);
        }
        return course;
    }

    private JsonElement courseIntroduce(Req r) throws Failure {
        JsonObject course = course(r);
        JsonObject o = new JsonObject();
        // ActivityCourseIntroduce appends "&agent=..." so the address carries a query already.
        o.addProperty("url", Data.HOST + "/page/course?courseId=" + Data.str(course, "courseId"));
        return o;
    }

    /**
     * Open to guests; an unknown token also counts as a guest. Per lecture it marks each study as
     * studied or not, works out the percentage done and the open or closed state, and counts the
     * finished lectures for finishCnt.
     */
    private JsonElement lectureList(Req r) throws Failure {
        JsonObject course = course(r);
        Store.Member m = optionalMember(r);
        JsonArray lectures = new JsonArray();
        int finished = 0;
        for (JsonElement le : course.getAsJsonArray("lectures")) {
            JsonObject lecture = le.getAsJsonObject();
            JsonArray studyList = new JsonArray();
            for (JsonElement se : lecture.getAsJsonArray("studies")) {
                JsonObject study = se.getAsJsonObject();
                JsonObject so = new JsonObject();
                so.addProperty("isStudy", m != null && store.studied(m.id).contains(study.get("studyId").getAsInt()));
                so.addProperty("studyId", study.get("studyId").getAsInt());
                so.addProperty("studyName", Data.str(study, "studyName"));
                so.addProperty("studyType", Data.str(study, "studyType"));
                so.addProperty("lectureNum", Data.str(lecture, "lectureNum"));
                studyList.add(so);
            }
            int total = studyList.size();
            int done = studiedIn(m, lecture);
            // A lecture with no studies is never finished, even though zero of zero are done.
            boolean finish = total > 0 && done == total;
            if (finish) {
                finished++;
            }
            JsonObject lo = new JsonObject();
            lo.addProperty("lectureId", Data.str(lecture, "lectureId"));
            lo.addProperty("lectureName", Data.str(lecture, "lectureName"));
            lo.addProperty("lectureNum", Data.str(lecture, "lectureNum"));
            lo.addProperty("lectureUse", canStudy(m, lecture) ? "open" : "close");
            lo.addProperty("isFinish", finish);
            // Integer percentage, rounded down: 2 of 3 studies gives 66, not 67.
            lo.addProperty("progressSum", total == 0 ? 0 : done * 100 / total);
            lo.add("studyList", studyList);
            lectures.add(lo);
        }
        JsonObject o = new JsonObject();
        // The course block in this answer always carries index 1.
        o.add("course", data.courseJson(course, 1));
        o.addProperty("finishCnt", finished);
        o.addProperty("lectureCnt", lectures.size());
        o.add("lectures", lectures);
        return o;
    }

    /**
     * studyId and studyType are both mandatory, and the type must match the catalogue's. A
     * question study answers only whether the user may ask, needs no ticket and records nothing.
     * Any other type answers 402 when locked. Otherwise the builder is chosen by the content's
     * type, and for a signed-in member the study and today's attendance are recorded.
     */
    private JsonElement lectureDetail(Req r) throws Failure {
        int studyId = intParam(r, "studyId", null);
        String studyType = required(r, "studyType");
        JsonObject study = data.studies.get(studyId);
        if (study == null) {
            throw new Failure(404, "없는 학습입니다: " + studyId);
        }
        if (!studyType.equals(Data.str(study, "studyType"))) {
            throw new Failure(400, "학습 유형이 맞지 않습니다: " + studyId + " 는 " + Data.str(study, "studyType") + " 입니다.");
        }
        JsonObject lecture = data.lectureOfStudy(studyId);
        JsonObject content = data.contents.get(Data.str(study, "content"));
        Store.Member m = optionalMember(r);
        boolean open = canStudy(m, lecture);
        if ("question".equals(studyType)) {
            JsonObject o = new JsonObject();
            // Guests always get permit false here, even for a free lecture, because asking needs
            // an account.
            o.addProperty("permit", m != null && open);
            return o;
        }
        if (!open) {
            throw new Failure(402, "이용권이 있어야 볼 수 있는 강의입니다.");
        }
        JsonObject detail;
        // The switch goes by the content's own type, not by the study type from the request; a
        // content type no builder handles answers 500.
        switch (Data.str(content, "type")) {
            case "ebook_video": detail = ebookStudy(studyId, content); break;
            case "video": detail = videoStudy(studyId, content); break;
            case "word": detail = wordStudy(content); break;
            case "word_test": detail = wordTestStudy(m, content); break;
            case "sound": detail = soundStudy(studyId, content); break;
            case "record": detail = recordStudy(content); break;
            case "talk": detail = talkStudy(content); break;
            default: throw new Failure(500, "학습 내용을 만들 수 없습니다: " + studyId);
        }
        // Recording happens only after the detail was built, so a request that fails records no
        // progress. Guests can fetch open content without leaving a trace.
        if (m != null) {
            store.studied(m.id).add(studyId);
            JsonObject cate = data.categoryOfCourse(data.lectureCourse.get(Data.str(lecture, "lectureId")));
            // Attendance is kept per serviceCate of the lecture's category and per calendar day,
            // dated with the server's LocalDate.now().
            store.attend(m.id, Data.str(cate, "serviceCate"), LocalDate.now());
        }
        return detail;
    }

    /**
     * One fixed caption and video for every page. The caption file name carries studyId and page,
     * for example caption_12_3.srt, so each page gets its own name; videoStudy passes page 0.
     */
    private static JsonObject vod(int studyId, int page) {
        JsonObject caption = new JsonObject();
        caption.addProperty("index", 1);
        caption.addProperty("url", Data.media("lecture_video.srt"));
        caption.addProperty("fileName", "caption_" + studyId + "_" + page + ".srt");
        caption.addProperty("updateDate", Data.MEDIA_UPDATED);
        caption.addProperty("type", 2);
        caption.addProperty("nationalCode", "CN");
        caption.addProperty("srtservicekey", "srt-" + studyId + "-" + page);
        JsonArray captions = new JsonArray();
        captions.add(caption);
        JsonObject v = new JsonObject();
        v.addProperty("url", Data.media("lecture_video.avi"));
        v.addProperty("captionCnt", captions.size());
        v.add("captiones", captions);
        v.addProperty("updateDate", Data.MEDIA_UPDATED);
        return v;
    }

    /**
     * Pages are numbered from 1 in catalogue order. Only pages flagged video get a vod block,
     * built with that page's number.
     */
    private static JsonObject ebookStudy(int studyId, JsonObject content) {
        JsonArray pages = new JsonArray();
        int index = 1;
        for (JsonElement pe : content.getAsJsonArray("pages")) {
            JsonObject page = pe.getAsJsonObject();
            JsonObject po = new JsonObject();
            po.addProperty("index", index);
            po.addProperty("imgUrl", Data.media(Data.str(page, "img")));
            if (Data.flag(page, "video")) {
                po.add("vod", vod(studyId, index));
            }
            pages.add(po);
            index++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("useFlag", 1);
        o.addProperty("tab", Data.str(content, "tab"));
        o.addProperty("pdfCnt", pages.size());
        o.add("ebooks", pages);
        return o;
    }

    /**
     * The video-only shape: pdfCnt 0 and one vod block with page 0.
     */
    private static JsonObject videoStudy(int studyId, JsonObject content) {
        // No "ebooks" key: FragmentVideo looks captions up in video only when pdfes is null.
        JsonObject o = new JsonObject();
        o.addProperty("useFlag", 1);
        o.addProperty("tab", Data.str(content, "tab"));
        o.addProperty("pdfCnt", 0);
        o.add("video", vod(studyId, 0));
        return o;
    }

    /**
     * Each dictionary id becomes a word through data.studyWord, numbered from 1 in the order of
     * the content's dictIds.
     */
    private JsonObject wordStudy(JsonObject content) {
        JsonArray words = new JsonArray();
        int index = 1;
        for (int dictId : Data.ints(content, "dictIds")) {
            words.add(data.studyWord(dictId, index++));
        }
        JsonObject o = new JsonObject();
        o.addProperty("wordCnt", words.size());
        o.addProperty("useFlag", 1);
        o.addProperty("tab", Data.str(content, "tab"));
        o.add("words", words);
        return o;
    }

    /**
     * Every call creates a new TestResult first, with a null member id for guests. Its id is what
     * the client must send back to wordTestScore. cateAvgScore is the current average for this
     * member, or for guests, in the category.
     */
    private JsonObject wordTest(Store.Member m, int cateId, List<Integer> dictIds) {
        Store.TestResult result = store.newTestResult(m == null ? null : m.id, cateId);
        JsonArray words = new JsonArray();
        int index = 1;
        for (int dictId : dictIds) {
            words.add(data.testWord(dictId, index++));
        }
        JsonObject o = new JsonObject();
        o.addProperty("wordTestResultId", result.id);
        o.addProperty("wordTestCnt", words.size());
        o.addProperty("cateAvgScore", average(store.scores(m == null ? null : m.id, cateId)));
        o.add("wordTest", words);
        return o;
    }

    private JsonObject wordTestStudy(Store.Member m, JsonObject content) {
        return wordTest(m, Data.num(content, "cateId", 0), Data.ints(content, "dictIds"));
    }

    /**
     * Integer mean, rounded down: scores 70 and 85 give 77. An empty list gives 0 instead of
     * dividing by zero.
     */
    private static int average(List<Store.TestResult> results) {
        if (results.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (Store.TestResult t : results) {
            sum += t.score;
        }
        return sum / results.size();
    }

    /**
     * File names are built from the stem and each script's scriptType. The stem "listen_12" and
     * type "interview" give "listen_12_interview.srt" and "listen_12_interview.mp3", while the
     * URLs come from the script's own srt and mp3 entries.
     */
    private static JsonArray sounds(String fileStem, JsonObject content) {
        JsonArray sounds = new JsonArray();
        int index = 1;
        for (JsonElement se : content.getAsJsonArray("scripts")) {
            JsonObject script = se.getAsJsonObject();
            String type = Data.str(script, "scriptType");
            JsonObject so = new JsonObject();
            so.addProperty("index", index++);
            so.addProperty("scriptType", type);
            so.addProperty("scriptFileName", fileStem + "_" + type + ".srt");
            so.addProperty("scriptUrl", Data.media(Data.str(script, "srt")));
            so.addProperty("soundMP3Name", fileStem + "_" + type + ".mp3");
            so.addProperty("soundMP3Url", Data.media(Data.str(script, "mp3")));
            so.addProperty("updateDate", Data.MEDIA_UPDATED);
            sounds.add(so);
        }
        return sounds;
    }

    private static JsonObject soundStudy(int studyId, JsonObject content) {
        JsonArray sounds = sounds("listen_" + studyId, content);
        for (JsonElement s : sounds) {
            // The sound study answer carries no soundMP3Name, while the commute answer, built from
            // the same sounds(), keeps it.
            s.getAsJsonObject().remove("soundMP3Name");
        }
        JsonObject o = new JsonObject();
        o.addProperty("useFlag", 1);
        o.addProperty("tab", Data.str(content, "tab"));
        o.addProperty("soundCnt", sounds.size());
        o.add("sounds", sounds);
        // Fixed: the answer always selects "interview" as the current script type, whatever types
        // the content holds.
        o.addProperty("curScriptType", "interview");
        return o;
    }

    /**
     * One record per content line, numbered from 1. sentenceCnt is a fixed 3, matching the three
     * strings (Chinese, pinyin, Korean) handed to Data.sentences, and the content's isAnalysis is
     * copied into every record.
     */
    private static JsonObject recordStudy(JsonObject content) {
        JsonArray records = new JsonArray();
        int index = 1;
        for (JsonElement le : content.getAsJsonArray("lines")) {
            JsonObject line = le.getAsJsonObject();
            JsonObject ro = new JsonObject();
            ro.addProperty("index", index++);
            ro.addProperty("sentenceCnt", 3);
            ro.addProperty("nativeMP3Url", Data.media("sentence.mp3"));
            ro.add("sentences", Data.sentences(Data.str(line, "chn"), Data.str(line, "pinyin"), Data.str(line, "kor")));
            ro.addProperty("isAnalysis", Data.str(content, "isAnalysis"));
            records.add(ro);
        }
        JsonObject o = new JsonObject();
        o.addProperty("useFlag", 1);
        o.addProperty("tab", Data.str(content, "tab"));
        o.addProperty("recordCnt", records.size());
        o.add("records", records);
        return o;
    }

    /**
     * Built like recordStudy, but each line also carries its own orderType, and there is no
     * isAnalysis.
     */
    private static JsonObject talkStudy(JsonObject content) {
        JsonArray talks = new JsonArray();
        int index = 1;
        for (JsonElement le : content.getAsJsonArray("lines")) {
            JsonObject line = le.getAsJsonObject();
            JsonObject to = new JsonObject();
            to.addProperty("index", index++);
            to.addProperty("sentenceCnt", 3);
            to.addProperty("nativeMP3Url", Data.media("sentence.mp3"));
            to.addProperty("orderType", Data.str(line, "orderType"));
            to.add("sentences", Data.sentences(Data.str(line, "chn"), Data.str(line, "pinyin"), Data.str(line, "kor")));
            talks.add(to);
        }
        JsonObject o = new JsonObject();
        o.addProperty("useFlag", 1);
        o.addProperty("tab", Data.str(content, "tab"));
        o.addProperty("talkCnt", talks.size());
        o.add("talks", talks);
        return o;
    }

    // ------------------------------------------------------------------ my study, tickets, attendance

    private List<JsonObject> categoriesBySort() {
        // Ascending by sortId, with a missing sortId counting as 0. List.sort is stable, so ties
        // keep the order of data.categories.
        List<JsonObject> list = new ArrayList<>(data.categories.values());
        list.sort((a, b) -> Data.num(a, "sortId", 0) - Data.num(b, "sortId", 0));
        return list;
    }

    /**
     * A guest gets every category with an empty course list. A member sees a course when they hold
     * an active ticket in its category or have studied at least one of its studies. Take lectures
     * of 2, 2 and 2 studies with 1, 0 and 2 studied: courseProgress is 3 * 100 / 6 = 50, study is
     * 2 (lectures with any progress) and total is 3.
     */
    private JsonElement myCourse(Req r) throws Failure {
        Store.Member m = memberOrGuest(r);
        JsonArray sorts = new JsonArray();
        for (JsonObject cate : categoriesBySort()) {
            String cateId = Data.str(cate, "cateId");
            JsonArray courses = new JsonArray();
            if (m != null) {
                boolean permit = store.hasActiveTicket(m.id, cateId);
                for (JsonObject course : data.courses.values()) {
                    if (!cateId.equals(data.courseCategory.get(Data.str(course, "courseId")))) {
                        continue;
                    }
                    int lectures = 0;
                    int studiedLectures = 0;
                    int studies = 0;
                    int studiedStudies = 0;
                    for (JsonElement le : course.getAsJsonArray("lectures")) {
                        JsonObject lecture = le.getAsJsonObject();
                        int done = studiedIn(m, lecture);
                        lectures++;
                        studies += lecture.getAsJsonArray("studies").size();
                        studiedStudies += done;
                        if (done > 0) {
                            studiedLectures++;
                        }
                    }
                    // Without a ticket, a course stays listed only while it has progress, so
                    // studied courses remain visible after a ticket ends.
                    if (!permit && studiedStudies == 0) {
                        continue;
                    }
                    JsonObject co = new JsonObject();
                    co.addProperty("courseId", Data.str(course, "courseId"));
                    co.addProperty("courseTitle", Data.str(course, "courseTitle"));
                    // The catalogue key is courseSubtitle, while the answer key is courseSubTitle.
                    co.addProperty("courseSubTitle", Data.str(course, "courseSubtitle"));
                    co.addProperty("courseThumbnail", Data.media(Data.str(course, "cover")));
                    co.addProperty("courseProgress", studies == 0 ? 0 : studiedStudies * 100 / studies);
                    co.addProperty("study", studiedLectures);
                    co.addProperty("total", lectures);
                    co.addProperty("coursePermit", permit);
                    courses.add(co);
                }
            }
            JsonObject sort = new JsonObject();
            sort.addProperty("sortId", Data.num(cate, "sortId", 0));
            sort.addProperty("sortName", Data.str(cate, "name"));
            sort.addProperty("imageHeight", 0);
            sort.add("courses", courses);
            sorts.add(sort);
        }
        JsonObject o = new JsonObject();
        o.add("sortList", sorts);
        return o;
    }

    /**
     * Gives null for a serviceCate missing from serviceCateNames; attendance relies on that to
     * reject unknown values.
     */
    private String serviceCateName(String serviceCate) {
        return Data.str(data.root.getAsJsonObject("serviceCateNames"), serviceCate);
    }

    /**
     * Per category it lists the member's tickets with their period, the days left, the status, the
     * streak and the days attended within the period. It adds one attendance summary when the
     * category has at least one ticket. A guest gets every category with empty lists.
     */
    private JsonElement myTickets(Req r) throws Failure {
        Store.Member m = memberOrGuest(r);
        LocalDate today = LocalDate.now();
        JsonArray sorts = new JsonArray();
        for (JsonObject cate : categoriesBySort()) {
            String cateId = Data.str(cate, "cateId");
            String serviceCate = Data.str(cate, "serviceCate");
            JsonArray tickets = new JsonArray();
            JsonArray attendances = new JsonArray();
            if (m != null) {
                TreeSet<LocalDate> days = store.attended(m.id, serviceCate);
                int streak = store.streak(m.id, serviceCate);
                for (Store.Ticket t : store.tickets(m.id)) {
                    if (!t.cateId.equals(cateId)) {
                        continue;
                    }
                    // The period is treated as half-open, from start inclusive to end exclusive,
                    // so only days attended while the ticket ran are counted.
                    int inPeriod = days.subSet(t.start, true, t.end, false).size();
                    JsonObject to = new JsonObject();
                    // end is exclusive, so the last day shown is end minus one. A ticket running
                    // from day S with end S+30 shows S to S+29.
                    to.addProperty("date", t.start.format(DOTTED) + " ~ " + t.end.minusDays(1).format(DOTTED));
                    // Whole days from today until end, never below 0. While active, that counts
                    // today as a remaining day, so the last day shows 1.
                    to.addProperty("restDate", Math.max(0, (int) ChronoUnit.DAYS.between(today, t.end)));
                    to.addProperty("name", t.name);
                    to.addProperty("status", t.active(today) ? "학습중" : "기간만료");
                    // The current streak is shown only on a ticket active today; expired tickets
                    // show "0".
                    to.addProperty("hitAttendanceCount", String.valueOf(t.active(today) ? streak : 0));
                    to.addProperty("totalAttendanceCount", String.valueOf(inPeriod));
                    tickets.add(to);
                }
                if (tickets.size() > 0) {
                    JsonObject ao = new JsonObject();
                    // serviceCate goes out as an int, so the catalogue values must be numeric
                    // strings.
                    ao.addProperty("cateId", Integer.parseInt(serviceCate));
                    ao.addProperty("category", serviceCateName(serviceCate));
                    ao.addProperty("totalCount", days.size());
                    ao.addProperty("hitCount", "연속 " + streak + "일");
                    attendances.add(ao);
                }
            }
            JsonObject sort = new JsonObject();
            sort.addProperty("sortId", Data.num(cate, "sortId", 0));
            sort.addProperty("sortName", Data.str(cate, "name") + " 이용권");
            sort.addProperty("imageHeight", 0);
            sort.add("attendanceList", attendances);
            sort.add("tickets", tickets);
            sorts.add(sort);
        }
        JsonObject o = new JsonObject();
        o.add("sortList", sorts);
        return o;
    }

    /**
     * Requires a member. serviceCate defaults to "1" and must exist in serviceCateNames. The date
     * parameter is stripped to digits, and its first six are read as yyyyMM, so forms such as
     * yyyy-MM or yyyyMMdd also work. The answer lists one entry per day of that month up to today,
     * plus three summary counts.
     */
    private JsonElement attendance(Req r) throws Failure {
        Store.Member m = member(r);
        String serviceCate = r.p("serviceCate") == null ? "1" : r.p("serviceCate");
        if (serviceCateName(serviceCate) == null) {
            throw new Failure(400, "없는 서비스 구분입니다: " + serviceCate);
        }
        YearMonth now = YearMonth.now();
        YearMonth month = now;
        if (r.p("date") != null) {
            String digits = r.p("date").replaceAll("[^0-9]", "");
            if (digits.length() < 6) {
                throw new Failure(400, "날짜는 yyyyMM 으로 보내 주세요: " + r.p("date"));
            }
            try {
                month = YearMonth.parse(digits.substring(0, 6), YYYYMM);
            } catch (Exception e) {
                throw new Failure(400, "날짜는 yyyyMM 으로 보내 주세요: " + r.p("date"));
            }
        }
        TreeSet<LocalDate> days = store.attended(m.id, serviceCate);
        // firstDate is the earlier of the join month and the month of the earliest attendance, so
        // days attended before joining still fall inside the range.
        YearMonth first = YearMonth.from(m.joined);
        if (!days.isEmpty() && YearMonth.from(days.first()).isBefore(first)) {
            first = YearMonth.from(days.first());
        }
        JsonArray attends = new JsonArray();
        int inMonth = 0;
        // A month after the current one gets an empty day list; the summary is still filled.
        if (!month.isAfter(now)) {
            // In the current month, days after today are left out; earlier months list every day,
            // for example 1 to 29 for a leap-year February.
            int last = month.equals(now) ? LocalDate.now().getDayOfMonth() : month.lengthOfMonth();
            for (int d = 1; d <= last; d++) {
                boolean attended = days.contains(month.atDay(d));
                if (attended) {
                    inMonth++;
                }
                JsonObject a = new JsonObject();
                a.addProperty("isAttend", attended ? "true" : "false");
                a.addProperty("day", d);
                attends.add(a);
            }
        }
        JsonArray summary = new JsonArray();
        // Counts days attended in the requested month only, while the streak and the total count
        // over all months.
        summary.add(summaryItem("이번 달 출석", inMonth + "일"));
        summary.add(summaryItem("연속 출석", store.streak(m.id, serviceCate) + "일"));
        summary.add(summaryItem("누적 출석", days.size() + "일"));
        JsonObject o = new JsonObject();
        o.addProperty("requestDate", month.format(YYYYMM));
        o.addProperty("firstDate", first.format(YYYYMM));
        o.addProperty("lastDate", now.format(YYYYMM));
        o.add("summary", summary);
        o.add("attends", attends);
        return o;
    }

    private static JsonObject summaryItem(String title, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("value", value);
        return o;
    }

    /**
     * Answers 401 without a valid token even though the answer does not depend on the member. It
     * maps a camp's uninum to the course and lecture the app opens.
     */
    private JsonElement campPrepare(Req r) throws Failure {
        member(r);
        String uninum = required(r, "uninum");
        JsonObject camp = data.campPrepare.get(uninum);
        if (camp == null) {
            throw new Failure(404, "없는 캠프 강의입니다: " + uninum);
        }
        JsonObject o = new JsonObject();
        o.addProperty("courseId", Data.str(camp, "courseId"));
        o.addProperty("lectureId", Data.str(camp, "lectureId"));
        return o;
    }

    private JsonElement useCoupon(Req r) throws Failure {
        Store.Member m = member(r);
        // Uppercased before the lookup, so serial numbers are case-insensitive.
        String sn = required(r, "sn").toUpperCase();
        JsonObject serial = data.serials.get(sn);
        if (serial == null) {
            throw new Failure(404, "등록되지 않은 쿠폰 번호입니다. 번호를 다시 확인해 주세요.");
        }
        // Checks store.usedSerials before the date check, so a used and expired serial reports
        // used (409).
        if (store.usedSerials.contains(sn)) {
            throw new Failure(409, "이미 사용된 쿠폰 번호입니다.");
        }
        String validUntil = Data.str(serial, "validUntil");
        // validUntil is inclusive: a serial stops working only on the day after it. A serial
        // without validUntil never expires.
        if (validUntil != null && LocalDate.parse(validUntil).isBefore(LocalDate.now())) {
            throw new Failure(400, "사용 기간이 지난 쿠폰 번호입니다.");
        }
        Store.Ticket t = store.addTicket(m.id, serial, LocalDate.now());
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        // The last valid day shown is the ticket's exclusive end minus one, as in myTickets.
        o.addProperty("message", t.name + "이 등록되었습니다. (" + t.end.minusDays(1).format(DOTTED) + "까지)");
        return o;
    }

    // ------------------------------------------------------------------ event coupons, review reward

    private static final DateTimeFormatter COUPON_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Response/CommonResult as the callers of these three calls read it: retcode 0 on success and
     * retcontents the answer's JSON as a string, which they parse again from its toString().
     */
    private static JsonObject commonResult(String api, int retcode, String retmsg, JsonObject contents) {
        // addProperty with a null string stores JSON null, so an answer without contents carries
        // "retcontents": null rather than "null".
        JsonObject o = new JsonObject();
        o.addProperty("api", api);
        o.addProperty("retcode", retcode);
        o.addProperty("retmsg", retmsg);
        o.addProperty("retcontents", contents == null ? null : contents.toString());
        return o;
    }

    /**
     * Scans the data file's coupon list in order; an id that is not there gives null.
     */
    private JsonObject coupon(int id) {
        for (JsonElement e : data.root.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A coupon counts as ended from the moment of its endDateTime onwards. The value must be in
     * yyyy-MM-dd HH:mm:ss form.
     */
    private static boolean couponEnded(JsonObject coupon) {
        return !LocalDateTime.now().isBefore(LocalDateTime.parse(Data.str(coupon, "endDateTime"), COUPON_TIME));
    }

    /** The coupons an event popup (contentId = its id) names in the data file, as ResCoupons. */
    private JsonElement popupCoupons(Req r) throws Failure {
        // Walks every popup group in popupInfo and uses the first popup whose id matches contentId
        // and which names at least one coupon. For a signed-in member the coupon ids are added to
        // the received set that serviceInfo's couponCount reads. Guests get the coupons without
        // anything stored. When nothing matches, the answer is retcode 1024.
        String contentId = required(r, "contentId");
        for (JsonElement group : data.service.getAsJsonArray("popupInfo")) {
            for (JsonElement p : group.getAsJsonObject().getAsJsonArray("popup")) {
                JsonObject popup = p.getAsJsonObject();
                if (contentId.equals(Data.str(popup, "id")) && !Data.ints(popup, "coupons").isEmpty()) {
                    Store.Member m = optionalMember(r);
                    JsonArray coupons = new JsonArray();
                    for (int id : Data.ints(popup, "coupons")) {
                        coupons.add(coupon(id).deepCopy());
                        if (m != null) {
                            store.receivedCoupons(m.id).add(id);
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("introImgUrl", Data.str(popup, "image"));
                    o.add("coupons", coupons);
                    return commonResult(r.path, 0, "success", o);
                }
            }
        }
        return commonResult(r.path, 1024, "받을 수 있는 쿠폰이 없습니다.", null);
    }

    /** ResCouponsValid: a coupon is valid until its end date; an unknown one is not. */
    private JsonElement couponsValid(Req r) throws Failure {
        JsonArray list = new JsonArray();
        // A comma-separated list of coupon ids, each trimmed. Every entry gets a row, and an
        // unknown id is reported as not valid instead of being dropped.
        for (String no : required(r, "couponNos").split(",")) {
            JsonObject coupon = coupon(Integer.parseInt(no.trim()));
            JsonObject v = new JsonObject();
            v.addProperty("id", Integer.parseInt(no.trim()));
            v.addProperty("description", coupon == null ? "없는 쿠폰입니다." : Data.str(coupon, "description"));
            v.addProperty("valid", coupon != null && !couponEnded(coupon));
            list.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("couponValidList", list);
        return commonResult(r.path, 0, "success", o);
    }

    /**
     * ResGenFreepassCoupon for a review writer's phone number: once per number, a freepass serial
     * of the data file marked "reward" (ret 0), 2 for a number already rewarded, -1 for a number
     * that is no mobile number or when no reward serial is left.
     */
    private JsonElement reviewReward(Req r) throws Failure {
        // The already-rewarded check comes first, so a number that got a coupon gets ret 2 on
        // every later call. A number not matching MOBILE, or one that finds no free reward serial,
        // ends with ret -1. The outer retcode is 0 in all three cases.
        String phone = required(r, "phoneNumber");
        JsonObject o = new JsonObject();
        String serial = null;
        if (store.rewardedPhones.containsKey(phone)) {
            o.addProperty("ret", 2);
            o.addProperty("msg", "이미 쿠폰을 받은 휴대폰 번호입니다.");
        } else if (MOBILE.matcher(phone).matches()) {
            for (JsonObject s : data.serials.values()) {
                // Takes the first serial, in data.serials' iteration order, that is flagged reward
                // and not yet handed to any phone; the serial == null test keeps that first match.
                if (Data.flag(s, "reward") && serial == null && !store.rewardedPhones.containsValue(Data.str(s, "sn"))) {
                    serial = Data.str(s, "sn");
                }
            }
        }
        if (serial != null) {
            store.rewardedPhones.put(phone, serial);
            o.addProperty("ret", 0);
            o.addProperty("msg", "쿠폰이 발급되었습니다.");
            o.addProperty("coupon", serial);
        } else if (!o.has("ret")) {
            o.addProperty("ret", -1);
            o.addProperty("msg", "쿠폰을 발급하지 못했습니다.");
        }
        return commonResult(r.path, 0, "success", o);
    }

    // ------------------------------------------------------------------ push

    private JsonElement registerPush(Req r) throws Failure {
        String deviceToken = required(r, "deviceToken");
        Store.Member m = optionalMember(r);
        // Guests are stored with an empty owner. Registering the same device token again records
        // the owner of the latest call.
        store.pushTokens.put(deviceToken, m == null ? "" : m.id);
        JsonObject o = message("success");
        o.addProperty("deviceToken", deviceToken);
        o.addProperty("pushAlert", r.p("pushAlert"));
        return o;
    }

    private JsonElement unregisterPush(Req r) throws Failure {
        String deviceToken = required(r, "deviceToken");
        // Unknown tokens still answer success; removed tells whether the token was registered.
        boolean removed = store.pushTokens.remove(deviceToken) != null;
        JsonObject o = message("success");
        o.addProperty("deviceToken", deviceToken);
        o.addProperty("removed", removed);
        return o;
    }

    // ------------------------------------------------------------------ questions

    private JsonElement answerList(Req r) throws Failure {
        // Member only. offset is an item offset of 0 or more, and studyId 0 means every study. The
        // member's questions are collected newest first and paged 10 at a time. Each row's index
        // is its position in the whole list, so with offset 10 the rows run from 11 to 20.
        Store.Member m = member(r);
        int offset = intParam(r, "offset", 0);
        if (offset < 0) {
            throw new Failure(400, "offset 은 0 이상이어야 합니다.");
        }
        int studyId = intParam(r, "studyId", 0);
        if (studyId != 0 && !data.studies.containsKey(studyId)) {
            throw new Failure(404, "없는 학습입니다: " + studyId);
        }
        List<Store.Question> mine = new ArrayList<>();
        for (Store.Question q : store.questions) {
            if (q.memberId.equals(m.id.toLowerCase()) && (studyId == 0 || q.studyId == studyId)) {
                // Inserting at the front reverses the order of store.questions, so the questions
                // added last come first.
                mine.add(0, q);
            }
        }
        JsonArray list = new JsonArray();
        // An offset past the end yields an empty page, not an error; totalCnt and pageCnt are
        // still filled.
        for (int i = offset; i < Math.min(mine.size(), offset + QNA_PAGE); i++) {
            Store.Question q = mine.get(i);
            JsonObject lecture = q.lectureId == null ? null : data.lectures.get(q.lectureId);
            JsonObject course = lecture == null ? null : data.courseOfLecture(q.lectureId);
            JsonObject o = new JsonObject();
            o.addProperty("index", i + 1);
            o.addProperty("qaId", q.qaId);
            o.addProperty("subject", q.subject);
            // A question without a known lecture is shown as a one-to-one inquiry with an empty
            // chapter title.
            o.addProperty("courseTitle", course == null ? "1:1 문의" : Data.str(course, "courseTitle"));
            o.addProperty("chapterTitle", lecture == null ? "" : Data.str(lecture, "lectureNum") + " " + Data.str(lecture, "lectureName"));
            o.addProperty("question", q.question);
            o.addProperty("answer", q.answer);
            o.addProperty("questionDate", q.asked.toString());
            o.addProperty("answerDate", q.answered == null ? null : q.answered.toString());
            o.addProperty("answerState", q.answer == null ? "N" : "Y");
            o.addProperty("answerStateMsg", q.answer == null ? "답변 대기" : "답변 완료");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalCnt", mine.size());
        o.add("qaInfos", list);
        o.addProperty("pageCnt", (mine.size() + QNA_PAGE - 1) / QNA_PAGE);
        return o;
    }

    /**
     * studyId is resolved in order. A study id maps to that study's lecture. Failing that, a
     * lecture id passed in studyId is taken as that lecture. Failing both, 0 or a negative value
     * files a general question with no lecture, and any other positive value answers 404.
     */
    private JsonElement registerQuestion(Req r) throws Failure {
        Store.Member m = member(r);
        int studyId = intParam(r, "studyId", 0);
        String lectureId = null;
        if (data.studies.containsKey(studyId)) {
            lectureId = data.studyLecture.get(studyId);
        } else if (data.lectures.containsKey(String.valueOf(studyId))) {
            lectureId = String.valueOf(studyId);
        } else if (studyId > 0) {
            throw new Failure(404, "없는 학습입니다: " + studyId);
        }
        String subject = required(r, "subject");
        String question = required(r, "question");
        // Only the subject length is limited, to 100 characters after trimming; the question body
        // has no limit.
        if (subject.length() > 100) {
            throw new Failure(400, "제목은 100자까지 쓸 수 있습니다.");
        }
        store.addQuestion(m.id, studyId, lectureId, subject, question);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "질문이 등록되었습니다. 답변이 등록되면 알려 드릴게요.");
        return o;
    }

    // ------------------------------------------------------------------ words and word tests

    private JsonElement freeWordTest(Req r) throws Failure {
        // Without a cateId, the first key of data.freeWordTests is used. That fallback is worked
        // out before the parameter is even read.
        int cateId = intParam(r, "cateId", data.freeWordTests.keySet().iterator().next());
        JsonObject cate = data.freeWordTests.get(cateId);
        if (cate == null) {
            throw new Failure(404, "없는 단어 테스트입니다: " + cateId);
        }
        return wordTest(optionalMember(r), cateId, Data.ints(cate, "dictIds"));
    }

    /**
     * Both ids are mandatory and the score must be 0 to 100. A result created for a member can
     * only be scored with that member's token. Guest results (null memberId) accept any caller. A
     * second call overwrites the score and its time. The returned average covers the result's
     * owner and category.
     */
    private JsonElement wordTestScore(Req r, boolean lecture) throws Failure {
        int resultId = intParam(r, "wordTestResultId", null);
        int score = intParam(r, "score", null);
        if (score < 0 || score > 100) {
            throw new Failure(400, "점수는 0에서 100 사이여야 합니다.");
        }
        Store.TestResult result = store.testResults.get(resultId);
        if (result == null) {
            throw new Failure(404, "없는 테스트 결과입니다: " + resultId);
        }
        Store.Member m = optionalMember(r);
        if (result.memberId != null && (m == null || !result.memberId.equals(m.id.toLowerCase()))) {
            throw new Failure(400, "다른 회원의 테스트 결과입니다.");
        }
        result.score = score;
        result.scoredAt = LocalDateTime.now();
        JsonObject o = message("success");
        o.addProperty("wordTestResultId", resultId);
        o.addProperty("score", score);
        o.addProperty("lecture", lecture);
        o.addProperty("cateAvgScore", average(store.scores(result.memberId, result.cateId)));
        return o;
    }

    /**
     * For each free word-test category it shows up to the first three entries of store.scores,
     * labelled today, yesterday or MM.dd, along with an average over the last seven days.
     * displayMode switches to "score" once there is at least one entry.
     */
    private JsonElement wordTestCategories(Req r) {
        Store.Member m = optionalMember(r);
        LocalDate today = LocalDate.now();
        JsonArray cates = new JsonArray();
        for (JsonObject cate : data.freeWordTests.values()) {
            int cateId = cate.get("cateId").getAsInt();
            List<Store.TestResult> scores = store.scores(m == null ? null : m.id, cateId);
            JsonArray display = new JsonArray();
            for (int i = 0; i < Math.min(3, scores.size()); i++) {
                LocalDate day = scores.get(i).scoredAt.toLocalDate();
                JsonObject s = new JsonObject();
                s.addProperty("date", day.equals(today) ? "오늘" : day.equals(today.minusDays(1)) ? "어제"
                        : day.format(DateTimeFormatter.ofPattern("MM.dd")));
                s.addProperty("score", scores.get(i).score + "점");
                display.add(s);
            }
            List<Store.TestResult> week = new ArrayList<>();
            for (Store.TestResult t : scores) {
                // The window runs from six days ago up to today, seven calendar days in all. A
                // score from seven days ago is left out.
                if (!t.scoredAt.toLocalDate().isBefore(today.minusDays(6))) {
                    week.add(t);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("cateId", cateId);
            o.addProperty("cateName", Data.str(cate, "cateName"));
            o.addProperty("cateImage", Data.media("wordtest_" + cateId + ".png"));
            o.addProperty("displayImage", Data.media("wordtest_display.png"));
            o.addProperty("displayMode", display.size() > 0 ? "score" : "image");
            o.add("displayScore", display);
            o.addProperty("weekAvg", String.valueOf(average(week)));
            o.addProperty("latestScoreCount", display.size());
            cates.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("wordTestCate", cates);
        return o;
    }

    /** Values of "name[0]", "name[1]"... (and of a plain "name"), in index order. */
    private static List<Integer> indexed(Req r, String name) throws Failure {
        // Collects "name[i]" keys and orders them by their numeric index through the TreeMap, so
        // [10] comes after [2]. A plain "name" is filed under -1 and so comes first. For dictId=7,
        // dictId[1]=3, dictId[0]=9 the result is [7, 9, 3]. Values are trimmed, and a value that
        // is not a number answers 400.
        Pattern p = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)\\]");
        java.util.TreeMap<Integer, String> found = new java.util.TreeMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            Matcher mt = p.matcher(e.getKey());
            if (mt.matches()) {
                found.put(Integer.parseInt(mt.group(1)), e.getValue());
            }
        }
        if (r.p(name) != null) {
            found.put(-1, r.p(name));
        }
        List<Integer> out = new ArrayList<>();
        for (String v : found.values()) {
            try {
                out.add(Integer.parseInt(v.trim()));
            } catch (NumberFormatException e) {
                throw new Failure(400, "숫자가 아닙니다: " + name + "=" + v);
            }
        }
        return out;
    }

    /**
     * Always answers with the whole current word book, numbered from 1, whatever the request
     * changed. The message is JSON null for a plain listing.
     */
    private JsonObject wordBookAnswer(Store.Member m, String message) {
        JsonArray words = new JsonArray();
        int index = 1;
        for (Store.BookWord w : store.wordBook(m.id)) {
            words.add(data.bookWord(w.dictId, w.wordbookId, index++));
        }
        JsonObject o = new JsonObject();
        o.addProperty("wordCnt", words.size());
        o.addProperty("message", message);
        o.add("words", words);
        return o;
    }

    /**
     * Every id is checked against the dictionary before any is added, so one unknown id answers
     * 404 and adds nothing. The count is of the ids for which store.addBookWord reports true.
     * Sending 3 ids of which 1 is already saved reports 2 saved; if all are present, the
     * already-saved message is used.
     */
    private JsonElement addWordBook(Req r) throws Failure {
        Store.Member m = member(r);
        List<Integer> dictIds = indexed(r, "dictId");
        if (dictIds.isEmpty()) {
            throw new Failure(400, "저장할 단어를 선택해 주세요.");
        }
        for (int dictId : dictIds) {
            if (!data.dictionary.containsKey(dictId)) {
                throw new Failure(404, "없는 단어입니다: " + dictId);
            }
        }
        int added = 0;
        for (int dictId : dictIds) {
            if (store.addBookWord(m.id, dictId)) {
                added++;
            }
        }
        return wordBookAnswer(m, added == 0 ? "이미 단어장에 있는 단어입니다."
                : added + "개의 단어를 단어장에 저장했습니다.");
    }

    /**
     * Every requested wordbookId must be in the member's book, otherwise the answer is 404 and
     * nothing is removed. The message counts the ids requested, so the same id sent under two
     * indices counts twice.
     */
    private JsonElement deleteWordBook(Req r) throws Failure {
        Store.Member m = member(r);
        List<Integer> ids = indexed(r, "wordbookId");
        if (ids.isEmpty()) {
            throw new Failure(400, "삭제할 단어를 선택해 주세요.");
        }
        List<Store.BookWord> book = store.wordBook(m.id);
        for (int id : ids) {
            boolean found = false;
            for (Store.BookWord w : book) {
                found |= w.wordbookId == id;
            }
            if (!found) {
                throw new Failure(404, "단어장에 없는 단어입니다: " + id);
            }
        }
        book.removeIf(w -> ids.contains(w.wordbookId));
        return wordBookAnswer(m, ids.size() + "개의 단어를 삭제했습니다.");
    }

    private JsonElement wordBookList(Req r) throws Failure {
        return wordBookAnswer(member(r), null);
    }

    // ------------------------------------------------------------------ news, data rooms

    private static String month(JsonObject news) {
        // The first seven characters of viewDate, taken as its yyyy-MM part and compared as a
        // string with the wanted month.
        return Data.str(news, "viewDate").substring(0, 7);
    }

    /**
     * displayType 1 returns the first four news items. Otherwise the items of one month are
     * returned: the yearMonth parameter, or by default the month of the first item. firstMonth is
     * taken from the last item and lastMonth from the first, so the news list is read as newest
     * first.
     */
    private JsonElement newsList(Req r) throws Failure {
        List<JsonObject> picked = new ArrayList<>();
        if ("1".equals(r.p("displayType"))) {
            picked.addAll(data.news.subList(0, Math.min(4, data.news.size())));
        } else {
            String wanted;
            if (r.p("yearMonth") != null) {
                // Decoded before the non-digits are stripped; an encoded dash "%2D" would
                // otherwise leave its digit 2 behind and give seven digits.
                String digits = urlDecode(r.p("yearMonth")).replaceAll("[^0-9]", "");
                if (digits.length() != 6) {
                    throw new Failure(400, "yearMonth 는 yyyy-MM 으로 보내 주세요: " + r.p("yearMonth"));
                }
                wanted = digits.substring(0, 4) + "-" + digits.substring(4);
            } else {
                wanted = month(data.news.get(0));
            }
            for (JsonObject n : data.news) {
                if (month(n).equals(wanted)) {
                    picked.add(n);
                }
            }
        }
        JsonArray list = new JsonArray();
        int index = 1;
        for (JsonObject n : picked) {
            JsonObject o = new JsonObject();
            o.addProperty("index", index++);
            o.addProperty("newsId", Data.str(n, "newsId"));
            o.addProperty("title", Data.str(n, "title"));
            o.addProperty("viewDate", Data.str(n, "viewDate"));
            list.add(o);
        }
        JsonObject ym = new JsonObject();
        ym.addProperty("firstMonth", month(data.news.get(data.news.size() - 1)));
        ym.addProperty("lastMonth", month(data.news.get(0)));
        JsonObject o = new JsonObject();
        o.addProperty("version", Data.num(data.root, "newsVersion", 1));
        o.addProperty("newsCnt", list.size());
        o.add("news", list);
        o.add("yearMonth", ym);
        return o;
    }

    /**
     * Wraps one file as an attachment of the given type with a single content entry. subContent
     * holds the URL and content holds the text shown for it.
     */
    private static JsonObject attachment(int type, String fileName, String url, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("fileName", fileName);
        c.addProperty("subContent", url);
        c.addProperty("content", content);
        JsonArray contents = new JsonArray();
        contents.add(c);
        JsonObject a = new JsonObject();
        a.addProperty("type", type);
        a.addProperty("contentCnt", contents.size());
        a.add("contents", contents);
        return a;
    }

    private JsonElement newsDetail(Req r) throws Failure {
        // The parameter is spelled newsID, unlike the newsId field. If ids repeat, the last
        // matching item wins because the loop does not stop early.
        String id = required(r, "newsID");
        JsonObject news = null;
        for (JsonObject n : data.news) {
            if (id.equals(Data.str(n, "newsId"))) {
                news = n;
            }
        }
        if (news == null) {
            throw new Failure(404, "없는 소식입니다: " + id);
        }
        JsonArray attachments = new JsonArray();
        // Two attachments in a fixed order: the type 50 mp3, titled with the news title, then the
        // type 10 script file.
        attachments.add(attachment(50, "news_" + id + ".mp3", Data.media("news.mp3"), Data.str(news, "title")));
        attachments.add(attachment(10, "news_" + id + ".srt", Data.media(Data.str(news, "srt")), "script"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("attachmentCnt", attachments.size());
        o.addProperty("isFreeMember", Data.num(news, "isFreeMember", 0));
        o.addProperty("writeDate", Data.str(news, "viewDate"));
        o.add("attachments", attachments);
        o.addProperty("subject", Data.str(news, "title"));
        o.addProperty("viewDate", Data.str(news, "viewDate"));
        return o;
    }

    /**
     * The category name is looked up through the item's cateId; an item without one uses cateId 0.
     */
    private JsonObject dataRoomItem(JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("subject", Data.str(item, "subject"));
        o.addProperty("category", Data.str(data.dataRoomCategories.get(Data.num(item, "cateId", 0)), "cateName"));
        o.addProperty("coverUrl", Data.media(Data.str(item, "cover")));
        o.addProperty("writeDate", Data.str(item, "writeDate"));
        o.addProperty("id", Data.num(item, "id", 0));
        o.addProperty("isFreeMember", Data.num(item, "isFreeMember", 0));
        return o;
    }

    /**
     * page is 1-based and category 0 means all. The page size comes from the data file's
     * dataRoomPageSize (default 5). With 12 items and size 5, page 3 holds items 10 and 11 and
     * pageMax is 3. A page past the end gives an empty list rather than an error.
     */
    private JsonElement dataRoomList(Req r) throws Failure {
        int page = intParam(r, "page", 1);
        int category = intParam(r, "category", 0);
        if (page < 1) {
            throw new Failure(400, "page 는 1부터 시작합니다.");
        }
        if (category != 0 && !data.dataRoomCategories.containsKey(category)) {
            throw new Failure(404, "없는 자료실 분류입니다: " + category);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject d : data.dataRooms) {
            if (category == 0 || Data.num(d, "cateId", 0) == category) {
                items.add(d);
            }
        }
        int size = Data.num(data.root, "dataRoomPageSize", 5);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.add(dataRoomItem(items.get(i)));
        }
        // The category list always starts with a synthetic "all" entry with id 0, followed by
        // copies of the catalogue's categories.
        JsonArray cates = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("cateId", 0);
        all.addProperty("cateName", "전체");
        cates.add(all);
        for (JsonObject c : data.dataRoomCategories.values()) {
            cates.add(c.deepCopy());
        }
        JsonObject o = new JsonObject();
        // Carries the page size, not the number of items returned or matched.
        o.addProperty("dataRoomCnt", size);
        o.addProperty("pageMax", (items.size() + size - 1) / size);
        o.add("dataRoom", list);
        o.add("dataRoomCate", cates);
        o.addProperty("cateName", category == 0 ? "전체" : Data.str(data.dataRoomCategories.get(category), "cateName"));
        return o;
    }

    private JsonElement dataRoomDetail(Req r) throws Failure {
        // id is mandatory; the last item with that id wins, and its content blocks are copied as
        // they are.
        int id = intParam(r, "id", null);
        JsonObject item = null;
        for (JsonObject d : data.dataRooms) {
            if (Data.num(d, "id", 0) == id) {
                item = d;
            }
        }
        if (item == null) {
            throw new Failure(404, "없는 자료입니다: " + id);
        }
        JsonObject o = dataRoomItem(item);
        JsonArray contents = new JsonArray();
        for (JsonElement ce : item.getAsJsonArray("contents")) {
            JsonObject c = ce.getAsJsonObject();
            JsonObject co = new JsonObject();
            co.addProperty("contentType", Data.num(c, "contentType", 0));
            co.addProperty("dataRoomContentsInfoCnt", c.getAsJsonArray("info").size());
            co.add("dataRoomContentsInfo", c.get("info").deepCopy());
            contents.add(co);
        }
        o.addProperty("dataRoomContentsCnt", contents.size());
        o.add("dataRoomContents", contents);
        return o;
    }

    // ------------------------------------------------------------------ commute mode

    private static JsonObject soundStudyOf(JsonObject lecture) {
        for (JsonElement se : lecture.getAsJsonArray("studies")) {
            JsonObject study = se.getAsJsonObject();
            if ("sound".equals(Data.str(study, "studyType"))) {
                return study;
            }
        }
        return null;
    }

    /**
     * Lists the category's courses that have at least one lecture with a sound study. Access is
     * not checked here; commuteLectures filters by ticket.
     */
    private JsonElement commuteCourses(Req r) throws Failure {
        String cateId = required(r, "cateId");
        if (!data.categories.containsKey(cateId)) {
            throw new Failure(404, "없는 카테고리입니다: " + cateId);
        }
        JsonArray list = new JsonArray();
        for (JsonObject course : data.courses.values()) {
            if (!cateId.equals(data.courseCategory.get(Data.str(course, "courseId")))) {
                continue;
            }
            boolean hasSound = false;
            for (JsonElement le : course.getAsJsonArray("lectures")) {
                hasSound |= soundStudyOf(le.getAsJsonObject()) != null;
            }
            if (hasSound) {
                JsonObject o = new JsonObject();
                o.addProperty("courseId", Data.str(course, "courseId"));
                o.addProperty("courseTitle", Data.str(course, "courseTitle"));
                o.addProperty("functionName", "듣기 모음");
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("course", list);
        return o;
    }

    /**
     * Keeps only lectures that have a sound study the caller may open (free, or covered by an
     * active ticket). The sound files are named with the "commute_" stem and keep soundMP3Name.
     */
    private JsonElement commuteLectures(Req r) throws Failure {
        JsonObject course = course(r);
        Store.Member m = optionalMember(r);
        JsonArray lectures = new JsonArray();
        for (JsonElement le : course.getAsJsonArray("lectures")) {
            JsonObject lecture = le.getAsJsonObject();
            JsonObject study = soundStudyOf(lecture);
            if (study == null || !canStudy(m, lecture)) {
                continue;
            }
            int studyId = study.get("studyId").getAsInt();
            JsonArray sounds = sounds("commute_" + studyId, data.contents.get(Data.str(study, "content")));
            JsonObject o = new JsonObject();
            o.addProperty("lectureId", Data.str(lecture, "lectureId"));
            o.addProperty("lectureName", Data.str(lecture, "lectureName"));
            o.addProperty("lectureNum", Data.str(lecture, "lectureNum"));
            o.addProperty("studyId", String.valueOf(studyId));
            o.addProperty("soundCnt", sounds.size());
            o.add("sounds", sounds);
            lectures.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("courseId", Data.str(course, "courseId"));
        o.add("lectures", lectures);
        return o;
    }

    // ------------------------------------------------------------------ web pages

    /** The small web pages the answers link to (course introduce, terms, privacy, find account...). */
    String page(String name, Map<String, String> params) throws Failure {
        String title;
        StringBuilder body = new StringBuilder();
        switch (name) {
            case "course": {
                JsonObject course = data.courses.get(params.get("courseId"));
                if (course == null) {
                    throw new Failure(404, "없는 강좌입니다: " + params.get("courseId"));
                }
                title = Data.str(course, "courseTitle");
                body.append("<p>").append(esc(Data.str(course, "courseSubtitle"))).append("</p>")
                        .append("<img src=\"").append(Data.media("course_intro.png")).append("\" width=\"100%\">")
                        .append("<p>").append(esc(Data.str(course, "courseIntro"))).append("</p>")
                        .append("<p>").append(esc(Data.str(course, "masterName"))).append(" · ")
                        .append(esc(Data.str(course, "price"))).append("</p><ol>");
                for (JsonElement le : course.getAsJsonArray("lectures")) {
                    JsonObject l = le.getAsJsonObject();
                    body.append("<li>").append(esc(Data.str(l, "lectureNum") + " " + Data.str(l, "lectureName")))
                            .append(Data.flag(l, "free") ? " (무료)" : "").append("</li>");
                }
                // The href uses &amp; because it sits inside HTML; the link itself carries both
                // app_action and courseId.
                body.append("</ol><p><a href=\"chinatanproduct://purchase?app_action=logincheck&amp;courseId=")
                        .append(Data.str(course, "courseId")).append("\">수강 신청</a></p>");
                break;
            }
            case "terms":
                title = "이용약관";
                body.append("<p>브라메트로 학습 서비스 이용약관 (로컬 실행용 예시 문서)</p>");
                break;
            case "privacy":
                title = "개인정보 처리방침";
                body.append("<p>이 로컬 서버는 입력한 정보를 실행 중인 메모리에만 보관합니다.</p>");
                break;
            case "findAccount":
                title = "아이디/비밀번호 찾기";
                body.append("<p>가입할 때 입력한 휴대폰 번호로 찾을 수 있습니다. (로컬 서버에서는 안내만 보여 줍니다)</p>");
                break;
            case "kakao":
                title = "카카오톡 상담";
                body.append("<p>로컬 서버에서는 카카오톡 상담 대신 이 안내를 보여 줍니다.</p>");
                break;
            case "video":
                title = "영상 자료";
                body.append("<p>자료 ").append(esc(params.get("id"))).append(" 의 영상</p><video controls src=\"")
                        .append(Data.media("lecture_video.avi")).append("\"></video>");
                break;
            default:
                throw new Failure(404, "없는 페이지입니다: " + name);
        }
        return "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>";
    }

    /**
     * Escapes '&' before the other characters, so the entities it adds are not escaped again:
     * a<b&c becomes a&lt;b&amp;c. null becomes an empty string.
     */
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
