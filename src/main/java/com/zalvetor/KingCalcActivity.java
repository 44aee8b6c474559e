/*
 * Adapts the calculator for this app. It sets the package and URL fields before the base onCreate
 * runs, turns off purchases on start, and disables the ad dialog and the trial. For any theme
 * other than Classic, it replaces digit entry and result display with its own rules.
 */
package com.zalvetor;

import android.os.Bundle;
import android.view.View;

import com.hodorcalculator.R;

public class KingCalcActivity extends CalcActivity {

	@Override
	/**
	 * Set the displayed content to be expressions.
	 */
	public void setDisplayContent(String content){
		if (settings.theme.equals("Classic")){
			super.setDisplayContent(content);
		} else {
			// Non-Classic themes do not show the result text. The expression is cleared, one press
			// of button1 is replayed, and the display is marked as showing a result.
			clearExpression(false);
			View b = findViewById(R.id.button1);
			addDigit(b);
			showingResult = true;
		}
	}
	
	
	
	@Override
	/**
	 * Add the digit button that was pressed to the expression. For King Calculator.
	 * @param v The button that was pressed
	 */
	public void addDigit(View v) {
		// Use the normal CalcActivity.addDigit method for the Classic interface.
		if (settings.theme.equals("Classic")){
			super.addDigit(v);
		} else {
			clearAnsState(true);
			updateNeighbourTypes();
			int id;
			if(leftType == CalcActivity.btype.PERCENTAGE
					|| leftType == CalcActivity.btype.FACTORIAL
					|| leftType == CalcActivity.btype.CONST
					|| leftType == CalcActivity.btype.CLOSE) {
				showCancelableToast(R.string.CANT_ADD_DIGIT);
				return;
			}
			id = v.getId();

			// A lone leading zero is replaced by the next digit instead of being followed by it,
			// so 0 then 7 gives 7; a second 0 is ignored.
			if(expression.size() > 0 && leftType == CalcActivity.btype.DIGIT
					&& readNumberAt(cursor) == 0
					&& !isInsideDecimal(cursor)) {
				if(id == R.id.button0) {
					// We just ignore the 0 pressed here
				}
				else {
					clearAnsState(false);
					((Input) expression.listIterator(cursor).previous()).id = buttonIdToId(id);
					refreshDisplay();
				}
			}

			else if(leftType != CalcActivity.btype.DIGIT
					&& (rightType == CalcActivity.btype.DIGIT || rightType == CalcActivity.btype.SIGN)
					&& v.getId() == R.id.button0) {
				showCancelableToast(R.string.CANT_PAD_WITH_ZERO);
			}
			else {
				// Each new number starts with a +1 SIGN input, unless a sign already sits to the
				// right, in which case the cursor steps over it. GraphActivity later applies that
				// sign to the number.
				if ( leftType != CalcActivity.btype.DIGIT
						&& leftType != CalcActivity.btype.DOT
						&& leftType != CalcActivity.btype.SIGN ) {
					// Insert a positive sign in front of a new number.
					if (rightType != CalcActivity.btype.SIGN)
						expression.add(cursor++, new Input(CalcActivity.btype.SIGN,ID.SIGN,1));
					else
						cursor++;
				}



				expression.add(cursor++, new Input(CalcActivity.btype.DIGIT, buttonIdToId(id)));
				refreshDisplay();
			}
		}
	}
	
	@Override
	// Disable the ad dialog
	protected void showAdDialog() {
		
	}
	
	@Override
	/**
	 * Always returns false.
	 */
	public boolean isTrialValid(){
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so that the base setup uses this app's
		// values.
		packageName = "com.hodorcalculator";
		errorReportUrl = "http://www.app-site.example/error.php";
		versionUrl = "http://versionh.app-site.example";
	    super.onCreate(savedInstanceState);
	}

	@Override
    public void onStart() {
        super.onStart();
        settings.purchaseEnabled = false;
    }

	@Override
	public void maybeAskUser() {
		loadAd();
	}
	
}
