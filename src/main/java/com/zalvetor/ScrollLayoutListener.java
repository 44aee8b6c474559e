/*
 * After each global layout, positions the display scroller. A result is shown from the left edge,
 * typed input scrolls to keep the cursor in view, and maxScrollX is refreshed from the measured
 * widths.
 */
package com.zalvetor;

import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

class ScrollLayoutListener  implements OnGlobalLayoutListener {
	final CalcActivity activity;

	ScrollLayoutListener(CalcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGlobalLayout() {

		// A set dirty flag makes one pass skip all work, and it clears itself.
		if (this.activity.dirty) {
			this.activity.dirty = false;
		} else {
			int send = (int) this.activity.display.getCursorDrawPosition();
			this.activity.display.setMaxWidth(this.activity.displayScroll.getWidth());

			if (CalcActivity.showingResult) {
				this.activity.displayScroll.scrollTo(0, 0);
				if (this.activity.displayScroll.getWidth() < send) {
					this.activity.adShown = true;
				}
			} else {
				this.activity.adShown = false;
				this.activity.fitDisplay.setVisibility(View.GONE);
				// The cursor stays near the left until it passes 90% of the visible width.
				if (send < this.activity.displayScroll.getWidth() * 0.9) {
					this.activity.displayScroll.scrollTo(0, 0);
				} else {
					// By precedence this is send minus half the width plus 20: with width 400 and
					// send 500, it scrolls to 320.
					this.activity.displayScroll.scrollTo(send - this.activity.displayScroll.getWidth()
							/ 2 + 20, 0);
				}
			}
			this.activity.maxScrollX = this.activity.displayScroll.getChildAt(0).getMeasuredWidth()
			- this.activity.displayScroll.getMeasuredWidth();
		}
	}
}
