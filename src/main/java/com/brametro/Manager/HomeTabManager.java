/*
 * Holds a static reference to the home FragmentTabHost and switches its tab from a deep-link URI.
 * The URI's last path segment "brametro", "academy", "free" or "my" selects the conversation,
 * examination, free-study or my-study tab; any other segment leaves the tab unchanged.
 */
package com.brametro.Manager;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;

import com.brametro.Utils.CPreferences;

public class HomeTabManager extends CPreferences {
	public HomeTabManager(Context context) {
		super(context);
	}
	
	/**
	 * Static, so the host stays reachable from anywhere until setTabhost replaces it.
	 */
	public static FragmentTabHost tabHost = null;
	public static void setTabhost(FragmentTabHost tabHost) {
		HomeTabManager.tabHost = tabHost;
	}
	public static FragmentTabHost getTabHost() {
		return tabHost;
	}
	
    public static void changeTabByScheme(FragmentTabHost tabHost, Uri targetUri) {
		// Only the host and the last segment are null-checked; targetUri itself must not be null.
		if (tabHost == null || targetUri.getLastPathSegment() == null)
			return;
		
		// URI의 마지막 경로로 홈탭 변경하기
		switch (targetUri.getLastPathSegment()) {
		case "brametro":
			// Any exception from setCurrentTabByTag is ignored and leaves the current tab
			// selected.
			try { tabHost.setCurrentTabByTag(HomeTabManager.TAB_CONVERSATION); } catch (Exception e) { }
			break;
		case "academy":
			try { tabHost.setCurrentTabByTag(HomeTabManager.TAB_EXAMINATION); } catch (Exception e) { }
			break;
		case "free":
			try { tabHost.setCurrentTabByTag(HomeTabManager.TAB_FREESTUDY); } catch (Exception e) { }
			break;
		case "my":
			try { tabHost.setCurrentTabByTag(HomeTabManager.TAB_MYSTUDY); } catch (Exception e) { }
			break;
		}
	}
	
	public static final String TAB_CONVERSATION = "tab_conversation";   // 차이나탄 회화
    public static final String TAB_EXAMINATION = "tab_examination";   // 스마트 HSK
    public static final String TAB_MYSTUDY = "tab_mystudy";
    public static final String TAB_FREESTUDY = "tab_freestudy";
    
    public static final int HOME_TAB_STUDY = 0;
    
    
}
