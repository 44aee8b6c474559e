/*
 * Turns pinch gestures into GraphView zoom steps and stores each accepted factor on the view.
 */
package com.zalvetor;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final GraphView graph;

    ScaleListener(GraphView g) {
        this.graph = g;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // scale factors at or below 0.5 are ignored
        if (detector.getScaleFactor() > 0.5) {
            graph.scaleFactor = detector.getScaleFactor();
            graph.zoom(graph.scaleFactor);
            return true;
        }

        // Returning false makes the detector keep accumulating the pinch until a later event is
        // accepted.
        return false;
    }
}
