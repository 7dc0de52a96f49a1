/*
 * Static device queries: network connectivity, CPU architecture, the install, enabled state and
 * version code of another package, and a fixed debug flag.
 */
package com.brametro.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtil {

	public static boolean isOnline(Context mContext) {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi counts as online while connecting as well as when connected.
			NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				return true;
			}
			
			state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				return true;
			}

			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}
	
	public static boolean isX86() {
		String abi;
		// From API 21 the first entry of SUPPORTED_ABIS is the preferred ABI; older releases
		// expose only CPU_ABI.
		if (Build.VERSION.SDK_INT >= 21) {
			abi = Build.SUPPORTED_ABIS[0];
		} else {
			abi = Build.CPU_ABI;
		}

		// contains also matches "x86_64", so 64-bit Intel devices count too.
		if (abi.contains("x86")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean isPackageEnabled(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			// An installed but disabled package returns false, as does a missing one.
			boolean enabled = false;
			if (pi != null && pi.applicationInfo != null)
				enabled = pi.applicationInfo.enabled;
			return enabled;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static int getGoogleAppVersion(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			// -1 means not installed or no package info.
			int versionCode = -1;
			
			if (pi != null)
				versionCode = pi.versionCode;
			
			return versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static boolean isDebugMode() {
		// Hard-coded false, so debug-only paths guarded by this are off.
		return false;
	}
}
