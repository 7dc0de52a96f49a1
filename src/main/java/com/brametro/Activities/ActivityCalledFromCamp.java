/*
 * Routes an entry that arrives from a camp link once the application's service-info update has
 * finished, whether that update succeeded or failed. A listener is registered on CApplication in
 * onCreate and onResume and cleared in onPause, and either of its callbacks runs studyForCamp. A
 * user with no member info is sent to sign-in. If ServiceManager reports no order, a dialog leads
 * to settings. Otherwise the camp's course and lecture are looked up by the "lecture_uninum" extra
 * before the lecture list opens. Each branch finishes this activity, and the dialog branch does so
 * once its button is pressed.
 */
package com.brametro.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.Application.CApplication;
import com.brametro.Constants.Constants;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResCampPrepare;

public class ActivityCalledFromCamp extends Activity implements Constants {
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Registering the listener is what starts the routing, since onCreate never calls
		// studyForCamp directly.
		CApplication.setServiceInfoUpdateListener(serviceInfoListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again after a pause dropped it.
		CApplication.setServiceInfoUpdateListener(serviceInfoListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the static listener on pause so a late service-info callback does not drive this
		// activity while it is in the background; onResume sets it again.
		CApplication.serviceInfoListener = null;
	}

	/**
	 * Both callbacks run the same routing, so a failed service-info update still leads on to
	 * sign-in, the dialog or the lecture list.
	 */
	CApplication.ServiceInfoListner serviceInfoListener = new CApplication.ServiceInfoListner() {

		@Override
		public void postExecute() {
			studyForCamp();
		}

		@Override
		public void error() {
			studyForCamp();
		}
	};

	private void studyForCamp() {
		if (checkLogin() == false) { // 비 로그인 상태
			guidePop();
			Intent signinIntent = new Intent(this, ActivitySignin.class);
			signinIntent.putExtra("signupType", "OUT_CAMP");
			startActivity(signinIntent);
			finish();
		} else { // 로그인상태
			boolean hasOrder = ServiceManager.hasOrder(this);
			if (hasOrder == false) { // 강의구매 안한 상태
				showDialog();
			} else { // 강의구매한 상태
				// The intent is built before the request so that the response callback can add the
				// course and lecture extras to it.
				final Intent intent = new Intent(context, ActivityLectureList.class);
				String campUniNum = getIntent().getStringExtra("lecture_uninum");
				if (campUniNum != null) {
					// The lecture list opens only after the server answers. On an error response,
					// or when the extra is absent, the user sees a toast and the activity closes
					// without navigating.
					new APIModule().getCampPrepareInfo(context, campUniNum, new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							// The cast relies on getCampPrepareInfo delivering a ResCampPrepare
							// object.
							ResCampPrepare data = (ResCampPrepare) response;
							intent.putExtra("INTENT_COURSE_ID", data.courseId);
							intent.putExtra("lecture_id", data.lectureId);
							intent.putExtra("from_camp", true);
				            startActivity(intent);
				            ActivityCalledFromCamp.this.finish();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(context, getString(R.string.alert_error_message_null),
									Toast.LENGTH_SHORT).show();
							finish();
						}

					});
				} else {
					Toast.makeText(this, getString(R.string.alert_error_message_null),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	private boolean checkLogin() {
		// Any non-null member info counts as logged in, and nothing inside it is checked.
		Object memberInfo = ServiceManager.getMemberInfo(this);
		if (memberInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 로그인 하지 않았다는 가이드 팝업
	 */
	private void guidePop() {
		Toast.makeText(this, "선행학습을 위해 로그인 해주세요.", Toast.LENGTH_LONG).show();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCalledFromCamp.this);
		builder.setMessage("수강생 전용 서비스입니다.\n로그인 정보 확인 후 이용해주세요.");
		// Pressing OK opens settings and then finishes this activity.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int click) {
				Intent intent = new Intent(ActivityCalledFromCamp.this, ActivitySetting.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		builder.show();
	}
}
