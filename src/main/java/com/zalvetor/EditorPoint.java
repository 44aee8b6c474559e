/*
 * Holds an x, y pair of floats together with a reference to a DisplayEditor.
 */
package com.zalvetor;

    class EditorPoint {
        EditorPoint(DisplayEditor widget, float x, float y) {
            editor = widget;
            this.x = x;
            this.y = y;
        }

        final DisplayEditor editor;
        public float x;
        public float y;
    }
