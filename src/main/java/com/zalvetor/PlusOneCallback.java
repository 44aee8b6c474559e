/*
 * When a is called with an Intent, this marks the click, hides the ask layout, starts that Intent
 * with request code 0 and logs it.
 */
package com.zalvetor;

import android.content.Intent;

class PlusOneCallback implements com.google.android.gms.plus.h {

	final CalcActivity activity;

	PlusOneCallback(CalcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(Intent datas) {
		
		try {
			this.activity.clicked = true;
			this.activity.setAskLayoutVisible(false);
			this.activity.startActivityForResult(datas, 0);
			this.activity.logEvent("Got Click", "Plus One");
		} catch (Exception e) {

		}

		// The empty catch lets this flag be saved even if a step above fails.
		this.activity.prefs.edit()
		.putBoolean("google plus", true).commit();
		
	}

}
