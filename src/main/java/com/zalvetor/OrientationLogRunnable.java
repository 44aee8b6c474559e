/*
 * Logs a screen name for the current layout. In portrait, memButtonsSwapped picks between two
 * names, and any other orientation logs the scientific name.
 */
package com.zalvetor;

import android.content.res.Configuration;

class OrientationLogRunnable  implements Runnable{
	final CalcActivity activity;

	OrientationLogRunnable(CalcActivity calcActivity) {
		this.activity = calcActivity;
	}

	@Override
	public void run() {
		int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (activity.memButtonsSwapped) {
				activity.logScreen("Casio Portrait");
			} else {
				activity.logScreen("Simple Portrait");
			}
		} else {
			// This branch also covers landscape and an undefined orientation.
			activity.logScreen("Scientific Mode");
		}
	}
}
