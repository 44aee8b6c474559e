/*
 * Handles the history dialog's clear button by asking that dialog's host to clear the stored
 * history.
 */
package com.zalvetor;

import android.content.DialogInterface;

class ClearClickListener implements DialogInterface.OnClickListener {

    final HistoryDialog dialog;

    ClearClickListener(HistoryDialog history) {
        this.dialog = history;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.host.clearHistory();
    }
}
