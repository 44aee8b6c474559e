/*
 * Handles display gestures: a long press opens the clip dialog, a tap past either end of the
 * display moves the cursor to that end, and scrolling to maxScrollX hides the ad view and marks
 * the activity dirty. Flings re-run that scroll check later through ScrollRunnable.
 */
package com.zalvetor;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {

	final CalcActivity activity;
	
	GestureHandler(CalcActivity calcActivity) {
		activity = calcActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// delayed call to re-evaluate displaying ad
		if (activity.adShown) {
			// After 200 ms ScrollRunnable calls onScroll, so a fling whose motion ends at
			// maxScrollX still hides the ad.
			new Handler().postDelayed(new ScrollRunnable(this), 200);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {  			 
		activity.showClipDialog();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The ad counts as scrolled away only once scrollX equals maxScrollX. Until then
		// nothing changes.
		if (activity.adShown && activity.displayScroll.getScrollX()==activity.maxScrollX) { 
			activity.dirty = true; // invalidate
			activity.fitDisplay.setVisibility(View.GONE);
			activity.adShown = false; // consider hidden
		}
		return false;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean consume=true;
		// The scroll view's left padding marks where the display starts; taps before it or past
		// its width move the cursor and are consumed, others go on to the display.
		final float x = activity.displayScroll.getPaddingLeft(); 
		if (e.getX()<x) {
			CalcActivity.cursor=0; activity.display.selectFirst(); } 
		else if (e.getX()>x+activity.display.getWidth()) {
			CalcActivity.cursor=CalcActivity.expression.size(); activity.display.selectLast(); activity.updateNeighbourTypes();
			// When the last element is a SIGN, the cursor steps back in front of it.
			if (CalcActivity.btype.SIGN == activity.leftType) {
				--CalcActivity.cursor;
			}
		} else consume = false;
		return consume;
		}
}
