package com.brametro.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brametro.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device, app and sizing helpers shared by the screens and the API module.
 */
public class CommonUtil {

	/**
	 * Sent as "agent" with every API call and appended to the web pages the app opens, so the
	 * server and its pages can tell the app from a browser. It goes into URLs unencoded.
	 */
	public static String getDeviceAgent(Context context) {
		return "app_android";
	}

	/**
	 * Empty when the package cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return (info != null && info.versionName != null) ? info.versionName : "";
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return (info != null) ? info.versionCode : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * "tablet" or "phone", following R.bool.tablet as the screens do.
	 */
	public static String getDeviceType(Context context) {
		return context.getResources().getBoolean(R.bool.tablet) ? "tablet" : "phone";
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dp to pixels, truncated: getPx(100) is 300 at density 3.
	 */
	public static int getPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Height of an image of width x height shown across the device width less padding, keeping
	 * its ratio. A 1080px device, 40px padding and a 520x260 image give 520.
	 */
	public static int getImageHeight(Context context, int width, int height, int padding) {
		return calViewOrthogonalityEdgeLength(getDeviceWidth(context) - padding, calRatio(height, width));
	}

	/**
	 * Same as above for a drawable resource, from its intrinsic size.
	 */
	public static int getImageHeight(Context context, int drawableId, int padding) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		return getImageHeight(context, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), padding);
	}

	/**
	 * a / b as a fraction, e.g. calRatio(7, 8) is 0.875.
	 */
	public static double calRatio(int a, int b) {
		return (double) a / b;
	}

	/**
	 * The edge at right angles to length for the given ratio, truncated: 465 at 0.875 gives 406.
	 */
	public static int calViewOrthogonalityEdgeLength(int length, double ratio) {
		return (int) (length * ratio);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return pm.isInteractive();
		}
		return pm.isScreenOn();
	}

	public static boolean isScreenPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Milliseconds as a time. text false gives "m:ss" or "h:mm:ss" (65000 is "1:05"); text true
	 * gives "1h05min" or "1min5s", where seconds adds the seconds below an hour. A negative value
	 * keeps its "-".
	 */
	public static String millisToString(long millis, boolean text, boolean seconds) {
		StringBuilder sb = new StringBuilder();
		if (millis < 0) {
			millis = -millis;
			sb.append('-');
		}
		long totalSec = millis / 1000;
		long sec = totalSec % 60;
		long min = (totalSec / 60) % 60;
		long hours = totalSec / 3600;

		if (text) {
			if (hours > 0) {
				sb.append(hours).append('h').append(String.format(Locale.US, "%02d", min)).append("min");
			} else if (min > 0) {
				sb.append(min).append("min");
			}
			if (hours == 0 && (seconds || min == 0)) {
				sb.append(sec).append('s');
			}
		} else if (hours > 0) {
			sb.append(hours).append(':').append(String.format(Locale.US, "%02d:%02d", min, sec));
		} else {
			sb.append(min).append(':').append(String.format(Locale.US, "%02d", sec));
		}
		return sb.toString();
	}

	/**
	 * Groups digits by thousands: "1234567" becomes "1,234,567". A value that is not a number
	 * comes back as it is.
	 */
	public static String makeMoneyType(String value) {
		try {
			return new DecimalFormat("#,###").format(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * The nation code of the language being learned, as sentences carry it in nationalCode
	 * ("CN" Chinese, "KR" Korean; see DBUtil's word favourites).
	 */
	public static String getEducationNationCode(Context context) {
		return "CN";
	}

	/**
	 * Free bytes on the internal (data) storage.
	 */
	public static long getInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Bytes with a unit, one decimal from MB up: 1536 is "1.5KB", 3221225472 is "3.0GB".
	 */
	public static String formatSize(long size) {
		if (size >= 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
		} else if (size >= 1024L * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
		} else if (size >= 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		}
		return size + "B";
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * "a=1&b=2" as a map. A pair without "=" maps its key to "", and values are kept as they are
	 * (callers decode the whole query first).
	 */
	public static Map<String, String> getHashMapFromQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			if (eq < 0)
				map.put(pair, "");
			else
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return map;
	}
}
