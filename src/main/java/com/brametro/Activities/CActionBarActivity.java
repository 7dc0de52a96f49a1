/*
 * Base activity for the app's screens. On create it locks orientation by device class (landscape
 * for tablets, portrait otherwise), keeps the screen on while resumed, gets the Google and
 * Firebase tracker instances and applies a white status bar. Each resume reports the concrete
 * subclass's simple class name as the screen name to both trackers. Subclasses then call one of
 * the action-bar helpers, which read isTablet as set at the start of onCreate. Calling
 * setTransparentStatusBar stops later setDefaultStatusBar calls from undoing it.
 */
package com.brametro.Activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.GoogleTracker;
import com.brametro.R;
import com.brametro.Utils.ScreenUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CActionBarActivity extends AppCompatActivity {

	private boolean isTablet;
	public String CT_ACTIONBAR_COLOR_DEFALUT = "#ffffff";
	/**
	 * A value of 0 means no resource: setActionBar then leaves the indicator or logo unchanged,
	 * and setDefaultCustomActionBar falls back to the actionbar_back drawable.
	 */
	public int CT_HOME_AS_UP_NULL = 0;
	public int CT_LOGO_NULL = 0;

	private boolean isTransparentStatusBar = false;
	public void setDefaultStatusBar() {
		// Runs only on API 23 or newer, where the light status bar flag darkens the status bar
		// icons against the white bar; it is skipped once the transparent bar has been chosen.
		if(!isTransparentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Window window = CActionBarActivity.this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.WHITE);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public void setTransparentStatusBar() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Setting the flag here stops a later setDefaultStatusBar call from restoring the
			// white bar.
			isTransparentStatusBar = true;
			Window window = CActionBarActivity.this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	public void setActionBar(boolean homeAsUpEnabled, String actionBarColor, int homeAsUpId, int logo, String title)
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setElevation(10f);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
		actionBar.setHomeButtonEnabled(homeAsUpEnabled);

		if(homeAsUpId != CT_HOME_AS_UP_NULL)
			actionBar.setHomeAsUpIndicator(homeAsUpId);
		if(logo != CT_LOGO_NULL)
			actionBar.setLogo(logo);
		// Color.parseColor throws IllegalArgumentException for strings it cannot read, such as one
		// without a leading #.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
		setTitle(title);
	}

	public void setDefaultCustomActionBar(boolean isHomeAsUpEnabled, int homeAsUpIndicator, String title)
	{
		ActionBar actionBar = getSupportActionBar();
		// Tablets keep the action bar's default elevation; phones get elevation 10.
		if(!isTablet)
			actionBar.setElevation(10f);

		LayoutInflater inflator = LayoutInflater.from(this);
		View view = inflator.inflate(R.layout.actionbar_default, null);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		actionBar.setCustomView(view, layout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled);
		actionBar.setHomeButtonEnabled(isHomeAsUpEnabled);

		// setCustomView places the view inside the support Toolbar, so its parent can be cast
		// here; zero insets let the centered title use the full width.
		Toolbar parent = (Toolbar) view.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		if(homeAsUpIndicator != CT_HOME_AS_UP_NULL)
			actionBar.setHomeAsUpIndicator(homeAsUpIndicator);
		else
			actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(CT_ACTIONBAR_COLOR_DEFALUT)));
		actionBar.setDisplayShowTitleEnabled(false);
		
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	public void setCustomActionBar(View view, String actionBarColor, boolean isHomeAsUpEnabled, int height)
	{
		// The three-argument form runs first because it attaches the view, and only then does
		// view.getParent() return the Toolbar to resize. The Toolbar's layout params must be
		// FrameLayout params, and height is in pixels.
		setCustomActionBar(view, actionBarColor, isHomeAsUpEnabled);
		Toolbar parent = (Toolbar) view.getParent();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)parent.getLayoutParams();
		layoutParams.height = height;
		parent.setLayoutParams(layoutParams);
	}

	public void setCustomActionBar(View view, String actionBarColor, boolean isHomeAsUpEnabled)
	{
		ActionBar actionBar = getSupportActionBar();

		if(!isTablet)
			actionBar.setElevation(10f);

		actionBar.setCustomView(view);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled);
		actionBar.setHomeButtonEnabled(isHomeAsUpEnabled);
		// Unlike setDefaultCustomActionBar, this method always uses actionbar_back as the back
		// indicator.
		actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
		actionBar.setDisplayShowTitleEnabled(false);

		Toolbar parent = (Toolbar) view.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
	}

	public void setTitle(String title)
	{
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.setTitle(title);
	}

	FirebaseAnalytics mFirebaseAnalytics;
	GoogleTracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate; if the request throws, the exception is
		// printed and creation goes on.
		isTablet = getResources().getBoolean(R.bool.tablet);
		try{
			if(isTablet){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);

		// Cleared in onPause and set again in onResume.
		ScreenUtil.addKeepScreenOn(this);

		// Both trackers are obtained here because onResume uses them on every resume, and the
		// lifecycle runs onResume only after onCreate.
		tracker = GoogleTracker.getInstance(this);
		mFirebaseAnalytics = FirebaseTracker.getInstance(this);

		setDefaultStatusBar();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ScreenUtil.addKeepScreenOn(this);
		// getClass() is the running subclass, so each screen reports its own name, e.g.
		// ActivityWebpage.
		tracker.setScreenName(getClass().getSimpleName());
		mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null /* class override */);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		ScreenUtil.clearKeepScreenOn(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
