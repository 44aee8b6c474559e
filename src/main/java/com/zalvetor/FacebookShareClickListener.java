/*
 * Hides the ask layout, recolours msgButton, flags the click and shows a toast. It then opens a
 * chooser for a plain-text share of the store link aimed at the Facebook app, logs the click and
 * stores a preference flag.
 */
package com.zalvetor;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.hodorcalculator.R;

class FacebookShareClickListener implements OnClickListener {

	final CalcActivity activity;

	FacebookShareClickListener(CalcActivity activity) {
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
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.zalvetor");
			// With the package set, only that app's share targets can answer the intent.
			sendIntent.setPackage("com.facebook.katana");
			this.activity.startActivity(Intent.createChooser(sendIntent, "Share!"));
			this.activity.logEvent("Got Click", "Facebook Share");
		} catch (Exception e) {
			return;
		}

		// This is skipped when any step above throws, so the flag records only a share that was
		// started.
		this.activity.prefs.edit().putBoolean("share on facebook", true).commit();
	
	}

}
