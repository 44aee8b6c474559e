/*
 * Callbacks and a string lookup that a host activity provides to the copy/paste dialog.
 */
package com.zalvetor;

    public interface CopyPasteDialogListener {
        void onCopy();
        void onPaste();
        String getString2(int resID);
    }
