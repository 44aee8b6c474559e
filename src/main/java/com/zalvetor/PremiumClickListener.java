/*
 * On a click, reports the event through the calculator's tracker, then asks the dialog's listener
 * to open a store details page.
 */
package com.zalvetor;

import android.content.DialogInterface;

class PremiumClickListener implements DialogInterface.OnClickListener {

    final AdDialogFragment premiumDialog;

    PremiumClickListener(AdDialogFragment dialogFrag) {
        this.premiumDialog = dialogFrag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        premiumDialog.calculator.getTracker().a(new com.google.android.gms.analytics.h().a("buy premium").b("Yes").c("CLICK").a());
        premiumDialog.listener.openUrl("market://details?id=com.example.app.premium");
    }
}
