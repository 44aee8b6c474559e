/*
 * Shares a fixed text with the store link through a chooser aimed at the Twitter app. Before that
 * it hides the ask layout, recolours msgButton, flags the click and shows a toast; afterwards it
 * logs the click and saves a preference flag.
 */
package com.zalvetor;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.hodorcalculator.R;

class TwitterShareClickListener implements OnClickListener {

	final CalcActivity activity;

	TwitterShareClickListener(CalcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			this.activity.setAskLayoutVisible(false);
			this.activity.msgButton.setBackgroundColor(Color.parseColor("#AA66CC"));
			this.activity.clicked = true;
			Toast.makeText(this.activity.context, R.string.WRITE_SOMETHING_NICE,
					Toast.LENGTH_LONG).show();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "The best calculator for #android https://play.google.com/store/apps/details?id=com.zalvetor @ExampleApps");
			// Setting the package limits the chooser to that app's share targets.
			sendIntent.setPackage("com.twitter.android");
			this.activity.startActivity(Intent.createChooser(sendIntent, "Share!"));
			this.activity.logEvent("Got Click", "twitter");
		} catch (Exception e) {
			return;
		}
		
		// Skipped if any step above threw.
		this.activity.prefs.edit()
		.putBoolean("share on twitter", true)
		.commit();
	}

}
