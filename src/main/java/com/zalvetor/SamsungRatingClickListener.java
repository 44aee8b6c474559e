/*
 * Handles the Samsung store rating choice: it hides the ask layout, recolours msgButton, flags the
 * click, shows a toast, opens the store's product link and logs the click.
 */
package com.zalvetor;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.hodorcalculator.R;

class SamsungRatingClickListener implements OnClickListener {
	final CalcActivity activity;

	SamsungRatingClickListener(CalcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			this.activity.setAskLayoutVisible(false);
			this.activity.msgButton.setBackgroundColor(Color.parseColor("#33B5E5"));
			this.activity.clicked = true;
			Toast.makeText(this.activity.context, R.string.WRITE_SOMETHING_NICE,
					Toast.LENGTH_LONG).show();
			this.activity.openUrl("samsungapps://ProductDetail/com.zalvetor");
			this.activity.logEvent("Got Click", "Samsung Rating");
		} catch (Exception e) {
			return;
		}

		// Saved only when every step above succeeded; a failure returns early and leaves the flag
		// unset.
		this.activity.prefs.edit()
		.putBoolean("samsung rating", true).commit();
	
	}
}
