/*
 * Passes each drag from the gesture detector to GraphView.scrollBy, truncating the distances to
 * whole pixels, so a 2.7 px move counts as 2.
 */
package com.zalvetor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GraphGestureListener extends GestureDetector.SimpleOnGestureListener {

    final GraphView graph;

    GraphGestureListener(GraphView g) {
        this.graph = g;
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        graph.scrollBy((int) distanceX, (int) distanceY);
        return true;
    }
}
