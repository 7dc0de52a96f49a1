/*
 * Turns the keep-screen-on flag of the given activity's window on or off; the flag holds only
 * while that window is visible, and clearing it restores normal screen timeout.
 */
package com.brametro.Utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {
	 /**
	   * 保持屏幕常亮
	   * @param activity   调用处的activity
	   */
	  public static void addKeepScreenOn(Activity activity){
	    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  }
	  
	  /**
	   * 清除保持屏幕常亮的标记
	   * @param activity    调用处的activity
	   */
	  public static void clearKeepScreenOn(Activity activity){
	    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  }
}
