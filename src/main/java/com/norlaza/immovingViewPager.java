package com.norlaza;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the main activity. It takes no touches, so pages change through the tabs and
 * setCurrentItem, never by a swipe.
 */
public class immovingViewPager extends ViewPager {

	public immovingViewPager(Context context) {
		super(context);
	}

	public immovingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
