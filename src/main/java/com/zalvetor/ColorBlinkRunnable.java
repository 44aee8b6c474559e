package com.zalvetor;

import android.os.Handler;

/**
 * Blinks msgButton and askLayout by swapping two colours every 500 ms.
 */
class ColorBlinkRunnable  implements Runnable {
	final CalcActivity activity;

	final int firstColor;
	final int secondColor;
	
	ColorBlinkRunnable(CalcActivity activity, int firstColor, int secondColor) {
		this.activity = activity;
		this.firstColor = firstColor;
		this.secondColor = secondColor;
	}
	
	@Override
	public void run() {
		// An even blinkCount puts firstColor on msgButton and an odd one puts it on askLayout, so
		// the two always differ.
		activity.msgButton.setBackgroundColor((activity.blinkCount % 2) == 0 ? this.firstColor : this.secondColor);
		activity.askLayout.setBackgroundColor((activity.blinkCount % 2) == 0 ? this.secondColor : this.firstColor);
		Handler h = new Handler();
		this.activity.blinkCount++;
		// Stops at 12. Starting from blinkCount 0 that gives 12 runs and 11 delays of 500 ms.
		if (activity.blinkCount < 12) {
			h.postDelayed(this, 500);
		}
	}
}
