package com.zalvetor;

import android.graphics.RectF;

    /**
     * Bounds of one editor token. The bounds are copied, so later changes to the caller's RectF do
     * not move it.
     */
    public class TokenBounds {
        TokenBounds(DisplayEditor editor, RectF bounds1, int index1, boolean selected) {
            this.editor = editor;
            index = index1;
            bounds = new RectF(bounds1);
            this.selected = selected;
        }

        TokenBounds(DisplayEditor editor, RectF bounds1, int index1, RectF rect1) {
            this.editor = editor;
            index = index1;
            bounds = new RectF(bounds1);
            // rect is kept by reference, unlike bounds.
            rect = rect1;
        }

        /**
         * The copy leaves selected false and rect null.
         */
        TokenBounds(DisplayEditor editor, TokenBounds other) {
            this.editor = editor;
            bounds = new RectF(other.bounds);
            index = other.index;
        }

        final DisplayEditor editor;
        RectF bounds;
        boolean selected;
        int index;
        RectF rect;
    }
