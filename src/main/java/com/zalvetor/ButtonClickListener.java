/*
 * Routes each click on the calculator keypad to a CalcActivity method chosen by the view's id and
 * passes the clicked view on. Several ids share one handler: for example, all four operator
 * buttons go to addOperator and both memory add and subtract go to setMemory. After the switch it
 * may give haptic feedback, depending on activity.settings.hapticFeedback, and this applies to
 * every click, including ids that match no case.
 */
package com.zalvetor;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.hodorcalculator.R;

    class ButtonClickListener implements View.OnClickListener {
        ButtonClickListener(CalcActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonOptions:
                    activity.openPreferences(v);
                    break;
                // Both buttonAns here and buttonMem below call addConstant with the clicked view,
                // so that method receives either button.
                case R.id.buttonAns:
                    activity.addConstant(v);
                    break;
                case R.id.buttonHistory:
                    activity.openHistory(v);
                    break;
                //константы
                case R.id.buttonMem:
                    activity.addConstant(v);
                    break;
                //mem buttons
                case R.id.buttonMemPlus:
                case R.id.buttonMemMinus:
                    activity.setMemory(v);
                    break;
                case R.id.buttonMRC:
                    activity.toggleMemory(v);
                    break;
                case R.id.buttonClearMem:
                case R.id.buttonSetMem:
                    activity.clearOrSaveMemory(v);
                    break;
                // All ten digit ids fall through to a single addDigit call, which gets the pressed
                // view.
                case R.id.button0:
                case R.id.button1:
                case R.id.button2:
                case R.id.button3:
                case R.id.button4:
                case R.id.button5:
                case R.id.button6:
                case R.id.button7:
                case R.id.button8:
                case R.id.button9:
                    activity.addDigit(v);
                    break;
                case R.id.buttonBackspace:
                    activity.backspace(v);
                    break;
                case R.id.buttonOff:
                    activity.onCloseClick(v);
                    break;
                case R.id.buttonOpenBracket:
                case R.id.buttonCloseBracket:
                    activity.handleParenButton(v);
                    break;
                case R.id.buttonPercentage:
                    activity.addPercent(v);
                    break;
                case R.id.buttonSqrt:
                    activity.addFunction(v);
                    break;
                case R.id.buttonFraction:
                    activity.addFractionButton(v);
                    break;
                case R.id.buttonPower2:
                    activity.addSquare(v);
                    break;
                case R.id.buttonClear:
                    activity.clearAll(v);
                    break;
                case R.id.buttonDot:
                    activity.addDot(v);
                    break;
                //operators
                case R.id.buttonDivide:
                case R.id.buttonMultiply:
                case R.id.buttonPlus:
                case R.id.buttonMinus:
                    activity.addOperator(v);
                    break;
                case R.id.buttonEquals:
                    activity.onEquals(v);
                    break;
                case R.id.buttonSign:
                    activity.toggleSign(v);
                    break;
            }
            // This check runs after the switch, so feedback comes after the handler has done its
            // work and still fires for ids that matched no case.
            if (activity.settings.hapticFeedback) {
                // The app's own setting gates feedback instead of the system one.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }

        /**
         * Set once in the constructor; every handler call and the haptic setting are reached
         * through it.
         */
        final CalcActivity activity;
    }
