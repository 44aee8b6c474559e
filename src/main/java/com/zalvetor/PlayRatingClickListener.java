/*
 * Handles the Play rating choice of the ask prompt: it hides the prompt, recolours msgButton,
 * flags the click, shows a toast, opens the market link and logs the click.
 */
package com.zalvetor;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.hodorcalculator.R;

class PlayRatingClickListener implements OnClickListener {

	final CalcActivity activity;

	PlayRatingClickListener(CalcActivity activity) {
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
			this.activity.openUrl("market://details?id=com.zalvetor");
			this.activity.logEvent("Got Click", "Play Rating");
		} catch (Exception e) {
			return;
		}

		// Written only when every step above succeeded; an exception returns before this line.
		this.activity.prefs.edit().putBoolean("play rating", true)
		.commit();
	}

}
