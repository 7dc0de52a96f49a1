/*
 * Covers sign-in, sign-up and member info editing against the test server. Sign-up and editing
 * share the SMS step: certify requests a code, reads it back from the server's test endpoint,
 * enters it and waits for the confirmation alert. Checks made on the device show their alert at
 * once and are asserted directly, while answers from the server are waited for through
 * waitForAlert. A certification holds only for the number it was made for, so editing the phone
 * afterwards makes sign-up or modify ask for it again.
 */
package com.brametro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brametro.Activities.ActivityMemberInfoModify;
import com.brametro.Activities.ActivitySignin;
import com.brametro.Activities.ActivitySignup;
import com.brametro.Activities.ActivitySignupCelebrate;
import com.brametro.Activities.ActivityWebpage;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up with SMS certification, and member info modify (which certifies a new phone the same way). */
public class SignInTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private ActivitySignin signInScreen() {
		loadServiceInfo();
		// Service info is loaded before the screen is built; the offline link test builds its own
		// screen without it.
		return Robolectric.buildActivity(ActivitySignin.class, new Intent(app, ActivitySignin.class)).setup().get();
	}

	/** Sign-up as the sign-in screen opens it, filled in. */
	private ActivitySignup signUpScreen(String id, String pwConfirm) {
		// The sign-up screen is built from the intent that sign-in starts, so it carries the
		// extras sign-in adds, such as isLogin. The password is fixed, and pwConfirm may differ
		// from it to test the mismatch.
		signInScreen().findViewById(R.id.btn_signup).performClick();
		ActivitySignup screen = Robolectric.buildActivity(ActivitySignup.class, nextStarted()).setup().get();
		set(screen, R.id.edit_id, id);
		set(screen, R.id.edit_pw, "pass1234");
		set(screen, R.id.edit_pw_confirm, pwConfirm);
		set(screen, R.id.edit_name, "박세나");
		set(screen, R.id.edit_email, "sena@example.com");
		set(screen, R.id.edit_phone, "01055556666");
		return screen;
	}

	private ActivityMemberInfoModify modifyScreen() {
		// The edit screen shows the signed-in account, so sign-in comes first.
		signIn("brametro02");
		return Robolectric.buildActivity(ActivityMemberInfoModify.class, new Intent(app, ActivityMemberInfoModify.class)).setup().get();
	}

	private static void set(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void waitForAlert(String message) {
		// startsWith lets the alert carry more text after the expected message; null is checked
		// first because no alert may be showing yet.
		waitFor("\"" + message + "\"", () -> alertMessage() != null && alertMessage().startsWith(message));
	}

	/** The code the server "sent" by SMS. */
	private String lastCertCode() throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/_test/lastCertCode").openStream()) {
			// (?s) lets . span line breaks, so the whole body is replaced by the captured code;
			// for example, {"certCode":"4821"} gives 4821. If the key is absent, nothing matches
			// and the whole body comes back unchanged.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?s).*\"certCode\"\\s*:\\s*\"(\\w+)\".*", "$1");
		}
	}

	/** Requests a code for the phone field and confirms it, as the user does with the SMS. */
	private void certify(Activity screen) throws Exception {
		// The code is read only after the sent alert appears, so the server has issued it, and the
		// step waits for the confirmation alert before the caller goes on.
		tap(screen, R.id.tv_certify_request);
		waitForAlert("인증번호를 보냈습니다.");
		set(screen, R.id.edit_certify_code, lastCertCode());
		tap(screen, R.id.tv_certify);
		waitForAlert("인증번호가 확인되었습니다.");
	}

	@Test
	public void signInStoresTokenAndMemberInfo() {
		ActivitySignin screen = signInScreen();
		set(screen, R.id.edit_id, "brametro02");
		set(screen, R.id.edit_pw, "study1234");
		// Sign-in goes to the server, so the test waits for the screen to finish before checking
		// the result and the stored account.
		tap(screen, R.id.btn_signin);

		waitFor("sign-in to finish", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("이두리", ServiceManager.getMemberInfo(app).name);
		assertTrue(ServiceManager.getUserToken(app).length() > 0);
	}

	@Test
	public void signInRefusesEmptyIdAndShowsServerMessage() {
		ActivitySignin screen = signInScreen();
		set(screen, R.id.edit_pw, "wrong");
		tap(screen, R.id.btn_signin);
		// The empty id is refused on the device with no wait, while the wrong password is answered
		// by the server.
		assertEquals("아이디를 입력해주세요.", alertMessage());

		set(screen, R.id.edit_id, "brametro02");
		tap(screen, R.id.btn_signin);
		waitForAlert("비밀번호가 일치하지 않습니다.");
		assertFalse(screen.isFinishing());
		// A refused sign-in keeps the screen open and stores no member info.
		assertNull(ServiceManager.getMemberInfo(app));
	}

	@Test
	public void findAccountOpensPageAndFinishedSignUpClosesSignIn() {
		ActivitySignin screen = signInScreen();
		tap(screen, R.id.btn_find_account);
		Intent page = nextStarted();
		assertTrue(opens(page, ActivityWebpage.class));
		// The page URL is the FIND_ACCOUNT address from the stored control info, followed by an
		// agent query.
		assertTrue(page.getStringExtra("WEB_URL").startsWith(ServiceManager.getCtrlInfo(app).FIND_ACCOUNT + "?agent="));

		tap(screen, R.id.btn_signup);
		Intent signup = nextStarted();
		assertTrue(opens(signup, ActivitySignup.class) && signup.getBooleanExtra("isLogin", false));
		// A sign-up returning RESULT_OK finishes the sign-in screen as well.
		shadowOf(screen).receiveResult(signup, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signInFromALinkOfflineOnTheFirstRunOffersSignUp() {
		// The server is stopped before anything loads, and the screen is built from a link with no
		// service info loaded.
		server.stop(); // no service info can come
		ActivitySignin screen = Robolectric.buildActivity(ActivitySignin.class, link("brametro://signin")).setup().get();
		tap(screen, R.id.btn_find_account);
		// Without service info, the find-account button shows the retry message instead of opening
		// a page.
		assertEquals(app.getString(R.string.retry_get_serviceinfo_message), alertMessage());
		tap(screen, R.id.btn_signup);
		ActivitySignup signup = Robolectric.buildActivity(ActivitySignup.class, nextStarted()).setup().get();
		// Sign-up still opens and shows its terms heading without service info.
		assertEquals("이용약관 및 개인정보 처리방침 동의", ((TextView) signup.findViewById(R.id.tv_clause)).getText().toString());
	}

	@Test
	public void signUpWithSmsCertificationCreatesMember() throws Exception {
		ActivitySignup screen = signUpScreen("newstudy7", "pass1234");
		certify(screen);
		tap(screen, R.id.iv_agree_all);
		tap(screen, R.id.btn_signup);

		waitFor("sign-up to finish", screen::isFinishing);
		assertTrue(opens(nextStarted(), ActivitySignupCelebrate.class));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("박세나", ServiceManager.getMemberInfo(app).name);
		// The eleven digits typed without separators come back split 3-4-4 with hyphens.
		assertEquals("010-5555-6666", ServiceManager.getMemberInfo(app).tel);
	}

	@Test
	public void signUpChecksFieldsCertificationTermsAndTakenId() throws Exception {
		// The checks come in a fixed order: matching passwords, then certification, then terms,
		// then the server's taken-id answer. Each later step clears the previous failure so the
		// next check can be reached.
		ActivitySignup screen = signUpScreen("brametro01", "pass9999");
		tap(screen, R.id.btn_signup);
		assertEquals("비밀번호가 일치하지 않습니다.", alertMessage());

		set(screen, R.id.edit_pw_confirm, "pass1234");
		tap(screen, R.id.btn_signup);
		assertEquals("핸드폰 번호 인증 후 다시 시도해주세요.", alertMessage());
		// Confirming before any code has been requested is refused on the device.
		tap(screen, R.id.tv_certify);
		assertEquals("인증번호 전송 후 다시 시도해주세요.", alertMessage());

		tap(screen, R.id.tv_certify_request);
		waitForAlert("인증번호를 보냈습니다.");
		set(screen, R.id.edit_certify_code, lastCertCode() + "0");
		tap(screen, R.id.tv_certify);
		waitForAlert("인증번호가 일치하지 않습니다.");

		certify(screen);
		tap(screen, R.id.btn_signup);
		assertEquals("필수약관 동의 후 회원가입이 가능합니다.", alertMessage());
		// Agreeing to the required clause alone gets past the terms check to the server's id
		// check.
		tap(screen, R.id.iv_agree_clause);
		tap(screen, R.id.btn_signup);
		waitForAlert("이미 사용 중인 아이디입니다.");

		set(screen, R.id.edit_phone, "01055557777"); // changed after certifying
		tap(screen, R.id.btn_signup);
		assertEquals("핸드폰 번호 인증 후 다시 시도해주세요.", alertMessage());
		// The certify button is back, so the newly entered number can be certified.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_certify).getVisibility());
	}

	@Test
	public void modifyChangesPasswordEmailAndCertifiedPhone() throws Exception {
		ActivityMemberInfoModify screen = modifyScreen();
		assertEquals("duri@example.com", ((EditText) screen.findViewById(R.id.edit_email)).getText().toString());
		// The certification panel stays hidden until the phone field is changed.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_certify).getVisibility());

		set(screen, R.id.edit_pw, "study1234");
		set(screen, R.id.edit_pw_change, "newpass99");
		set(screen, R.id.edit_email, "duri@new.example.com");
		set(screen, R.id.edit_phone, "01077778888");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_certify).getVisibility());
		tap(screen, R.id.btn_modify);
		// A changed phone must be certified before modify is accepted, even with the other fields
		// filled in.
		assertEquals("핸드폰 번호 인증 후 다시 시도해주세요.", alertMessage());

		set(screen, R.id.edit_phone, "01099990000");
		certify(screen);
		set(screen, R.id.edit_phone, "01077778888"); // changed again after certifying
		// A certification made for another number does not carry over to the one now entered.
		tap(screen, R.id.btn_modify);
		assertEquals("핸드폰 번호 인증 후 다시 시도해주세요.", alertMessage());

		certify(screen);
		tap(screen, R.id.btn_modify);
		waitForAlert("회원정보가 수정되었습니다.");
		assertEquals("duri@new.example.com", ServiceManager.getMemberInfo(app).email);
		assertEquals("010-7777-8888", ServiceManager.getMemberInfo(app).tel);
		tapAlertButton(AlertDialog.BUTTON_POSITIVE);
		// Confirming the success alert closes the edit screen.
		assertTrue(screen.isFinishing());

		// A one-element array holds the flag because the lambda can only capture effectively final
		// locals; the callback sets its element.
		boolean[] signedIn = new boolean[1];
		// Signing in directly through APIModule with the new password confirms that the change
		// reached the server.
		new APIModule().signin(app, "brametro02", "newpass99", response -> signedIn[0] = true, error -> fail("new password refused"));
		waitFor("sign-in with the new password", () -> signedIn[0]);
	}

	@Test
	public void modifyRefusesEmptyAndWrongPassword() {
		ActivityMemberInfoModify screen = modifyScreen();
		tap(screen, R.id.btn_modify);
		// An empty current password is refused on the device at once.
		assertEquals("비밀번호를 입력해주세요.", alertMessage());

		set(screen, R.id.edit_pw, "wrong");
		tap(screen, R.id.btn_modify);
		waitForAlert("현재 비밀번호가 일치하지 않습니다.");
		// The refused modify leaves the stored email as it was.
		assertEquals("duri@example.com", ServiceManager.getMemberInfo(app).email);
	}
}
