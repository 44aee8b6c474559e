package com.zalvetor;

import android.content.DialogInterface;

/**
 * Negative button of the update dialog. A click just lets AlertDialog dismiss the dialog.
 */
class UpdateDialogCancelListener implements DialogInterface.OnClickListener {
    final UpdateDialogFragment fragment;

    UpdateDialogCancelListener(UpdateDialogFragment activity) {
        this.fragment = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
