/*
 * Handles the positive button by asking the host listener to open the fragment's marketUrl, read
 * at the moment of the click.
 */
package com.zalvetor;

import android.content.DialogInterface;

class UpdateDialogConfirmListener implements DialogInterface.OnClickListener {
    final UpdateDialogFragment fragment;

    UpdateDialogConfirmListener(UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int id) {
    	fragment.listener.openUrl(fragment.marketUrl);
    }
}
