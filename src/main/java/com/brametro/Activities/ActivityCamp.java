/*
 * Hands off to the camp app when it is installed on the device. Otherwise it opens, in a browser,
 * the http or https URL carried in the "link" query parameter of the launching URI. The camp app's
 * home activity is targeted explicitly only when both its launch intent and its package info are
 * found. The activity shows no UI and finishes right after either hand-off.
 */
package com.brametro.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * 캠프 앱이 설치되어있는 기기라면 캠프 앱을 실행시켜줍니다. 설치되어있지 않다면 링크데이터로 웹을
 * 띄워줍니다.
 */
public class ActivityCamp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent campAppIntent = getPackageManager().getLaunchIntentForPackage("com.brametro.camp");
		PackageInfo campPackageInfo = null;
		try {
			campPackageInfo = getPackageManager().getPackageInfo("com.brametro.camp", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing package makes getPackageInfo throw, which leaves campPackageInfo null and
		// sends control to the web fallback.
		if (campAppIntent != null && campPackageInfo != null) {
			campAppIntent.setComponent(new ComponentName("com.brametro.camp",
					"com.brametro.camp.Activities.Home.ActivityHome"));
			startActivity(campAppIntent);
		} else {
			String link = getIntent().getData().getQueryParameter("link");
			if (link != null) {
				Uri linkUri = Uri.parse(link);
				String scheme = linkUri.getScheme();
				// Only http and https links are opened. Any other scheme, or a missing link
				// parameter, falls through to finish() with nothing shown.
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(linkUri);
					startActivity(intent);
				}
			}
		}
		finish();
	}
}
