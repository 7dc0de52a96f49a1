/*
 * Walks the user through runtime permissions and records in preferences whether that guide has
 * already been shown. checkAndRequestPermission is the entry point. On the first call it shows a
 * full-screen guide, and from then on it either requests the permissions directly or does nothing,
 * depending on the platform level. isGrantedPermission decides whether the guide's confirm button
 * also fires a system request, and showDialog is a separate plain notice with an optional back
 * action.
 */
package com.brametro.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.brametro.R;
import com.brametro.Utils.CPreferences;

public class PermissionManager extends CPreferences {

	/**
	 * Equals API 22, so the strict greater-than check below selects API 23 and newer, where
	 * permissions are granted at run time.
	 */
	public static final int VIRSION_LOLLIPOP_MA1		= Build.VERSION_CODES.LOLLIPOP_MR1;
	/**
	 * Request code for every system permission request here; the Activity's result callback must
	 * compare against this value.
	 */
	public static final int REQUEST_PERMISSION			= 0x21;
	
	public static final String PREF_DID_PERMISSION_GUIDE	= "pref.didpermissionguide";
	

	public PermissionManager(Context context) {
		super(context);
	}
	
	/**
	 * On API 23+ the first call shows the guide and requests on confirm, and later calls request
	 * straight away. Below API 23 only the first call shows a guide, and it never requests.
	 */
	public static void checkAndRequestPermission(Context context, String[] permission) {
		
		if (Build.VERSION.SDK_INT > VIRSION_LOLLIPOP_MA1) {

			
			// 권한 체크
			if(!didGuidePermission(context)) {

				guidePermission(context, true, permission);

			} else {
				
				// The cast requires the context to be an Activity, since the request result is
				// delivered to it.
				ActivityCompat.requestPermissions((Activity)context, permission, REQUEST_PERMISSION);
				
			}
			
			
		} else if(!didGuidePermission(context)){
			
			guidePermission(context, false, permission);

		}
		
		// Set once either branch has run, so the guide appears only on the first call, even if the
		// user has not yet pressed confirm.
		setGuidePermission(context, true);
		
	}
	
	
	

	
	
	/**
	 * Every entry is checked without stopping early; the result is false if any one is missing,
	 * and true for an empty array.
	 */
	public static boolean isGrantedPermission(Context context, String[] permission) {
		
		boolean isGranted = true;
		
		for(int i = 0; i <permission.length; i++) {
			
			if(PermissionChecker.checkSelfPermission(context, permission[i]) != PackageManager.PERMISSION_GRANTED) {
				
				isGranted = false;
				
			}
			
		}
		
		return isGranted;
	}
	
	/**
	 * With isBack set, OK calls onBackPressed, which requires the context to be an Activity. A
	 * null text falls back to the built-in message.
	 */
	public static void showDialog(final Context context, String text, final boolean isBack) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (isBack) {
					((Activity) context).onBackPressed();
				}
				
			}
		});
		
		if(text == null) {
			
			builder.setMessage("해당 기능을 위한 권한이 필요합니다.\n권한 요청을 허용해주세요.");
			
		} else {
			
			builder.setMessage(text);
			
		}
		builder.create().show();
		
	}
	
	/**
	 * M_1 이상 버전은 권한 체크와 요청을 한 번에 함
	 * M_1 이하는 권한을 체크하기 위한 방법이 해당 권한의 기능을 사용하지 않고 하는 경우가 있다...
	 * @param context
	 */
	public static void guidePermission(final Context context, final boolean doRequestPermission, final String[] permissions) {
		
		// A request is skipped once everything is granted, even when the caller asked for one.
		final boolean doRequest = isGrantedPermission(context, permissions) ? false : doRequestPermission;
		
		LayoutInflater infalter = LayoutInflater.from(context);
		
		// When you have to request permission
		View popupView = infalter.inflate(R.layout.popup_permission_request, null);
		
		// The request layout is inflated first and replaced here, so both layouts must contain
		// btn_confirm, which is looked up below.
		if(!doRequest) {
			// Not supported permission popup
			popupView = infalter.inflate(R.layout.popup_permission_guide, null);
		} 
		
		// Full screen with no title, and neither back nor outside touches close it, so only the
		// confirm button dismisses it.
		final Dialog dialog = new Dialog(context,android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(popupView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		dialog.show();
		
		Button confirmBtn = (Button)popupView.findViewById(R.id.btn_confirm);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (doRequest) {
					
					ActivityCompat.requestPermissions((Activity)context, permissions, REQUEST_PERMISSION);
				}
				
				
				// Dismissed after the request is sent, so the system prompt replaces the guide on
				// screen.
				dialog.dismiss();

				
			}
			
			
		});
		
		
		
	}
	
	public static void setGuidePermission(Context context, boolean didDuideToPermission) {
		
		init(context);
		editor.putBoolean(PREF_DID_PERMISSION_GUIDE, didDuideToPermission); 
		editor.commit();
		
	}
	
	public static boolean didGuidePermission(Context context) {
		
		init(context);
		
		// False by default, so a fresh install takes the guide branch first.
		return pref.getBoolean(PREF_DID_PERMISSION_GUIDE, false);
		
	}
	
}
