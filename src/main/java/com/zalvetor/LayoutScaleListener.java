/*
 * On each global layout, compares the shift button's height with the backspace image button's. If
 * shift is more than 10 pixels taller, the two bracket buttons and every table-row button whose
 * text size exactly equals shift's get their text set to 80% of that size.
 */
package com.zalvetor;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.hodorcalculator.R;

class LayoutScaleListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final CalcActivity activity;
	final TableLayout table;
	
	LayoutScaleListener(CalcActivity calcActivity, TableLayout calcTable) {
		activity = calcActivity; table = calcTable;
	}

	@Override public void onGlobalLayout() {
		Button shift=(Button)(activity).findViewById(R.id.buttonShift);
		final ImageButton bksp=(ImageButton)(activity).findViewById(R.id.buttonBackspace);
		if (null == shift || null == bksp) return;
		final int diff=shift.getHeight()-bksp.getHeight();
		// Heights are in pixels, so a gap of 10 or less leaves every text size alone.
		if (diff > 10) {
			final int rows = table.getChildCount();
			final float shiftSize=shift.getTextSize();
			final float newSize=0.8f*shiftSize;
		    Button b;
			b=(Button)(activity).findViewById(R.id.buttonOpenBracket); b.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);
			b=(Button)(activity).findViewById(R.id.buttonCloseBracket); b.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);
			for (int i=0; i<rows; i++) {
				View rowView = table.getChildAt(i);
				if (rowView instanceof TableRow) {
		    		TableRow row = (TableRow)(rowView);
					final int cols = row.getChildCount();
					for (int j=0; j<cols; j++) {
						if (row.getChildAt(j) instanceof Button) {
							b = (Button)(row.getChildAt(j));
							// Exact equality picks out buttons still at the shift size, e.g. 40 px
							// text becomes 32 px; buttons with other sizes keep theirs.
							if (b.getTextSize() == shiftSize) {
								b.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);									
							}
						}
					}
				}		    		
			}
		}		    		
	}

}
