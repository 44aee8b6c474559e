/*
 * Sends clicks from the calculator's extra keys to the matching CalcActivity method by view id,
 * passing each one the clicked view, then gives a keyboard-tap haptic pulse if settings allow it.
 */
package com.zalvetor;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;

import com.hodorcalculator.R;

class CalcButtonClickListener  implements OnClickListener {

	final CalcActivity activity;

	CalcButtonClickListener(CalcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// An id not listed in any case does nothing here, but the haptic step below still runs.
		switch (v.getId()) {
		case R.id.buttonMod:
			this.activity.addOperator(v);
			break;
		case R.id.buttonPi: case R.id.buttone:
			this.activity.addConstant(v);
			break;
		case R.id.buttonAbs: case R.id.buttonLog2: case R.id.buttonLn: case R.id.buttonLog: case R.id.buttonCeil: case R.id.buttonFloor:
		case R.id.buttonSin: case R.id.buttonCos: case R.id.buttonTan: case R.id.buttonASin: case R.id.buttonACos: case R.id.buttonATan:
		case R.id.buttonSinh: case R.id.buttonCosh: case R.id.buttonTanh: case R.id.buttonQuadRoot: case R.id.buttonCubedRoot:
			this.activity.addFunction(v);
			break;
		case R.id.buttonPowerY:
			this.activity.addPower(v);
			break;
		case R.id.buttonFactorial:
			this.activity.addFactorial(v);
			break;
		case R.id.buttonShift:
			this.activity.cycleShiftFunctions(v);
			break;
		case R.id.buttonPlot:
			this.activity.togglePlotMode(v);
			break;
		}
		
		// This runs after the switch for every click, matched or not.
		if (this.activity.settings.hapticFeedback) {
			v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
	}

}
