/*
 * On a long click, asks the activity to show a toast with a null argument.
 */
package com.zalvetor;

import android.view.View;
import android.view.View.OnLongClickListener;

class ClearLongClickListener  implements OnLongClickListener{

	final CalcActivity activity;

	ClearLongClickListener(CalcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		this.activity.showToast(null);
		// Returning false reports the long click as not consumed.
		return false;
	}

}
