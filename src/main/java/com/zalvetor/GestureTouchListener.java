/*
 * Forwards every touch event on the view to a GestureDetector and returns the detector's result,
 * so the view consumes an event only when the detector reports that it handled it.
 */
package com.zalvetor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

    class GestureTouchListener implements View.OnTouchListener {
        GestureTouchListener(CalcActivity activity, GestureDetector gestureDetector) {
            this.activity = activity;
            touchListener = gestureDetector;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return touchListener.onTouchEvent(event);
        }

        final CalcActivity activity;
        final GestureDetector touchListener;
    }
