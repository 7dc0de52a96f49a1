/*
 * Builds and shows the app's standard dialogs and toasts, each from a Context passed by the
 * caller. The shown dialogs are the paid-course guide popup, a confirmation before dialing
 * customer service, a plain message, an expired-token notice that leads to sign-in, and a
 * network-check notice. showDialog, showToast and unuseableTokenGuide do nothing when given an
 * Application context, and substitute a default text for a null message. No state is kept between
 * calls; each method builds a new AlertDialog.Builder.
 */
package com.brametro.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brametro.Activities.ActivitySignin;
import com.brametro.Manager.ServiceManager;
import com.brametro.R;
import com.brametro.Response.ResMyCourse;
import com.brametro.Response.ResServiceInfo;

public class CTAlert   {

	/**
	 * sortId 1 picks the academy layout and any other value the brametro one. isExpired shows the
	 * expired text block instead of the normal one.
	 */
	public static void showChargedGuideView(final Context context, int sortId, boolean isExpired) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = null;
		// Only the layout differs by sortId; both layouts must contain ll_txt, ll_txt_expired and
		// btn_view_detail, or the lookups below return null.
		if (sortId == ResMyCourse.SORT_TANTANACADEMY) {
			view = mInflater.inflate(R.layout.popup_charged_guide_academy, null);
		} else
			view = mInflater.inflate(R.layout.popup_charged_guide_brametro, null);

		if (isExpired)
			view.findViewById(R.id.ll_txt_expired).setVisibility(View.VISIBLE);
		else
			view.findViewById(R.id.ll_txt).setVisibility(View.VISIBLE);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setView(view);
		final AlertDialog dialog = alert.create();
		// The transparent window background lets the inflated layout's own shape show, with no
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Outside taps are ignored, but the back key still dismisses the dialog because it stays
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		
		ImageButton btn_view_detail = (ImageButton) view.findViewById(R.id.btn_view_detail);
		btn_view_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).onBackPressed();
			}
		});
	}

	// 번호 확인 후 전화
	public static void confirmCallDialog(final Context context) {
		String tel = context.getString(R.string.brametro_info_cs_call);
		
		// A number from the service's control info replaces the bundled string resource when that
		// info is available.
		ResServiceInfo.CtrlInfo ctrInfo = ServiceManager.getCtrlInfo(context);
		if (ctrInfo != null) {
			tel = ctrInfo.contactNumber;
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage("고객센터(" + tel + ")로 연결하시겠습니까?");
		
		// tel is reassigned above, so the anonymous listener needs this unchanging copy to
		// capture.
		String tel2 = tel;
		alert.setPositiveButton("연결하기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = "tel:" + tel2;
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			}
		});
		alert.setNegativeButton(context.getString(R.string.cancel), null);
		alert.show();
	}
	
	public static void showDialog(final Context context, String msg) {
		// An Application context has no window to attach a dialog to, so the call is dropped
		// silently.
		if (context instanceof Application) {
			return;
		}
		
		if (msg == null)
			msg = context.getString(R.string.alert_error_message_null);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(msg);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Any exception from show, for example when the Activity is already finishing, is
		// swallowed so the caller keeps running.
		try {
			alert.show();
		}catch(Exception e){
			
		}
	}
	
	public static void showToast(Context context, String msg) {
		if (context instanceof Application) {
			return;
		}
		
		if (msg == null)
			msg = context.getString(R.string.alert_error_message_null);
		
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void unuseableTokenGuide(final Context context, String msg) {
		if (context instanceof Application) {
			return;
		}
		
		if (msg == null)
			msg = "토큰이 만료되었습니다. 다시 로그인 해주세요.";
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(msg);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK opens sign-in with signupType USEABLE_TOKEN; the current screen is
				// left in place.
				Intent intent = new Intent(context, ActivitySignin.class);
				intent.putExtra("signupType", "USEABLE_TOKEN");
				context.startActivity(intent);
			}
		});
		alert.show();
	}
	
	public static void showNetworkCheckDialog(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage("네트워크 상태 확인 후 다시 시도해주세요.");
		// A null listener means OK only dismisses the dialog.
		alert.setPositiveButton(R.string.ok, null);
		alert.show();
	}
	
}
