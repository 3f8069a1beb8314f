/*
 * A ViewPager that swallows IllegalArgumentException from touch handling and lets callers switch
 * its scrolling off.
 */
package com.ss.android.mediaselector;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {

	private boolean scanScrollEnabled=true;

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An IllegalArgumentException from the pager's touch handling is printed, and the event is
		// reported as not handled instead of propagating.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void setScanScroll(boolean isEnable){
		this.scanScrollEnabled=isEnable;
	}

	@Override
	public void scrollTo(int x, int y) {
		// While setScanScroll(false) is in effect, scrollTo calls are dropped, so the pager's
		// content stays where it is.
		if (scanScrollEnabled) {
			super.scrollTo(x, y);
		}

	}
}
