/*
 * Routes the graph's touches: events with more than one pointer go to the scale detector and
 * single-pointer events to the gesture detector for scrolling. Every event is consumed, and
 * setupGestures must have created both detectors first.
 */
package com.zalvetor;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

    final GraphView graph;

    TouchListener(GraphView g) {
        this.graph = g;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            graph.scaleDetector.onTouchEvent(event);
        } else {
            graph.gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
