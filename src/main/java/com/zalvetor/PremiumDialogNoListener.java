/*
 * On a dialog button click, gives the tracker of the fragment's calculator an object built from
 * the strings "buy premium", "No" and "CLICK".
 */
package com.zalvetor;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PremiumDialogNoListener implements OnClickListener {
	final AdDialogFragment premiumDialog;

	PremiumDialogNoListener(AdDialogFragment adDialogFragment) {
		this.premiumDialog = adDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		premiumDialog.calculator.getTracker().a(new com.google.android.gms.analytics.h().a("buy premium")
				.b("No")
				.c("CLICK")
				.a());

	}
}
