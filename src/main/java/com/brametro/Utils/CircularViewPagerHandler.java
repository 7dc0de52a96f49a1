/*
 * Listens to a ViewPager to keep an "n/total" index label current, wrap between the first and last
 * page, and restart the banner auto-advance timer. When scrolling settles to idle, the page is
 * jumped without animation if it sits at either end. The idle state also reschedules message
 * M_HANDLER_MSG_ on the supplied handler after delayTime. With the one-argument constructor there
 * is no handler and no label, so only the wrapping runs.
 */
package com.brametro.Utils;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brametro.Activities.Views.BannerFragment;
import com.brametro.Activities.Views.TimerBannerFragment;

public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
	public static final int M_HANDLER_MSG_ = 0;
	/**
	 * Auto-advance delay in milliseconds, 4000 meaning four seconds.
	 */
	public static final int delayTime = 4000;

	private Handler mHandler = null;
	private ViewPager mViewPager;
	private TextView mIndexView;

	private int mCurrentPosition;
	private int mScrollState;

	public CircularViewPagerHandler(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	public CircularViewPagerHandler(ViewPager viewPager, BannerFragment.BannerChangeHandler hanlder, TextView indexView) {
		mIndexView = indexView;
		mViewPager = viewPager;
		mHandler = hanlder;
	}
	
	public CircularViewPagerHandler(ViewPager viewPager, TimerBannerFragment.BannerChangeHandler hanlder) {
		mViewPager = viewPager;
		mHandler = hanlder;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;

		if (mIndexView != null)
			mIndexView.setText((mCurrentPosition + 1) + "/" + mViewPager.getAdapter().getCount());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// handleScrollState runs before mScrollState is updated, so it sees the previous state; a
		// settle that ends a fling is told apart from other moves to idle this way.
		handleScrollState(state);
		mScrollState = state;


		if (mHandler != null && state == ViewPager.SCROLL_STATE_IDLE) {
			// Removing first keeps just one delayed message queued, so repeated idle events don't
			// stack timers.
			mHandler.removeMessages(M_HANDLER_MSG_);
			mHandler.sendEmptyMessageDelayed(M_HANDLER_MSG_,
					delayTime);
		}
	}

	private void handleScrollState(final int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			setNextItemIfNeeded();
		}
	}

	private void setNextItemIfNeeded() {
		if (!isScrollChangePage()) {
			handleSetNextItem();
		}
	}

	private boolean isScrollChangePage() {
		return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
	}

	// wraps around when the first or last page is reached
	private void handleSetNextItem() {
		// With 5 pages lastPosition is 4: at position 0 the pager jumps to 4, at 4 it jumps to 0,
		// and other positions are left alone.
		final int lastPosition = mViewPager.getAdapter().getCount() - 1;
		if (mCurrentPosition == 0) {
			mViewPager.setCurrentItem(lastPosition, false);
		} else if (mCurrentPosition == lastPosition) {
			mViewPager.setCurrentItem(0, false);
		}
	}

}
