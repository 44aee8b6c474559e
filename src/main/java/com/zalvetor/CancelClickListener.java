/*
 * Handles the copy/paste dialog's negative button with an empty onClick, so pressing it only
 * dismisses the dialog.
 */
package com.zalvetor;

import android.content.DialogInterface;

    class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener(CopyPasteDialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

        final CopyPasteDialogFragment dialog;
    }
