/*
 * Handles the store rating choice of the ask prompt: it recolours msgButton, flags the click,
 * shows a toast, opens the store link, hides the ask layout and logs the click, then saves a
 * preference flag.
 */
package com.zalvetor;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.hodorcalculator.R;

class AmazonRatingClickListener implements OnClickListener {

	final CalcActivity activity;

	AmazonRatingClickListener(CalcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			this.activity.msgButton.setBackgroundColor(Color.parseColor("#FFBB33"));
			this.activity.clicked = true;
			Toast.makeText(this.activity.context, R.string.WRITE_SOMETHING_NICE,
					Toast.LENGTH_LONG).show();
			this.activity.openUrl("amzn://apps/android?p=com.zalvetor");
			this.activity.setAskLayoutVisible(false);
			this.activity.logEvent("Got Click", "Amazon Rating");
		} catch (Exception e) {
			return;
		}

		// The flag is written only when no step above threw; an exception returns first and leaves
		// it unset.
		this.activity.prefs.edit()
		.putBoolean("amazon rating", true).commit();
	}

}
