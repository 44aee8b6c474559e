/*
 * Turns a quick tap on the display into a cursor move, timing each press from ACTION_DOWN, stored
 * in the activity's lastTouch, to ACTION_UP.
 */
package com.zalvetor;

import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

class ButtonTouchListener implements View.OnTouchListener {
	
	final CalcActivity activity;
	
	ButtonTouchListener(CalcActivity calcActivity) {
		activity = calcActivity;
	}

	@Override public boolean onTouch(View v, MotionEvent event) {

	switch (event.getAction()) {

	case MotionEvent.ACTION_DOWN:
		// Returning true keeps the ACTION_UP of this gesture coming to this listener.
		activity.lastTouch = Calendar.getInstance().getTimeInMillis();
		return true;
	case MotionEvent.ACTION_UP:
		final long diff = Calendar.getInstance().getTimeInMillis() - activity.lastTouch;
		if (diff < activity.animDuration) { // ignore hold down
			CalcActivity.cursor = activity.display.selectAt(event.getX(),event.getY());
			activity.updateNeighbourTypes();
			// When the element left of the cursor is a SIGN whose data is 1, the cursor is pulled
			// back before it.
			if (CalcActivity.btype.SIGN == activity.leftType
			   && 1 == ((Input) CalcActivity.expression.get(CalcActivity.cursor-1)).data)
				--CalcActivity.cursor; // don't separate number from minus button
			CalcActivity.showingResult = false;
			return false; 
		}
	// Presses held animDuration or longer fall through to here from ACTION_UP.
	case MotionEvent.ACTION_POINTER_UP:
		return false;
	default:
		return false;
	}
}
}
