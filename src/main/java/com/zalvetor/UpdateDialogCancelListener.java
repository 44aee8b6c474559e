/*
 * Handles the update dialog's negative button with no action of its own; the AlertDialog dismisses
 * itself after the click.
 */
package com.zalvetor;

import android.content.DialogInterface;

class UpdateDialogCancelListener implements DialogInterface.OnClickListener {
    final UpdateDialogFragment fragment;

    UpdateDialogCancelListener(UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
