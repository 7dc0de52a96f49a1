/*
 * Gates both of the pager's touch entry points on one flag, which can change at any time.
 */
package com.brametro.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, so pages change only through setCurrentItem.
 */
public class CViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public CViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// False leaves touches with child views, so their taps and scrolls still work while paging
		// is off.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}
}
