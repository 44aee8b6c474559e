/*
 * Records the on-screen bounds of the token at index in a DisplayEditor, along with either a
 * selection flag or a second rectangle. Bounds are copied into a new RectF, while rect is kept as
 * the same object that was passed in.
 */
package com.zalvetor;

import android.graphics.RectF;

    public class TokenBounds {
        TokenBounds(DisplayEditor editor, RectF bounds, int index, boolean selected) {
            this.editor = editor;
            this.index = index;
            this.bounds = new RectF(bounds);
            this.selected = selected;
        }

        TokenBounds(DisplayEditor editor, RectF bounds, int index, RectF rect) {
            this.editor = editor;
            this.index = index;
            this.bounds = new RectF(bounds);
            this.rect = rect;
        }

        /**
         * Copies only bounds and index; selected stays false and rect stays null.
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
