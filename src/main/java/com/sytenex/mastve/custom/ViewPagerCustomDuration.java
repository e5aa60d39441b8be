/*
 * Replaces the ViewPager's private scroller, through reflection, with one that multiplies every
 * scroll duration by a factor, and drops all touch handling while the view is disabled.
 */
package com.sytenex.mastve.custom;

import java.lang.reflect.Field;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager whose page scroll lasts setScrollDurationFactor times longer, and which takes no
 * swipes while it is disabled.
 */
public class ViewPagerCustomDuration extends ViewPager {

	private ScrollerCustomDuration mScroller;

	public ViewPagerCustomDuration(Context context) {
		super(context);
		postInitViewPager();
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	/** Puts a scroller with an adjustable duration in place of the ViewPager's own. */
	private void postInitViewPager() {
		// Reads the pager's private mScroller and static sInterpolator fields so the new scroller
		// keeps the same easing; if either lookup throws, the exception is printed, mScroller
		// stays null and setScrollDurationFactor does nothing.
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
			scroller.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setScrollDurationFactor(double scrollFactor) {
		if (mScroller != null)
			mScroller.factor = scrollFactor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuits: while disabled, super is never called, so the pager neither intercepts
		// nor handles touches and swipes never change the page.
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}

	private static class ScrollerCustomDuration extends Scroller {
		double factor = 1;

		ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Scales the requested duration and truncates it to int: 250 ms with a factor of 2.5
			// becomes 625 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
