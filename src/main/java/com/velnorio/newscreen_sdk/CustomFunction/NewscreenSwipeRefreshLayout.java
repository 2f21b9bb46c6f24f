/*
 * A SwipeRefreshLayout that stops taking part in a gesture once sideways movement since
 * ACTION_DOWN exceeds the touch slop. Horizontal swipes are left to the child views, while
 * vertical pulls still reach the refresh handling.
 */
package com.velnorio.newscreen_sdk.CustomFunction;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NewscreenSwipeRefreshLayout extends SwipeRefreshLayout {

	private float mPrevX;

	private boolean mDeclined;

	private int mTouchSlop;

	public NewscreenSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The slop is the system's density-scaled distance, in pixels, before a move counts as a
		// drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPrevX = event.getX();
				mDeclined = false;
				break;

			case MotionEvent.ACTION_MOVE:
				final float eventX = event.getX();
				float xDiff = Math.abs(eventX - mPrevX);

				// 가로 스와이프는 새로고침 제스처로 가로채지 않는다
				if (mDeclined || (xDiff > mTouchSlop)) {
					// This stays latched until the next ACTION_DOWN, so a gesture that drifts back
					// within the slop is still not intercepted.
					mDeclined = true;
					return false;
				}
		}

		// Down events and moves within the slop fall through to the normal refresh interception.
		return super.onInterceptTouchEvent(event);
	}
}
