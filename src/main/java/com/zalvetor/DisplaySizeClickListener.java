/*
 * Each click flips the displayNormalSize preference, then asks the activity to toggle the display
 * size.
 */
package com.zalvetor;

import android.view.View;

class DisplaySizeClickListener implements View.OnClickListener {
	
	final CalcActivity activity;
	
	DisplaySizeClickListener(CalcActivity calcActivity) {
		activity = calcActivity;
	}


	@Override public void onClick(View v) {
		// A missing preference counts as true, so the first click stores false.
		activity.prefs.edit().putBoolean("displayNormalSize",
				!activity.prefs.getBoolean("displayNormalSize",true)).commit();
		activity.toggleDisplaySize(true); // user decides							
	}

}
