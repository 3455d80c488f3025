/*
 * Passes every touch event on the view to a GestureDetector. Its fling callback decides whether
 * the gesture was a mostly horizontal swipe, then calls one of two empty hooks that a subclass
 * overrides.
 */
package com.rennovio.android.base.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on a view into onSwipeRight / onSwipeLeft.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector see the rest of the gesture and report
				// a fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null)
					return false;
				float distanceX = e2.getX() - e1.getX();
				// A fling counts only when it moves further across than up or down, at least 100
				// pixels across, and at least 100 pixels per second across. For example, 150 px
				// right and 40 px down at 300 px/s calls onSwipeRight.
				if (Math.abs(distanceX) < Math.abs(e2.getY() - e1.getY())
						|| Math.abs(distanceX) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
					return false;
				if (distanceX > 0)
					onSwipeRight();
				else
					onSwipeLeft();
				return true;
			}
		});
	}

	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}
}
