/*
 * Hides the ask layout, recolours msgButton, flags the click and opens a web link in a browser,
 * then logs the click and sets the ask translation flag.
 */
package com.zalvetor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

class TranslationClickListener  implements OnClickListener {

	final CalcActivity activity;

	TranslationClickListener(CalcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			this.activity.setAskLayoutVisible(false);
			this.activity.msgButton.setBackgroundColor(Color.parseColor("#e91e63"));
			this.activity.clicked = true;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.getlocalization.com/exampleuser"));
			this.activity.startActivity(browserIntent);
			this.activity.logEvent("Got Click", "translation");
		} catch (Exception e) {
			return;
		}

		// Reached only if starting the browser intent did not throw.
		this.activity.prefs.edit().putBoolean("ask translation", true).commit();
		
	}

}
