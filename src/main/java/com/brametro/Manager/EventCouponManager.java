/*
 * Saves coupon images in brametro/coupons under external storage. It either downloads a URL with
 * AQuery or renders a View into a JPEG. After saving, it broadcasts a media-scan intent so the
 * file shows up in the gallery, and shows a toast. It also schedules or cancels a local
 * coupon-expiry notification through LocalNotificationTask.
 */
package com.brametro.Manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brametro.GCMService.LocalNotiType;
import com.brametro.R;
import com.brametro.Utils.DateUtil;
import com.brametro.Utils.LocalNotificationTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 이벤트 쿠폰 저장 및 알림
 */
public class EventCouponManager {


	private static final String SAVE_PATH = "brametro/coupons/";
	
	/** 쿠폰 저장하기 */
	public static void saveImageFromUrl(final Context context, final String couponName, final String url) {
		File sd = Environment.getExternalStorageDirectory();
		// Saved under the external storage root as brametro/coupons/ followed by the coupon name.
		File file = new File(sd, SAVE_PATH + couponName);
		new AQuery(context).download(url, file, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				// A null file is treated as a failed download and shows the retry toast instead.
				if (file != null) {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					Toast.makeText(context, "쿠폰 이미지가 다운로드 되었습니다.\n스마트폰의 사진첩에서 확인해주세요.", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "잠시후 재시도 해주시기 바랍니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/** 캡쳐된 이미지 저장하기 */
	public static void saveCapturedImage(final Context context, final String fileName, View targetView) {
		File sd = Environment.getExternalStorageDirectory();
        File file = new File(sd, SAVE_PATH + fileName);
		// Creates the coupon folder tree before FileOutputStream opens a file inside it.
		file.getParentFile().mkdirs();
		
		// Uses the view's measured size, so the view must already be measured. A zero width or
		// height makes createBitmap throw IllegalArgumentException.
		int w = targetView.getMeasuredWidth();
		int h = targetView.getMeasuredHeight();
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		// Lays the view out at the origin with that size, then draws it onto the canvas backed by
		// the bitmap.
		targetView.layout(0, 0, w, h);
		targetView.draw(c);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// The scan broadcast is sent only after the stream is closed, so the scanner sees a
			// complete file.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(context, "쿠폰 이미지가 다운로드 되었습니다.\n스마트폰의 사진첩에서 확인해주세요.", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// Raised when the file cannot be opened, for example when external storage is not
			// writable, or written.
			Toast.makeText(context, "잠시후 재시도 해주시기 바랍니다.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
    /** 알람 제거 하기 */
	public static void removeAlarm(Context context, int notificationId) {
		LocalNotificationTask localNotificationTask = new LocalNotificationTask(context);
		// notificationId must match the id that makeAlarm used.
		localNotificationTask.cancel(notificationId);
		Toast.makeText(context, "쿠폰 미리 알림 OFF", Toast.LENGTH_SHORT).show();
	}
	
	/** alarm 추가 하기 */
	public static void makeAlarm(Context context, int notificationId, String periodTo, String couponName, boolean isDetail) {
		// 종료시간 6시간 전으로 맞춰줌
		long alarmTime = DateUtil.getMillisFromDate(periodTo, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		// Subtracts six hours, 21,600,000 ms, so an expiry at 18:00:00 triggers the notification
		// at 12:00:00 on the same day.
		alarmTime = alarmTime - (6 * 60 * 60 * 1000);
		String title = context.getString(R.string.brametro);

		// The message shows the coupon name and the expiry date reformatted into Korean year,
		// month and day form.
		String message = couponName + "\n유효기간: " + DateUtil.formattedDate(periodTo, "yyyy-MM-dd HH:mm:ss", "yyyy년 MM월 dd일");
		// The task object is not kept; cancelling later relies only on notificationId being passed
		// to removeAlarm.
		new LocalNotificationTask(context, LocalNotiType.LOCAL_NOTI_TYPE_COUPON_DETAIL, notificationId, title, message, alarmTime);
		// The confirmation toast appears only when isDetail is true.
		if (isDetail)
			Toast.makeText(context, "쿠폰 미리 알림 ON", Toast.LENGTH_SHORT).show();
	}
}
