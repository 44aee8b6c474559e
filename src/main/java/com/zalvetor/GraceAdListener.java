/*
 * On each a() call the ad view becomes visible; the first call made while the activity is resumed
 * also opens the ad dialog.
 */
package com.zalvetor;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class GraceAdListener extends AdListener {
	
	final CalcActivity activity;
	
	GraceAdListener(CalcActivity calcActivity) {
		activity = calcActivity;
	}

	@Override
	public void a() {
   		activity.adView.setVisibility(View.VISIBLE);
    	// Null prefs or a paused activity skip only the dialog, not the visibility change.
    	if (null != activity.prefs && activity.prefs.getBoolean("first time out of grace",true) && CalcActivity.resumed) {
    		activity.prefs.edit().putBoolean("first time out of grace", false).commit(); // do this only once
    		activity.showAdDialog();
    	}
	}
}
