/*
 * Opens a market details link from the ask prompt, after hiding the prompt, recolouring msgButton
 * and flagging the click, then logs it and sets the buy premium flag.
 */
package com.zalvetor;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

class PremiumBuyClickListener implements OnClickListener {

	final CalcActivity activity;

	PremiumBuyClickListener(CalcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			this.activity.setAskLayoutVisible(false);
			this.activity.msgButton.setBackgroundColor(Color
					.parseColor("#33B5E5"));
			this.activity.clicked = true;
			this.activity
			.openUrl("market://details?id=com.zalvetor.premium");
			this.activity.logEvent("Got Click", "Buy Premium");
		} catch (Exception e) {
			return;
		}

		// This line is not reached if any step above threw.
		this.activity.prefs.edit()
		.putBoolean("buy premium", true).commit();

	}

}
