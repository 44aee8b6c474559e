/*
 * Handles the history dialog's close button with no action of its own, because an alert dialog
 * dismisses itself after any button click.
 */
package com.zalvetor;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {

    final HistoryDialog dialog;

    CloseClickListener(HistoryDialog history) {
        this.dialog = history;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        return;
    }
}
