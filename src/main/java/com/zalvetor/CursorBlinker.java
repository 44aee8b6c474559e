/*
 * Toggles the editor's cursor every 500 ms by reposting itself and redrawing; once editor.error is
 * true it stops rescheduling and the blinking ends.
 */
package com.zalvetor;

    class CursorBlinker implements Runnable {
        CursorBlinker(DisplayEditor editor) {
            this.editor = editor;
        }

        @Override
        public void run() {
            if (!editor.error) {
                editor.showCursor = !editor.showCursor;
                editor.postDelayed(this, 500);
                editor.invalidate();
            }
        }

        final DisplayEditor editor;
    }
