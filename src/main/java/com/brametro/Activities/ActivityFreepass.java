/*
 * Lets a signed-in user enter a coupon code split across four text fields and register it with the
 * server, prefilling the fields from an intent when a code is passed in. The four fields act as
 * one input: a text watcher and a key listener share the keydel flag to move focus forward when a
 * field reaches 4 characters and backward when a delete empties one. Registration runs from the
 * button: it checks membership, joins the fields with hyphens, and sends the code through
 * APIModule. On success it reloads service info through CApplication before showing the server
 * message and closing. A loading overlay blocks input while the request is in flight, and
 * onDestroy cancels any pending task.
 */
package com.brametro.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.Application.CApplication;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResCouponReg;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CommonUtil;

/**
 * Activity for Freepass
 * 
 */
public class ActivityFreepass extends CActionBarActivity {

	private final String TAG = "ActivityFreepass";
	private Context mContext;

	private TextView tvGuideValid;
	private View viewCoupon;
	private EditText edCoupon0, edCoupon1, edCoupon2, edCoupon3;
	private Button btnCouponReg;
	private View progLoading;
	/**
	 * Last coupon field that gained focus, used to hide the keyboard when the register button is
	 * pressed.
	 */
	private EditText curEditText;

	/**
	 * Kept as a field so onDestroy can cancel a request that is still in flight.
	 */
	private APIModule apiModule;
	/**
	 * True when the last key pressed in fields 1 to 3 was delete; onTextChanged reads it to tell
	 * an emptied-by-delete field from other text changes.
	 */
	private boolean keydel = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home-as-up arrow, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freepass);
		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "학습권 등록");
		mContext = this;

		progLoading = findViewById(R.id.prog_coupon_loading);
		// Returning true consumes every touch, so while the overlay is visible the fields and
		// button underneath cannot be used.
		progLoading.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		viewCoupon = findViewById(R.id.container_coupon);

		edCoupon0 = (EditText) findViewById(R.id.ed_coupon_0);
		edCoupon1 = (EditText) findViewById(R.id.ed_coupon_1);
		edCoupon2 = (EditText) findViewById(R.id.ed_coupon_2);
		edCoupon3 = (EditText) findViewById(R.id.ed_coupon_3);

		if (getIntent() != null) {
			String coupon = null;
			// An explicit extra takes precedence over a deep-link URI query parameter with the
			// same name.
			if (getIntent().getStringExtra("coupon") != null) {
				coupon = getIntent().getStringExtra("coupon");
			} else if (getIntent().getData() != null) {
				coupon = getIntent().getData().getQueryParameter("coupon");
			}
			if (coupon != null) {
				String[] valueSplit = coupon.split("-");
				// Only a code with exactly four hyphen-separated parts is spread into the fields.
				// For example, "AB12-CD34-EF56-GH78" fills all four. "AB12-CD34" leaves them
				// empty, and so does "A-B-C-" because String.split drops the trailing empty part
				// and yields 3.
				if (valueSplit.length == 4) {
					edCoupon0.setText(coupon.split("-")[0]);
					edCoupon1.setText(coupon.split("-")[1]);
					edCoupon2.setText(coupon.split("-")[2]);
					edCoupon3.setText(coupon.split("-")[3]);
				}
			}
		}

		edCoupon0.setOnFocusChangeListener(onFocusChangeListener);
		edCoupon1.setOnFocusChangeListener(onFocusChangeListener);
		edCoupon2.setOnFocusChangeListener(onFocusChangeListener);
		edCoupon3.setOnFocusChangeListener(onFocusChangeListener);
		edCoupon0.addTextChangedListener(textWatcher);
		edCoupon1.addTextChangedListener(textWatcher);
		edCoupon2.addTextChangedListener(textWatcher);
		edCoupon3.addTextChangedListener(textWatcher);
		// Field 0 gets no key listener because there is no earlier field to step back to.
		edCoupon1.setOnKeyListener(keyListener);
		edCoupon2.setOnKeyListener(keyListener);
		edCoupon3.setOnKeyListener(keyListener);

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edCoupon0.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edCoupon1.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edCoupon2.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edCoupon3.getWindowToken(), 0);

		btnCouponReg = (Button) findViewById(R.id.btn_coupon_reg);
		btnCouponReg.setOnClickListener(onClickListener);

		tvGuideValid = (TextView) findViewById(R.id.tv_guide_valid);
		tvGuideValid.setVisibility(View.GONE);
	}

	TextWatcher textWatcher = new TextWatcher() {

		/**
		 * 삭제 키로 칸이 비면 이전 칸으로 포커스를 옮긴다.
		 */
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			if (keydel && s.length() == 0) {
				View focus = getCurrentFocus();

				// Each emptied field hands focus to the one before it. Field 0 has no case, so
				// emptying it keeps focus there.
				switch (focus.getId()) {
				case R.id.ed_coupon_1:
					edCoupon0.requestFocus();
					break;
				case R.id.ed_coupon_2:
					edCoupon1.requestFocus();
					break;
				case R.id.ed_coupon_3:
					edCoupon2.requestFocus();
					break;
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		/**
		 * 4자리가 입력되면 다음 칸으로 포커스를 옮긴다.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged");

			// Reaching exactly 4 characters advances focus, e.g. typing the fourth digit into
			// field 1 moves to field 2. Field 3 has nowhere further to go and keeps focus.
			if (s.length() == 4) {
				View focus = getCurrentFocus();

				switch (focus.getId()) {
				case R.id.ed_coupon_0:
					edCoupon1.requestFocus();
					break;
				case R.id.ed_coupon_1:
					edCoupon2.requestFocus();
					break;
				case R.id.ed_coupon_2:
					edCoupon3.requestFocus();
					break;
				case R.id.ed_coupon_3:
					edCoupon3.requestFocus();
					break;
				}

			}
		}

	};

	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				keydel = true;
				// Deleting also hides the validity guide that a failed registration shows, so the
				// hint disappears once the user starts correcting the code.
				tvGuideValid.setVisibility(View.GONE);
			} else {
				keydel = false;
			}
			// Returning false lets the delete key still reach the EditText, so the character is
			// removed and the text watcher then runs.
			return false;
		}
	};

	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean focus) {

			Log.i(TAG, "onFocusChange()");

			if (focus == true) {

				curEditText = (EditText) v;

				// Focusing any coupon field while no member info is stored prompts the user to log
				// in or sign up before typing.
				if (ServiceManager.getMemberInfo(mContext) == null) {
					popMoveToLogin();
				}

			}
		}
	};
	

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_coupon_reg:
				CommonUtil.hideKeyboard(mContext, curEditText);
				
				if (ServiceManager.getMemberInfo(mContext) == null) {
					popMoveToLogin();
				} else {
					// Returns the four fields joined with hyphens, e.g. "AB12-CD34-EF56-GH78", or
					// null when any field is empty.
					String couponNum = getCouponKey();
					if (couponNum == null) {

						popCouponFail("쿠폰 정보를 입력해 주시기 바랍니다.");

					} else {
						putCouponNum(ServiceManager.getUserToken(mContext),
								couponNum);
					}
				}
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Activity 종료시 event
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.apiModule != null) {
			this.apiModule.cancelTask();
			this.apiModule = null;
		}
	}

	/**
	 * 쿠폰번호 값을 리턴해 주는 메소드
	 * 
	 * @return couponKey
	 */
	private String getCouponKey() {
		String coupon0, coupon1, coupon2, coupon3;
		coupon0 = edCoupon0.getText().toString();
		coupon1 = edCoupon1.getText().toString();
		coupon2 = edCoupon2.getText().toString();
		coupon3 = edCoupon3.getText().toString();

		// Only emptiness is checked here. A field with fewer than 4 characters still passes and is
		// sent as typed.
		if (isEditTextNull(edCoupon0) || isEditTextNull(edCoupon1) || isEditTextNull(edCoupon2) || isEditTextNull(edCoupon3)) {
			return null;
		}

		return new StringBuffer().append(coupon0).append("-").append(coupon1)
				.append("-").append(coupon2).append("-").append(coupon3).toString();
	}

	/**
	 * 해당 EditText가 Null 값인지 체크해주는 메소드
	 * 
	 * @param edit
	 * @return true, false
	 */
	private boolean isEditTextNull(EditText edit) {
		String value = edit.getText().toString();
		if (value == null || value.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 쿠폰번호 서버 등록
	 */
	public void putCouponNum(String memberToken, String code) {

		// The overlay is hidden again in postExecute, error or onErrorResponse.
		progLoading.setVisibility(View.VISIBLE);
		try {
			apiModule = new APIModule();
			apiModule.registFreepass(mContext, code,
					new Response.Listener() {

						@Override
						public void onResponse(Object data) {

							final ResCouponReg resCouponReg = (ResCouponReg) data;

							// A successful registration can change the member's service info, so
							// it is reloaded. The result dialog appears only after that reload
							// reports back through the listener.
							CApplication application = new CApplication();
							application.getServiceInfo(mContext);
							application
									.setEventListener(new CApplication.ServiceInfoListner() {

										@Override
										public void postExecute() {
											progLoading
													.setVisibility(View.INVISIBLE);
											popCouponSuccess(resCouponReg.message);
											ResServiceInfo.MemberInfo memberInfo = ServiceManager
													.getMemberInfo(mContext);
											// If the reloaded member info marks the token as no
											// longer usable, the stored account is removed and a
											// guide is shown with the server-provided message.
											if (memberInfo != null
													&& !memberInfo.usableToken) {
												ServiceManager
														.removeAccountInfo(mContext);
												String msgToken = memberInfo.msgToken;
												CTAlert.unuseableTokenGuide(
														mContext, msgToken);
											}

										}

										// The coupon is registered even when the reload fails.
										@Override
										public void error() {
											progLoading
													.setVisibility(View.INVISIBLE);
											popCouponSuccess(resCouponReg.message);
										}
									});
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							progLoading.setVisibility(View.INVISIBLE);

							// A rejected code reveals the validity guide under the fields
							// alongside the error dialog. The next delete key press hides it
							// again.
							tvGuideValid.setVisibility(View.VISIBLE);

							String msg = ErrorManager.getErrorMessage(mContext, error);
							CTAlert.showDialog(mContext, msg);

						}
					});

		} catch (Exception e) {
			// Exceptions thrown while building or sending the request are only logged.
			Log.e(TAG, "freepassReg: " + e.toString());
		}
	}

	/**
	 * 쿠폰 사용 성공 시 팝업
	 * 
	 * @param msg
	 */
	private void popCouponSuccess(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming the success dialog also closes this screen, whereas the failure
				// dialog below only dismisses itself.
				finish();
			}
		});

		builder.setMessage(msg);
		builder.show();
	}

	/**
	 * 정보 미입력에 대한 알림팝업
	 * 
	 * @param msg
	 */
	private void popCouponFail(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setMessage(msg);
		builder.show();
	}

	/**
	 * 회원가입 또는 로그인 안내 팝업
	 */
	private void popMoveToLogin() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setNegativeButton("회원가입", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, ActivitySignup.class);
				// Both the sign-up and login buttons pass the same "REG_FREEPASS" type, so either
				// target screen can tell it was reached from coupon registration.
				intent.putExtra("signupType", "REG_FREEPASS");
				startActivity(intent);
			}
		});

		builder.setPositiveButton("로그인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, ActivitySignin.class);
				intent.putExtra("signupType", "REG_FREEPASS");
				startActivity(intent);
			}
		});

		builder.setMessage("무료 회원 가입 후 등록해 주시면 감사하겠습니다!");
		builder.show();
	}

}
