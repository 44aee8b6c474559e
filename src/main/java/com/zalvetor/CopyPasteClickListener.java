/*
 * Turns a tap in the copy/paste list into a host callback: item 0 calls onCopy, and any other
 * index calls onPaste.
 */
package com.zalvetor;

import android.content.DialogInterface;

    class CopyPasteClickListener implements DialogInterface.OnClickListener {
        CopyPasteClickListener(CopyPasteDialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
                this.dialog.listener.onCopy();
            } else {
                this.dialog.listener.onPaste();
            }
        }

        final CopyPasteDialogFragment dialog;
    }
