/*
 * Waits until the history dialog's content view is laid out with a nonzero width. It then fills
 * the list once with that width and unregisters itself, so later layouts do not rebuild the
 * adapter.
 */
package com.zalvetor;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HistoryDialog dialog;

    LayoutListener(HistoryDialog historyDialog) {
        this.dialog = historyDialog;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        if (dialog.contentView.getWidth() > 0) {
            dialog.setupList(dialog.contentView.getWidth());
            dialog.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
