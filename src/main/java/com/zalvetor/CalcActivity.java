/*
 * Drives a calculator screen whose keys edit a shared token list, expression, at the insertion
 * index cursor. Each key handler first reads the token types on the left and right of cursor
 * through updateNeighbourTypes. It then either refuses the input with a toast or inserts Input
 * tokens and calls refreshDisplay. Every number is a SIGN token carrying +1 or -1 in data,
 * followed by DIGIT and DOT tokens, and a fraction is four marker tokens around its numerator and
 * denominator. onEquals and the memory keys turn the tokens into evaluator objects through
 * toObjects, and appendNumber writes a result back as tokens so it can be edited further. The
 * expression, answer, memory, cursor and history store are static, so they outlive the activity
 * being recreated on rotation or on a theme or locale change.
 */
package com.zalvetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.plus.PlusOneButton;
import com.hodorcalculator.R;
import com.zalvetor.bigmath.BigMath;
import com.zalvetor.bigmath.Decimal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Besides key handling, implements the callbacks used by the copy/paste, history and update
 * dialogs and by the URL opener; the three one-argument a methods have empty bodies.
 */
public class CalcActivity extends Activity implements com.google.android.gms.common.api.h,
        com.google.android.gms.common.api.i, CopyPasteDialogListener, HistoryHost, UpdateDialogListener, UrlOpener {
    boolean busy = false;
    Context context;
    String localeSetting;
    Settings settings;
    /**
     * Captured once in onCreate. appendNumber and approximateFraction read it to choose the long
     * or short equals label, and maybeAskUser skips prompts in landscape.
     */
    private int orientation;
    /**
     * Set by enableLogging at the end of onCreate; until then logEvent, logEventWithLabel and
     * logScreen discard their events.
     */
    private boolean ready;
    boolean memButtonsSwapped;
    boolean clicked = false;
    SharedPreferences prefs;
    public boolean suppressGoodbye = false;


    /**
     * The device locale as first seen, cloned once per process before applyLocale replaces the
     * default, so choosing "auto" later can restore it.
     */
    static Locale defaultLocale;
    private boolean returnedFromPrefs;

    /**
     * Count of OPEN_P tokens not yet matched by a CLOSE_P. handleParenButton and backspace keep it
     * in step, and equals and the memory keys refuse to run while it is not zero.
     */
    static int openParens;
    /**
     * History kept for the whole process: created and loaded from the preferences in the first
     * onCreate, and saved in every onPause.
     */
    static HistoryStore store = null;
    /**
     * The list object that clearExpression last handed to the history store.
     */
    static List previousExpression = null;
    /**
     * While false, handleParenButton refuses an opening bracket directly after a CLOSE token.
     */
    static boolean fractionAllowed = false;
    /**
     * Insertion index into expression, from 0 (before the first token) to expression.size() (after
     * the last). New tokens go in at this index, and most handlers advance it past them.
     */
    static int cursor = 0;
    /**
     * Token types left and right of cursor, recomputed by updateNeighbourTypes at the start of
     * each editing handler; the handlers decide what input is allowed from these two values.
     */
    btype leftType;
    btype rightType;

    /**
     * Kind of each token. SIGN tokens carry, in their data field, the sign of the number,
     * constant, function or bracket group that follows. CLOSE covers both ')' and the closing
     * fraction markers, and OPEN covers '(' and the opening markers.
     */
    enum btype {
        DIGIT, FUNC, C, EQUALS, DOT, OP, OPEN, CLOSE, POWER, FACTORIAL, SQRT, MOD, SIGN,
        PERCENTAGE, CONST, NONE, FRAC_PLACEHOLDER
    }

    /**
     * Turns the portrait keypad into the memory-key layout by giving existing buttons new ids and
     * labels. onCreate runs it before initListeners, so the click listeners are attached under the
     * new ids.
     */
    private void setupMemButtons() {
        memButtonsSwapped = true;
        Button button = (Button) findViewById(R.id.buttonMem);
        button.setId(R.id.buttonMemPlus);
        button.setText("M+");

        button = (Button) findViewById(R.id.buttonClearMem);
        button.setId(R.id.buttonMemMinus);
        button.setText("M-");

        // The percentage button becomes MRC before the square button takes over the percentage id.
        // In the other order, findViewById(buttonPercentage) could return the already renamed
        // square button.
        button = (Button) findViewById(R.id.buttonPercentage);
        button.setId(R.id.buttonMRC);
        button.setText("MRC");

        button = (Button) findViewById(R.id.buttonPower2);
        button.setId(R.id.buttonPercentage);
        button.setText("%");

        // The set-memory button has no place in this layout and is removed from its parent.
        button = (Button) findViewById(R.id.buttonSetMem);
        ViewGroup parent = (ViewGroup) button.getParent();
        parent.removeView(button);

        // The M indicator starts lit only when memory holds a nonzero value; null and zero both
        // leave it blank.
        memLabel = (TextView) findViewById(R.id.mDisplay);
        if (memory != null && !memory.equals(Decimal.ZERO)) {
            memLabel.setText("M");
        }

    }

    /**
     * Touches on the scrolling display go through a GestureDetector whose callbacks are received
     * by a GestureHandler holding this activity.
     */
    private void setupGestures() {
        GestureDetector detector;
        GestureHandler gestureListener = new GestureHandler(this);
        detector = new GestureDetector(this, gestureListener);
        displayScroll.setOnTouchListener(new GestureTouchListener(this, detector));
    }

    /**
     * On the first launch, clears the prompt flags and stores firstRun=false, so the reset happens
     * only once for a given set of preferences.
     */
    private void checkFirstRun() {
        boolean isFirstRun = prefs.getBoolean("firstRun", true);
        if (isFirstRun) {
            resetAskFlags();
            prefs.edit().putBoolean("firstRun", false).commit();
        }
    }

    /**
     * Shows the rating prompt in the ask strip. It returns false without touching the views when
     * the store package is missing, so maybeAskUser moves on to the next prompt. The other ask
     * methods follow this pattern, each with its own package check, colours, text and click
     * listener.
     */
    private boolean askPlayRating() {
        if (!isAppInstalled("com.android.vending")) {
            return false;
        }

        messageBox.setTextColor(Color.parseColor("#787878"));
        msgButton.setBackgroundColor(Color.parseColor("#0099CC"));
        messageBox.setText(R.string.RATE_MSG);
        msgButton.setText(R.string.SHARE);
        msgButton.setOnClickListener(new PlayRatingClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#33B5E5"), Color.parseColor("#0099CC"));
        logEvent("Ask For", "play rating");
        return true;

    }

    /**
     * Same prompt as askPlayRating, gated on another store package and with its own click
     * listener.
     */
    private boolean askSamsungRating() {
        if (!isAppInstalled("com.sec.android.app.samsungapps")) {
            return false;
        }

        messageBox.setTextColor(Color.parseColor("#787878"));
        msgButton.setBackgroundColor(Color.parseColor("#0099CC"));
        messageBox.setText(R.string.RATE_MSG);
        msgButton.setText(R.string.SHARE);
        msgButton.setOnClickListener(new SamsungRatingClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#33B5E5"), Color.parseColor("#0099CC"));
        logEvent("Ask For", "samsung rating");
        return true;

    }


    /**
     * Premium offer prompt, gated on the same store package as askPlayRating and drawn in purple
     * tones.
     */
    private boolean askBuyPremium() {
        if (!isAppInstalled("com.android.vending")) {
            return false;
        }

        messageBox.setTextColor(Color.parseColor("#33B5E5"));
        msgButton.setBackgroundColor(Color.parseColor("#bc62cf"));
        messageBox.setText(R.string.BUY_PREMIUM);
        msgButton.setText(R.string.SHARE);
        msgButton.setOnClickListener(new PremiumBuyClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#ee9cff"), Color.parseColor("#bc62cf"));
        logEvent("Ask For", "buy premium");
        return true;

    }

    Button msgButton;
    TextView messageBox;
    AdView adView;
    private ImageView sizeButton;
    LinearLayout askLayout;
    private Button equalsButton;

    String versionUrl;
    String updateUrl;

    /**
     * Handles backspace at fraction markers by moving cursor instead of deleting, except that a
     * fraction with both parts empty is removed whole. It returns false when the token left of
     * cursor is not a fraction marker, and backspace then deletes normally. Requires cursor >= 1,
     * and tokens must exist at the indexes it looks ahead to.
     */
    private boolean moveOutOfFraction() {
        Input iEnd = (Input) expression.get(cursor - 1);
        // Cursor is at the start of the numerator. When numerator and denominator are both empty,
        // the tokens from cursor-1 are the four markers in order, and four removals at the same
        // index delete them.
        if (iEnd.id == ID.OPEN_NUMERATOR) {
            if (((Input) expression.get(cursor)).id == ID.CLOSE_NUMERATOR) {
                if (((Input) expression.get(cursor + 2)).id == ID.CLOSE_DENUMERATOR) {
                    expression.remove(cursor - 1);
                    expression.remove(cursor - 1);
                    expression.remove(cursor - 1);
                    expression.remove(cursor - 1);
                    cursor -= 1;
                } else {
                    // Numerator empty but denominator filled: the cursor walks right to the end of
                    // the denominator, so the next backspace deletes its last token.
                    while (((Input) expression.get(cursor)).id != ID.CLOSE_DENUMERATOR) {
                        cursor += 1;
                    }
                }
            } else {
                // Numerator not empty: stepping back one places the cursor in front of the whole
                // fraction.
                cursor -= 1;
            }
        } else if (iEnd.id == ID.OPEN_DENUMERATOR) {
            // Cursor at the start of the denominator. When both parts are empty the fraction
            // starts at cursor-3 and is removed. Otherwise cursor-2 lands just before
            // CLOSE_NUMERATOR, at the end of the numerator.
            if (((Input) expression.get(cursor)).id == ID.CLOSE_DENUMERATOR) {
                if (((Input) expression.get(cursor - 3)).id == ID.OPEN_NUMERATOR) {
                    expression.remove(cursor - 3);
                    expression.remove(cursor - 3);
                    expression.remove(cursor - 3);
                    expression.remove(cursor - 3);
                    cursor -= 3;
                } else {
                    cursor -= 2;
                }
            } else {
                cursor -= 2;
            }
        } else if (iEnd.id == ID.CLOSE_DENUMERATOR) {
            // Cursor is just after the fraction. It walks left until it stands on CLOSE_NUMERATOR,
            // which puts it at the end of the numerator rather than the denominator.
            cursor -= 1;
            while (((Input) expression.get(cursor)).id != ID.CLOSE_NUMERATOR) {
                cursor -= 1;
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Rewrites a shown decimal result as a mixed or improper fraction. If the tokens already hold
     * a fraction and the equals tag is not "Improper", it re-evaluates instead, which turns the
     * display back into a decimal. Repeated presses therefore cycle from decimal to mixed
     * fraction, to improper fraction for values beyond ±1, and back.
     */
    private void approximateFraction() {
        if (!showingResult || expression.size() == 0 || answer == null) {
            return;
        }
        boolean addingImproper = false;
        String tag = (String) equalsButton.getTag();
        if (tag != null && tag.equals("Improper")) {
            addingImproper = true;
        }
        // Any opening numerator marker means the display already shows a fraction.
        for (Input i : (List<Input>) expression) {
            if (i.id == ID.OPEN_NUMERATOR) {
                if (!addingImproper) {
                    showingResult = false;
                    onEquals(null);
                    return;
                } else {
                    break;
                }
            }
        }
        // Only the digits after the point are approximated; a result in exponent form or without a
        // point is left unchanged.
        String dStr = answer.toString();
        if (dStr.contains("e")) {
            return;
        }
        int decimalIndex = dStr.indexOf('.');
        if (decimalIndex == -1) {
            return;
        }
        double fraction;
        try {
            // Prefixing "0" to the text from the point onward gives the fractional part: "2.75"
            // yields "0.75".
            fraction = Double.parseDouble("0" + dStr.substring(decimalIndex, dStr.length()));
        } catch (NumberFormatException e) {
            return;
        }
        // continued fraction expansion until the convergent n/d is within a relative error of 1e-9
        double x = fraction;
        // Seeds for the convergent recurrences n = nPrev2 + a*nPrev and d = dPrev2 + a*dPrev. For
        // 0.75 the partial quotients are 0, 1 and 3, giving 0/1, 1/1 and then 3/4, which matches
        // exactly and ends the loop.
        double nPrev = 1, nPrev2 = 0;
        double dPrev = 0, dPrev2 = 1;
        double n;
        double d;
        while (true) {
            double a = Math.floor(x);
            n = nPrev2 + a * nPrev;
            d = dPrev2 + a * dPrev;
            x = 1 / (x - a);
            // The tolerance scales with the fraction itself, so 0.75 must be matched within
            // 7.5e-10.
            if (!(Math.abs(fraction - n / d) > fraction * 1e-09)) {
                break;
            }
            dPrev2 = dPrev;
            dPrev = d;
            nPrev2 = nPrev;
            nPrev = n;
        }
        // The convergents are cast to long. A zero numerator or denominator leaves the decimal
        // display as it is.
        Decimal numerator = answer.valueOf("" + (long) n);
        Decimal denominator = answer.valueOf("" + (long) d);
        if (numerator.isEqualTo(Decimal.ZERO) || denominator.isEqualTo(Decimal.ZERO)) {
            return;
        }
        boolean clearFirst = true;
        // The sign is taken from the text because the whole part of "-0.5" is zero and cannot
        // carry it; addFraction then puts a -1 sign before the numerator.
        boolean wholeNegative = dStr.charAt(0) == '-';
        Decimal whole = answer.valueOf(dStr.substring(0, decimalIndex));
        // The improper form folds the whole part's absolute value into the numerator: 2.75 becomes
        // (3 + 2*4)/4 = 11/4. For -2.75 the minus comes back through wholeNegative, giving -11/4.
        if (addingImproper) {
            if (whole.intValue() > 0) {
                numerator = numerator.add(whole.multiply(denominator));
            } else {
                numerator = numerator.add(whole.negate().multiply(denominator));
            }

            whole = Decimal.ZERO;
        }
        addFraction(whole, numerator, denominator, clearFirst, wholeNegative);
        // The improper offer is made only when the value exceeds 1 in magnitude. Otherwise the
        // equals key returns to plain "=" and its tag is cleared, so the next press re-evaluates.
        if (!addingImproper && (answer.greaterThan(Decimal.ONE) || answer.lessThan(Decimal.ONE.negate()))) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                equalsButton.setText(R.string.IMPROPER_FRACTION);
            } else {
                equalsButton.setText(R.string.VIEW_AS_FRAC);
            }
            equalsButton.setTag("Improper");
        } else {
            equalsButton.setText(R.string.equals);
            equalsButton.setTag("");
        }

    }

    /**
     * The token list being edited, shared by all handlers. It is static, so it survives the
     * activity being recreated.
     */
    static List expression = null;
    static List history = null;
    /**
     * True while the display holds a result. The next digit, function, constant, fraction or
     * bracket starts a new expression through clearAnsState(true), while operators, dot, power and
     * factorial continue from the result.
     */
    static boolean showingResult = false;
    /**
     * Last evaluated value, read by the Ans constant, the graph screen and the fraction view; null
     * until the first successful evaluation.
     */
    static Decimal answer = null;
    /**
     * Memory value. null means empty, which the Mem key and the clear key treat differently from
     * zero; the first M+, M- or MRC sets it to zero.
     */
    static Decimal memory = null;
    /**
     * Current row of the shifted function labels, from 0 to 3. applyOrientation briefly lowers it
     * by one so that cycleShiftFunctions reapplies the same row.
     */
    static int shiftMode = 0;
    DisplayEditor display;
    HorizontalScrollView displayScroll;
    TextView fitDisplay;
    TextView memLabel;
    protected boolean dirty;

    protected long lastTouch;
    protected int maxScrollX;

    protected long animDuration = 400;

    protected int blinkCount = 0;
    /**
     * Step in the settings.casioStyle percentage flow: 0 is idle, 1 follows a casioPercentage
     * result, and 2 means an operator followed that result, so the next equals calls
     * evaluatePending.
     */
    int percentState;
    /**
     * First operand of the last casioPercentage, reused by evaluatePending.
     */
    Decimal percentBase;
    /**
     * True while the MRC key shows memory, so a second press clears memory. Any key that calls
     * clearAnsState resets it through resetMemButton.
     */
    boolean memActive;


    /**
     * Posts the colour blink to this thread's message queue, so it starts after the current call
     * returns.
     */
    private void animateColors(final int start, final int end) {
        Handler handler = new Handler();
        handler.post(new ColorBlinkRunnable(this, start, end));

    }

    protected boolean adShown;

    /**
     * Writes whole, numerator and denominator as tokens; with clearFirst, the current expression
     * first goes to history. appendNumber appends at the end, so these steps line up only because
     * cursor sits at the end of the just-cleared list.
     */
    private void addFraction(Decimal whole, Decimal numerator, Decimal denominator, boolean clearFirst, boolean wholeNegative) {
        if (clearFirst) {
            clearExpression(true);
        }
        if (whole.isNotEqual(Decimal.ZERO)) {
            appendNumber(whole);
        } else {
            // A zero whole part writes no tokens, so a negative value needs its own sign token
            // here.
            if (wholeNegative) {
                expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, -1));
            }
        }
        expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_NUMERATOR));
        appendNumber(numerator);
        expression.add(cursor++, new Input(btype.CLOSE, ID.CLOSE_NUMERATOR));
        expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_DENUMERATOR));
        appendNumber(denominator);
        expression.add(cursor++, new Input(btype.CLOSE, ID.CLOSE_DENUMERATOR));
        refreshDisplay();

    }

    /**
     * Forwards to the application tracker once enableLogging has run; before that the event is
     * discarded.
     */
    void logEvent(String category, String action) {
        if (ready) {
            ZalveTor application = (ZalveTor) getApplication();
            application.trackEvent(category, action, null);
        }
    }

    private void logEventWithLabel(String category, String action, String label) {
        if (ready) {
            ZalveTor application = (ZalveTor) getApplication();
            application.trackEvent(category, action, label);
        }
    }

    /**
     * Appends "× 10 ^" as tokens. The 10 gets a +1 sign, and the trailing +1 sign belongs to the
     * exponent; appendNumber flips it to -1 when a '-' follows the 'e'.
     */
    private void addTimesTenPower() {
        expression.add(new Input(btype.OP, ID.MULTIPLY));
        expression.add(new Input(btype.SIGN, ID.SIGN, 1));
        expression.add(new Input(btype.DIGIT, ID.DIGIT_1));
        expression.add(new Input(btype.DIGIT, ID.DIGIT_0));
        expression.add(new Input(btype.POWER, ID.POWER));
        expression.add(new Input(btype.SIGN, ID.SIGN, 1));
    }

    private boolean isPlayServicesAvailable() {
        int result = com.google.android.gms.common.e.a(this);
        // 0: available, 2: available after an update
        if (result != 0 && result != 2) {
            return false;
        } else {
            return true;
        }
    }

    void logScreen(String screen) {
        if (ready) {
            ZalveTor application = (ZalveTor) getApplication();
            application.trackScreen(screen);
        }
    }

    /**
     * Doubles the display frame's layout weight when it is below 2.5 and halves it otherwise, so 2
     * becomes 4 and 4 becomes 2. The size button turns half a turn to match.
     */
    void toggleDisplaySize(boolean animate) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        float fromDegree;
        float toDegree;
        if (params.weight < 2.5) {
            params.weight *= 2;
            fromDegree = 0;
            toDegree = 180;
        } else {
            params.weight /= 2;
            fromDegree = 180;
            toDegree = 0;
        }
        layout.setLayoutParams(params);
        display.requestLayout();
        RotateAnimation rotateHalfAnim = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateHalfAnim.setFillEnabled(true);
        rotateHalfAnim.setFillAfter(true);
        rotateHalfAnim.setDuration(300);
        rotateHalfAnim.setRepeatCount(0);
        sizeButton.setAnimation(rotateHalfAnim);
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Short toast from a string resource; unlike showCancelableToast, it does not cancel an
     * earlier toast.
     */
    private void showToastResource(final int i) {
        Toast.makeText(this, getString(i), Toast.LENGTH_SHORT).show();
    }


    private void showDisplayResource(final int i) {

        setDisplayContent(getString(i));
    }

    /**
     * The last toast from showCancelableToast, cancelled before the next one is shown so messages
     * don't queue.
     */
    private Toast toast;
    /**
     * Static, so the theme is logged once per process; onResume clears it before restarting for a
     * new theme.
     */
    private static boolean themeLogged = false;
    /**
     * Time of the last prompt check in maybeAskUser, 0 before the first. It is static, so it is
     * shared across recreations.
     */
    private static long lastAskTime = 0;
    protected String packageName;
    protected String errorReportUrl;
    private ColorStateList defaultTextColors;
    private int shiftBackground;
    private int funcBackground;
    private int equalsBackground;

    /**
     * Shows RAD or DEG from the angle setting and adds a long-click listener. The label view
     * exists only in some layouts, hence the null check.
     */
    public void updateAngleLabel() {
        View view = findViewById(R.id.degTypeDisplay);
        if (view != null) {
            view.setOnLongClickListener(new ClearLongClickListener(this));
            if (settings.radians) {
                ((TextView) view).setText("RAD");
            } else {
                ((TextView) view).setText("DEG");
            }
        }
    }

    @Override
    public DisplayEditor getDisplayEditor() {
        return display;
    }


    /**
     * Width reported through HistoryHost: the display height, or half of it when the preference
     * records the display as enlarged.
     */
    @Override
    public int getContentWidth() {
        if (prefs.getBoolean("displayNormalSize", true)) {
            return display.getHeight();
        }
        return display.getHeight() / 2;
    }

    public List getHistoryList() {
        return store.getHistory();
    }

    /**
     * At the start of the list the left side counts as OPEN, the same as just after '(', so a
     * number, function or sign may begin there. Past the end, the right side is NONE.
     */
    public void updateNeighbourTypes() {

        if (cursor == 0) {
            if (expression.size() == 0) {
                leftType = btype.OPEN;
                rightType = btype.NONE;
            } else {
                leftType = btype.OPEN;
                rightType = getTypeAt(0);
            }
        } else {
            leftType = getTypeAt(cursor - 1);
            rightType = getTypeAt(cursor);
        }
    }

    /**
     * Inserts the plot variable the way addConstant inserts a constant, and only in plot mode. A
     * +1 sign is added unless a sign, digit or ')' is on the left. Digits on the right get their
     * own sign so they stay a separate number.
     */
    public void addVariable() {
        if (!plotMode) {
            return;
        }
        updateNeighbourTypes();
        if (leftType == btype.PERCENTAGE || leftType == btype.CONST || leftType == btype.DOT || leftType == btype.FACTORIAL) {
            showCancelableToast(R.string.CANT_ADD_VARIABLE);
            return;
        }
        if (leftType != btype.SIGN && leftType != btype.DIGIT && leftType != btype.CLOSE) {
            expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, 1));
        }
        expression.add(cursor++, new Input(btype.CONST, ID.VARIABLE));
        if (rightType == btype.DIGIT) {
            expression.add(cursor, new Input(btype.SIGN, ID.SIGN, 1));
        }
        refreshDisplay();
    }

    /**
     * Completes a percentage continuation: the last token is the operator typed after the
     * percentage result, and it combines answer with percentBase. With 200 + 10% giving answer 220
     * and percentBase 200, '+' yields 420 and '-' yields 200 - 220 = -20. Dividing by a zero
     * answer gives 0.
     */
    public void evaluatePending() {
        if (expression == null || expression.size() == 0 || percentBase == null) {
            return;
        }

        Input op = (Input) expression.get(expression.size() - 1);
        Decimal r;
        switch (op.id) {
            case ADD:
                r = answer.add(percentBase);
                break;
            case SUBTRACT:
                r = percentBase.subtract(answer);
                break;
            case MULTIPLY:
                r = answer.multiply(percentBase);
                break;
            case DIVIDE:
                if (answer.equals(Decimal.ZERO)) {
                    r = Decimal.ZERO;
                } else {
                    r = percentBase.divide(answer);
                }
                break;
            default:
                r = Decimal.ZERO;
        }

        // The result replaces the expression without going to history and becomes the new answer.
        clearExpression(false);
        answer = r;
        appendNumber(r);
        cursor = expression.size();
        refreshDisplay();
        percentState = 0;
    }

    /**
     * Computes a percentage at once for an expression of exactly number, operator, number. With
     * 200 and 10, + gives 200 + 200*10/100 = 220, - gives 180, × gives 20, and ÷ gives 200/10*100
     * = 2000. Any other shape only shows a toast.
     */
    public void casioPercentage() {
        List testList = new ArrayList();
        // The tokens are converted first, so a multi-digit number with its sign counts as one
        // item.
        toObjects(expression.listIterator(), testList);
        if (testList.size() != 3) {
            showToast("This is casio percentege syntax");
            return;
        }
        Obj t1 = (Obj) testList.get(0);
        Obj operator = (Obj) testList.get(1);
        Obj t2 = (Obj) testList.get(2);

        if (!(t1.type == ID.NUMBER && t2.type == ID.NUMBER && operator.type == ID.OPERATOR)) {
            showToast("This is casio percentege syntax");
            return;
        }
        Decimal r;
        switch (operator.op) {
            case ADD:
                r = t1.value.add(t1.value.multiply(t2.value.divide(t1.value.valueOf("100"))));
                break;
            case SUBTRACT:
                r = t1.value.subtract(t1.value.multiply(t2.value.divide(t1.value.valueOf("100"))));
                break;
            case MULTIPLY:
                r = t1.value.multiply(t2.value.divide(t1.value.valueOf("100")));
                break;
            case DIVIDE:
                r = t1.value.divide(t2.value).multiply(t1.value.valueOf("100"));
                break;
            default:
                r = Decimal.ZERO;
        }
        answer = r;
        // The % token is added just before the expression goes to history, so the entry reads like
        // 200+10%.
        expression.add(cursor++, new Input(btype.PERCENTAGE, ID.PERCENTAGE));
        clearExpression(true);
        appendNumber(r);
        refreshDisplay();
        // State 1 keeps the first operand, so an operator typed next can continue from this result
        // through evaluatePending.
        percentState = 1;
        percentBase = t1.value;

    }

    /**
     * Opens the graph screen with the current tokens, written with Java object serialisation. The
     * bytes travel as an ISO-8859-1 string, which maps each byte to one char, so the receiver can
     * recover the same bytes. Ans and memory go as text, "0" when unset, and any failure leaves
     * the user on this screen.
     */
    public void openGraph() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            List objExpression = new ArrayList();
            toObjects(expression.listIterator(), objExpression);

            out = new ObjectOutputStream(bos);
            out.writeObject(expression);
            out.close();
            String isoStr = bos.toString("ISO-8859-1");
            Intent graphIntent = new Intent(this, GraphActivity.class);
            graphIntent.putExtra("list", isoStr);
            graphIntent.putExtra("ans", answer != null ? answer.toString() : "0");
            graphIntent.putExtra("mem", memory != null ? memory.toString() : "0");
            startActivity(graphIntent);

        } catch (IOException e) {
            e.toString();
        } catch (Exception e) {
        }
    }

    /**
     * Re-renders the tokens with the cursor, after clamping a negative cursor to 0. A failed
     * render is logged with the token list as label. When the display reports it cannot get room,
     * a memory message replaces the expression view.
     */
    public void refreshDisplay() {
        if (cursor < 0) {
            cursor = 0;
        }
        display.setCursorPower(false);
        boolean success = display.setExpression(expression, cursor, showingResult);
        if (!success) {
            logEventWithLabel("Render Error", "List:", expression.toString());
        }
        displayScroll.requestLayout();
        display.invalidate();
        if (!display.ensureRoom()) {
            showToast("Your device is OUT OF MEMORY");
            displayScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            setDisplayContent("Your device is OUT OF MEMORY");
        }
    }

    /**
     * Returns the MRC key to its normal look, using the defaultTextColors captured on the first
     * MRC press. The button may be missing in layouts without memory keys.
     */
    public void resetMemButton() {
        if (memActive) {
            memActive = false;
            Button memory = (Button) findViewById(R.id.buttonMRC);
            if (memory != null) {
                memory.setTextColor(defaultTextColors);
                memory.setBackgroundResource(funcBackground);
            }
        }
    }

    @Override
    public void clearHistory() {
        store.clear();
    }

    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * "auto" restores the locale first seen in this process. A value such as "pt_BR" is split at
     * the underscore into language and country, and anything else is taken as a language alone.
     * The choice becomes the process default and the base resources' configuration.
     */
    public void applyLocale() {
        Locale locale;
        if (localeSetting.equals("auto")) {
            locale = defaultLocale;
        } else if (localeSetting.contains("_")) {
            String[] parts = localeSetting.split("_");
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(localeSetting);
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Rebuilds settings from the default shared preferences, using the default for each missing
     * key. onResume compares these values before and after the reload to decide whether to
     * restart.
     */
    public void loadSettings() {
        settings = new Settings();
        settings.radians = prefs.getString("angleType", "degrees").equals("radians");
        settings.checkForUpdates = prefs.getBoolean("checkForUpdates", true);
        settings.slowAssistance = prefs.getBoolean("slowAsistanceMessages", true);
        settings.rotateScientific = prefs.getBoolean("rotateScientific", true);
        settings.casioStyle = prefs.getBoolean("casioStylePercentage", false);
        settings.hapticFeedback = prefs.getBoolean("vibrateFeedback", true);
        settings.theme = prefs.getString("theme", "Watermelon");
        settings.numberFormat = prefs.getString("numberFormat", "Auto");
        localeSetting = prefs.getString("locale", "auto");


    }

    public void showClipDialog() {
        new CopyPasteDialogFragment().show(getFragmentManager(), "clip");
    }

    @SuppressLint("NewApi")
    @Override
    public void onCopy() {
        // Copies the result on screen as plain text, through the clipboard that onPaste reads.
        if (!showingResult || answer == null) {
            return;
        }
        String text = formatNumber(answer.roundSignificant(answer));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(text);
        } else {
            ((android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(text, text));
        }
    }


    /**
     * Accepts only text made entirely of digits: "42" is pasted, while "4.2" or "-4" gives the
     * not-numeric toast, and empty text gives the empty toast. The value goes through a double and
     * appendDouble, which appends after the last token rather than at the cursor.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPaste() {
        String toPaste = null;
        // Before Honeycomb only the old text clipboard exists; newer versions read the first item
        // of the primary clip, coerced to text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasText()) {
                toPaste = clipboard.getText().toString();
            }
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                toPaste = clipboard.getPrimaryClip().getItemAt(0).coerceToText(this).toString();
            }
        }
        if (toPaste != null && toPaste.length() > 0) {
            char[] data = toPaste.toCharArray();
            for (char dat : data) {
                if (!Character.isDigit(dat)) {
                    showCancelableToast(R.string.CLIPBOARD_NOT_NUMERIC);
                    return;
                }
            }
            double value = Double.parseDouble(toPaste);
            appendDouble(value);
            refreshDisplay();
        } else {
            showCancelableToast(R.string.CLIPBOARD_EMPTY);
        }
    }

    /**
     * Creates a fresh ExpressionEvaluator for each call, using the current angle setting; the list
     * must already hold toObjects output.
     */
    public Decimal evaluate(List expression) {
        ExpressionEvaluator evaluator = new ExpressionEvaluator();
        return evaluator.evaluate(expression, settings.radians);
    }

    /**
     * Appends a double as a sign token and digit tokens after the last token, then moves cursor to
     * the end; it also sets openParens to 0.
     */
    public void appendDouble(double value) {
        ID id = ID.DIGIT_0;
        openParens = 0;
        // The process default locale is set to US before the DecimalFormat is built, so the format
        // writes '.' as the separator the switch below expects; the change persists after the
        // call. The pattern keeps up to 17 fraction digits without grouping, so 1234.5 becomes
        // "1234.5".
        Locale.setDefault(Locale.US);
        DecimalFormat format = new DecimalFormat("#.#################");
        format.setGroupingUsed(false);
        String textValue = format.format(value);
        int i;
        // For a negative value the sign token carries -1 and index 0, the '-', is skipped.
        if (value < 0) {
            expression.add(new Input(btype.SIGN, ID.SIGN, -1));
            i = 1;
        } else {
            expression.add(new Input(btype.SIGN, ID.SIGN, 1));
            i = 0;
        }
        for (; i < textValue.length(); i++) {
            btype type = btype.DIGIT;
            char c = textValue.charAt(i);
            switch (c) {
                case '0':
                    id = ID.DIGIT_0;
                    break;
                case '1':
                    id = ID.DIGIT_1;
                    break;
                case '2':
                    id = ID.DIGIT_2;
                    break;
                case '3':
                    id = ID.DIGIT_3;
                    break;
                case '4':
                    id = ID.DIGIT_4;
                    break;
                case '5':
                    id = ID.DIGIT_5;
                    break;
                case '6':
                    id = ID.DIGIT_6;
                    break;
                case '7':
                    id = ID.DIGIT_7;
                    break;
                case '8':
                    id = ID.DIGIT_8;
                    break;
                case '9':
                    id = ID.DIGIT_9;
                    break;
                case '.':
                    type = btype.DOT;
                    id = ID.DOT;
                    break;
            }
            Input input = new Input(type, id);
            expression.add(input);
        }
        cursor = expression.size();
    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(Bundle bundle) {

    }

    /**
     * May show the goodbye toast before closing.
     */
    public void onCloseClick(View view) {
        maybeShowGoodbye();
        finish();

    }

    @Override
    public void a(com.google.android.gms.common.a connectionResult) {

    }


    /**
     * Replaces the expression with the result tokens, or shows the math error text when result is
     * null.
     */
    public void showResult(Decimal result) {
        clearExpression(false);
        if (result == null) {
            setDisplayContent(getString(R.string.MATH_ERROR));
        } else {
            appendNumber(result);
            refreshDisplay();
        }
    }



    public void onCalcError(Exception e) {

    }

    /**
     * Converts the token list into the evaluator's objects: signed numbers, operators, functions
     * and parentheses. It also adds the operators the tokens only imply. That is a multiply
     * between an operand and a following '(' or constant, a multiply by -1 for a negated group or
     * function, an add between a whole part and its fraction, and a divide between numerator and
     * denominator. A trailing binary operator is dropped.
     */
    public void toObjects(ListIterator e, List objects) {
        // Sign from the most recent SIGN token, applied to the next number or constant; it is
        // never emitted on its own.
        int sign = 1;

        while (e.hasNext()) {
            Input input = (Input) e.next();
            switch (input.type) {
                case SIGN:
                    sign = input.data;
                    continue;
                case OPEN:
                    // After next() returned this token, previous() returns the same token, so a
                    // second previous() reaches the one before it. The next() calls below walk
                    // forward again, so the loop resumes after this token. At index 0 there is
                    // nothing before, and prev stays the token itself.
                    if (e.hasPrevious()) {
                        Input prev = (Input) e.previous();
                        if (prev == input && e.hasPrevious()) {
                            prev = (Input) e.previous();
                        }
                        // A group preceded by a -1 sign becomes -1 × ( … ).
                        if (prev.type == btype.SIGN && prev.data == -1) {
                            objects.add(new Obj(new Decimal("-1")));
                            objects.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 8));
                        } else {
                            // A whole part followed by a fraction is joined with an added add
                            // operator, so 3 with 1 over 2 becomes 3 + (1) / (2).
                            if (input.id == ID.OPEN_NUMERATOR && prev.type == btype.DIGIT) {
                                objects.add(new Obj(ID.OPERATOR, ID.ADD, 99));
                            }
                        }
                        Input next = (Input) e.next();
                        if (next != input) {
                            e.next();
                        }
                    }
                    // Implied multiply, so 2(3) becomes 2 × (3).
                    if (objects.size() != 0 && ((Obj) objects.get(objects.size() - 1)).type == ID.NUMBER) {
                        objects.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
                    }
                    objects.add(new Obj(ID.OPEN_P));
                    continue;
                case CLOSE:
                    objects.add(new Obj(ID.CLOSE_P));
                    // The numerator's closing marker is followed by a divide, which puts the
                    // denominator group under it.
                    if (input.id == ID.CLOSE_NUMERATOR) {
                        objects.add(new Obj(ID.OPERATOR, ID.DIVIDE, 100));
                    }
                    continue;
                case CONST:
                    // After a number or ')' a constant is multiplied in, and sign is reset. No
                    // sign token precedes such a constant, so sign still holds the number's: for
                    // -2π the 2 reads as -2 and π stays positive, giving -2 × π.
                    if (objects.size() != 0 && (((Obj) objects.get(objects.size() - 1)).type == ID.NUMBER || ((Obj) objects.get(objects.size() - 1)).type == ID.CLOSE_P)) {
                        objects.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
                        sign = 1;
                    }
                    Decimal r = Decimal.ZERO;
                    switch (input.id) {
                        case PI:
                            r = BigMath.PI;
                            break;
                        case E:
                            r = BigMath.E;
                            break;
                        case ANSWER:
                            r = answer;
                            break;
                        case MEMORY:
                            r = memory;
                            break;
                    }
                    // The plot variable becomes a placeholder object rather than a value; a
                    // negative variable becomes -1 × placeholder.
                    if (input.id == ID.VARIABLE) {
                        //compensation for negative number
                        if (sign == -1) {
                            objects.add(new Obj(new Decimal("-1")));
                            objects.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
                        }
                        objects.add(new Obj(0.0, true));
                    } else {
                        // Constants with no case above keep the value 0. Others are scaled by
                        // sign, so a -1 sign before π gives -π.
                        objects.add(new Obj(r.multiply(new Decimal("" + sign))));
                    }
                    continue;
                case FUNC:
                    // Uses the same look-back as for '(': a function preceded by a -1 sign becomes
                    // -1 × function.
                    if (e.hasPrevious()) {
                        Input inp = (Input) e.previous();
                        if (inp == input && e.hasPrevious()) {
                            inp = (Input) e.previous();
                        }

                        if (inp.type == btype.SIGN && inp.data == -1) {
                            objects.add(new Obj(new Decimal("-1")));
                            objects.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 8));
                        }
                        Input curInp = (Input) e.next();
                        if (curInp != input) {
                            e.next();
                        }
                    }
                    objects.add(new Obj(ID.FUNCTION, input.id));
                    continue;
                // Collects this digit and the digit and dot tokens that follow into one string, so
                // 1, ., 2, 5 becomes "1.25". The token that ends the run is stepped back over, so
                // the outer loop handles it.
                case DIGIT:
                    String number = input.id.str();
                    while (e.hasNext()) {
                        input = (Input) e.next();
                        if (input.type != btype.DIGIT && input.type != btype.DOT) {
                            e.previous();
                            break;
                        } else {
                            number += input.id.str();
                        }
                    }
                    // A negative whole part directly before a fraction is written as -1 × number
                    // rather than as a negative literal.
                    if (sign == -1 && e.hasNext() && ((Input) expression.get(e.nextIndex())).id == ID.OPEN_NUMERATOR) {
                        objects.add(new Obj(new Decimal("-1")));
                        objects.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
                        objects.add(new Obj(new Decimal(number)));
                    } else {
                        if (sign < 0) {
                            number = "-" + number;
                        }
                        objects.add(new Obj(new Decimal(number)));
                    }
                    continue;
                case FACTORIAL:
                    objects.add(new Obj(ID.OPERATOR, ID.FACTORIAL));
                    continue;
                case OP:
                    objects.add(new Obj(ID.OPERATOR, input.id));
                    continue;
                case POWER:
                    objects.add(new Obj(ID.OPERATOR, ID.POWER));
                    continue;

                case PERCENTAGE:
                    objects.add(new Obj(ID.OPERATOR, ID.PERCENTAGE));
                    continue;
            }
        }
        // A trailing binary operator has no right operand and is removed, so "2+" evaluates as 2.
        // Factorial and percent are postfix and stay.
        int last = objects.size();
        if (last > 0) {
            Obj obj = (Obj) objects.get(last - 1);
            if (obj.type == ID.OPERATOR) {
                if (obj.op != ID.FACTORIAL && obj.op != ID.PERCENTAGE) {
                    objects.remove(last - 1);
                }
            }
        }
    }


    /**
     * Opens the URL with whatever handles ACTION_VIEW, kept out of the back history. If no app can
     * handle it, the exception is swallowed.
     */
    @Override
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public String getString2(int id) {
        return getString(id);
    }


    public String formatNumber(Decimal dv) {
        return dv.toString();
    }

    /**
     * Inserts an empty fraction and places the cursor in its numerator, between the first two
     * markers. It is refused after ')', '%' or a dot, or inside a decimal number.
     */
    public void addFractionButton(View view) {
        clearAnsState(true);
        updateNeighbourTypes();
        if (leftType != btype.CLOSE && leftType != btype.PERCENTAGE && leftType != btype.DOT) {
            if (isInsideDecimal(cursor)) {
                showCancelableToast(R.string.CANT_ADD_FRACTION);
                return;
            }
        } else {
            showCancelableToast(R.string.CANT_ADD_FRACTION);
            return;
        }
        // A lone 0 on the left is removed together with its sign token, so 0 followed by the
        // fraction key gives a plain fraction rather than 0 and a fraction.
        if (expression.size() > 0 && leftType == btype.DIGIT && readNumberAt(cursor) == 0) {
            expression.remove(--cursor);
            expression.remove(--cursor);
        }
        expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_NUMERATOR));
        expression.add(cursor++, new Input(btype.CLOSE, ID.CLOSE_NUMERATOR));
        expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_DENUMERATOR));
        expression.add(cursor++, new Input(btype.CLOSE, ID.CLOSE_DENUMERATOR));
        // Going back three from the end of the four markers leaves cursor between OPEN_NUMERATOR
        // and CLOSE_NUMERATOR.
        cursor -= 3;
        refreshDisplay();
    }

    protected void setAskLayoutVisible(boolean visible) {
        if (!visible) {
            askLayout.setVisibility(LinearLayout.GONE);
        } else {
            askLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }


    /**
     * Scans all installed applications for an exact package-name match; the ask methods use it to
     * skip prompts for missing apps.
     */
    public boolean isAppInstalled(String packageName) {
        for (ApplicationInfo pi : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (packageName.equals(pi.packageName)) {
                return true;
            }
        }
        return false;
    }

    public double parseNumber(String str) {
        return Double.parseDouble(str);
    }

    /**
     * Handles both bracket keys, told apart by view id. An opening bracket gets its own +1 sign
     * token unless a sign or digit is already on the left, so toggleSign can later negate the
     * whole group. After ')', allowed only with fractionAllowed, a multiply is inserted first.
     */
    public void handleParenButton(View button) {
        clearAnsState(true);
        updateNeighbourTypes();
        if (button.getId() == R.id.buttonOpenBracket) {
            if (!(leftType == btype.PERCENTAGE || leftType == btype.DOT || leftType == btype.CONST ||
                    (leftType == btype.CLOSE && !fractionAllowed) || leftType == btype.FACTORIAL)) {
                if (leftType == btype.DIGIT) {
                    // With a digit on the left the scan stops at once, leaving i at cursor-2, and
                    // the check then looks at cursor-3. For 2^3, stored as sign, 2, ^, sign, 3
                    // with cursor 5, index 2 is the power token, so a bracket right after a
                    // one-digit exponent is refused.
                    int i = cursor - 1;
                    while (i >= 0) {
                        if (((Input) expression.get(i--)).type == btype.DIGIT) {
                            break;
                        }
                    }
                    if (i <= 0 || ((Input) expression.get(i - 1)).type != btype.POWER) {
                        if (leftType == btype.CLOSE) {
                            expression.add(cursor++, new Input(btype.OP, ID.MULTIPLY));
                        }
                        if (leftType == btype.SIGN || leftType == btype.DIGIT) {
                            expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_P));
                        } else {
                            expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, 1));
                            expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_P));
                        }
                        openParens++;

                    } else {
                        showCancelableToast(R.string.CANT_OPEN_PARENTHESES);
                        return;
                    }
                } else {
                    if (leftType == btype.CLOSE) {
                        expression.add(cursor++, new Input(btype.OP, ID.MULTIPLY));
                    }
                    if (leftType == btype.SIGN || leftType == btype.DIGIT) {
                        expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_P));
                    } else {
                        expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, 1));
                        expression.add(cursor++, new Input(btype.OPEN, ID.OPEN_P));
                    }
                    openParens++;
                }

            } else {
                showCancelableToast(R.string.CANT_OPEN_PARENTHESES);
                return;
            }
        } else {
            // A closing bracket needs an unmatched '(' and an operand on its left: a digit,
            // constant, '%', '!' or ')'.
            if (openParens < 1) {
                showCancelableToast(R.string.CANT_CLOSE_NO_OPEN_PARENTHESESS);
                return;
            }
            if (leftType == btype.OPEN) {
                showCancelableToast(R.string.CANT_CLOSE_PARENTHESES_AFTER_OPEN);
                return;
            } else if (!(leftType == btype.PERCENTAGE || leftType == btype.DIGIT || leftType == btype.CONST ||
                    leftType == btype.CLOSE || leftType == btype.FACTORIAL)) {
                showCancelableToast(R.string.CANT_CLOSE_PARENTHESES);
                return;
            } else {
                expression.add(cursor++, new Input(btype.CLOSE, ID.CLOSE_P));
                openParens--;
            }
        }
        // When digits follow on the right, a +1 sign token is inserted after the new token without
        // moving the cursor, so those digits become a separate number with their own sign.
        if (rightType == btype.DIGIT) {
            expression.add(cursor, new Input(btype.SIGN, ID.SIGN, 1));
        }
        refreshDisplay();
    }

    /**
     * Writes a value as tokens after roundSignificant. The sign token goes in at cursor while the
     * digits are appended at the end, and then cursor moves to the end. The number comes out whole
     * only when cursor already equals the list size, as in every caller here. openParens is reset
     * for the same reason.
     */
    public void appendNumber(Decimal value) {
        ID id = ID.DIGIT_0;
        openParens = 0;
        Decimal rounded = value.roundSignificant(value);
        String textValue = rounded.toString();
        int i;
        boolean small = false;
        boolean hasEx = false;
        if (textValue.charAt(0) == '-') {
            expression.add(cursor, new Input(btype.SIGN, ID.SIGN, -1));
            i = 1;
        } else {
            expression.add(cursor, new Input(btype.SIGN, ID.SIGN, 1));
            i = 0;
        }
        boolean skip = false;
        for (; i < textValue.length(); i++) {
            btype type = btype.DIGIT;
            char c = textValue.charAt(i);
            switch (c) {
                // Exponent form: 1.5e-7 becomes +1.5 × +10 ^ -7. The 'e' emits no digit token
                // itself, and the '-' after it flips the exponent's sign token added by
                // addTimesTenPower.
                case 'e':
                    hasEx = true;
                    addTimesTenPower();
                    skip = true;
                    break;
                case '0':
                    id = ID.DIGIT_0;
                    break;
                case '1':
                    id = ID.DIGIT_1;
                    break;
                case '2':
                    id = ID.DIGIT_2;
                    break;
                case '3':
                    id = ID.DIGIT_3;
                    break;
                case '4':
                    id = ID.DIGIT_4;
                    break;
                case '5':
                    id = ID.DIGIT_5;
                    break;
                case '6':
                    id = ID.DIGIT_6;
                    break;
                case '7':
                    id = ID.DIGIT_7;
                    break;
                case '8':
                    id = ID.DIGIT_8;
                    break;
                case '9':
                    id = ID.DIGIT_9;
                    break;
                // A trailing point, as in "5.", is dropped. A kept point marks the value as a
                // decimal that the equals key can offer as a fraction.
                case '.':
                    if (i != textValue.length() - 1) {
                        type = btype.DOT;
                        id = ID.DOT;
                        small = true;
                    } else {
                        skip = true;
                    }
                    break;
                // A '-' inside the text flips the sign token added last, which after an 'e' is the
                // exponent's.
                case '-':
                    Input previous = (Input) expression.get(expression.size() - 1);
                    skip = true;
                    if (previous.type == btype.SIGN) {
                        previous.data = -1;
                    }
                    break;
            }
            if (!skip) {
                Input input = new Input(type, id);
                expression.add(input);
            } else {
                skip = false;
            }
        }
        cursor = expression.size();
        // Plain decimals switch the equals key to its fraction offer, with a shorter label outside
        // portrait.
        if (!hasEx && small && !hasEx) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                equalsButton.setText(R.string.VIEW_AS_FRACTION);
            } else {
                equalsButton.setText(R.string.VIEW_AS_FRAC);
            }
            equalsButton.setTag("fraction");
        }
    }

    /**
     * Sets cursor to 0 and empties the expression. With addToHistory, the current list object goes
     * to the history store with the answer's text, and a new list replaces it, so later edits
     * never touch the stored list; otherwise the list is cleared in place. Callers that store a
     * new answer must set answer first, as onEquals does.
     */
    public void clearExpression(boolean addToHistory) {
        cursor = 0;
        String ansString = null;
        if (answer != null) {
            ansString = answer.toString();
        }
        if (addToHistory) {
            store.add(expression, null, ansString);
            previousExpression = expression;
            expression = new ArrayList();
        } else {
            expression.clear();
        }
    }

    /**
     * True when position lies inside a number that has a decimal point. It scans right over digit
     * and sign tokens up to a dot, then left over digits only. For 1.2|3, the right scan meets 3
     * and stops, and the left scan meets 2 and then the dot.
     */
    public boolean isInsideDecimal(int position) {
        ListIterator e = expression.listIterator(position);
        boolean decimalFound = false;
        Input in;
        while (e.hasNext()) {
            in = (Input) e.next();
            if (in.type == btype.DOT) {
                decimalFound = true;
                return decimalFound;
            }
            if (in.type != btype.DIGIT && in.type != btype.SIGN) {
                break;
            }
        }
        e = expression.listIterator(position);
        while (e.hasPrevious()) {
            in = (Input) e.previous();
            if (in.type == btype.DOT) {
                decimalFound = true;
                break;
            }
            if (in.type != btype.DIGIT) {
                break;
            }
        }
        return decimalFound;
    }

    /**
     * Type at an index; -1 counts as OPEN and any index past the end as NONE.
     */
    public btype getTypeAt(int cursor) {
        if (cursor < 0) {
            return btype.OPEN;
        }
        if (cursor > expression.size() - 1) {
            return btype.NONE;
        }
        return ((Input) expression.get(cursor)).type;
    }

    /**
     * A dot with no digit on its left first types a 0, so a dot at the start gives "0.". The
     * re-check catches the case where addDigit refused that zero, as when digits follow on the
     * right.
     */
    public void addDot(View view) {
        updateNeighbourTypes();
        if (leftType != btype.DIGIT && leftType != btype.DOT) {
            if (leftType == btype.PERCENTAGE || leftType == btype.FACTORIAL || leftType == btype.CONST || leftType == btype.CLOSE) {
                showCancelableToast(R.string.CANT_ADD_DOT);
                return;
            }
            if (rightType == btype.DOT) {
                showCancelableToast(R.string.CANT_ADD_DOT);
                return;
            }
            if ((rightType == btype.DIGIT || rightType == btype.SIGN) && isInsideDecimal(cursor)) {
                showCancelableToast(R.string.CANT_ADD_DOT);
                return;
            }
            // start the number with a leading zero
            addDigit(findViewById(R.id.button0));
            updateNeighbourTypes();
            if (leftType != btype.DIGIT) {
                showCancelableToast(R.string.CANT_ADD_DOT);
                return;
            }
        }
        // A second point in the same number is refused.
        if (isInsideDecimal(cursor)) {
            showCancelableToast(R.string.CANT_ADD_ANOTHER_DOT);
            return;
        }
        clearAnsState(false);
        expression.add(cursor++, new Input(btype.DOT, ID.DOT));
        refreshDisplay();

    }

    public void setDisplayContent(String content) {
        display.setContent(content);
        displayScroll.requestLayout();
        display.invalidate();

    }

    /**
     * Leaves result mode, resetting the percent state, the MRC key and the equals key's label and
     * tag. When a result was showing and clearExp is true, the result tokens are dropped too, and
     * only then does it return true.
     */
    public boolean clearAnsState(boolean clearExp) {
        if (percentState > 0) {
            percentState = 0;
        }
        resetMemButton();
        equalsButton.setText(R.string.equals);
        equalsButton.setTag("");
        if (showingResult) {
            boolean result = false;
            if (clearExp) {
                clearExpression(false);
                result = true;
            }
            showingResult = false;
            return result;
        }

        return false;
    }

    /**
     * Nearest sign token before start, or null when there is none; toggleSign flips it.
     */
    public Input findSignBefore(int start) {
        ListIterator e = expression.listIterator(start);
        while (e.hasPrevious()) {
            Input i = (Input) e.previous();
            if (i.type == btype.SIGN) {
                return i;
            }
        }
        return null;
    }

    /**
     * A function starts an operand, so it is refused right after a number, constant, dot, ')', '!'
     * or '%'.
     */
    public void addFunction(View v) {
        clearAnsState(true);
        updateNeighbourTypes();
        if (leftType != btype.OPEN && (leftType == btype.DOT || leftType == btype.PERCENTAGE || leftType == btype.CLOSE || leftType == btype.DIGIT || leftType == btype.FACTORIAL || leftType == btype.CONST)) {
            showCancelableToast(R.string.CANT_ADD_FUNCTION);
            return;
        }
        ID func = buttonIdToId(v.getId());
        expression.add(cursor++, new Input(btype.FUNC, func));
        refreshDisplay();
    }

    /**
     * Finds the sign token that governs the bracket group closing just left of start. brackets
     * starts at -1, so the first CLOSE met brings it to 0, and inner pairs raise and lower it
     * again. At the matching opener, the token before it is returned if it is a sign, which
     * handleParenButton usually places there. Otherwise the walk continues to a sign not preceded
     * by a power token, or returns the first token of the list.
     */
    public Input findOpenBracketStart(int start) {
        ListIterator e = expression.listIterator(start);
        int brackets = -1;
        Input i;
        while (e.hasPrevious()) {
            i = (Input) e.previous();
            if (i.type == btype.CLOSE) {
                brackets++;
            }
            if (i.type == btype.OPEN) {
                if (brackets > 0) {
                    brackets--;
                    continue;
                }

                i = (Input) e.previous();
                if (i.type != btype.SIGN) {
                    do {
                        if (!e.hasPrevious()) {
                            return i;
                        }
                        i = (Input) e.previous();
                    } while (i.type != btype.SIGN || (e.hasPrevious() && ((Input) expression.get(e.previousIndex())).type == btype.POWER));
                }
                return i;
            }
        }
        return null;
    }


    /**
     * Opens settings with request code 100, which onActivityResult checks. The device locale,
     * trial status and package name go along as extras, and the goodbye toast is suppressed while
     * away.
     */
    public void openPreferences(View view) {

        suppressGoodbye = true;
        Intent settingsActivity = new Intent(this, CalcPreferencesActivity.class);
        settingsActivity.putExtra("auto", defaultLocale.toString());
        settingsActivity.putExtra("GracePeriod", isTrialValid());
        settingsActivity.putExtra("package", packageName);
        startActivityForResult(settingsActivity, 100);
    }

    /**
     * Reads the number around index. It walks right to the end of the digit-and-dot run, then back
     * through the run collecting id strings, and adds a '-' when the token that stops the walk is
     * a -1 sign. Callers only compare the value with 0 and 1.
     */
    public double readNumberAt(int index) {
        ListIterator e = expression.listIterator(index);
        String numberAt = "";
        Input input = null;
        while (e.hasNext()) {
            input = (Input) e.next();
            if (input.type == btype.DIGIT || input.type == btype.DOT) {
                continue;
            }
            input = (Input) e.previous();
            break;
        }
        while (e.hasPrevious()) {
            input = (Input) e.previous();
            if (input.type == btype.DIGIT || input.type == btype.DOT) {
                numberAt += input.id.str();
            } else {
                break;
            }
        }
        if (input.data == -1) {
            numberAt = "-" + numberAt;
        }

        return parseNumber(numberAt);

    }

    /**
     * Maps the theme name to a layout and records the button backgrounds and themeIndex, which
     * cycleShiftFunctions and togglePlotMode read later. An unknown name falls back to the
     * watermelon layout and leaves the other fields as they were.
     */
    public int getThemeLayout() {
        int returnLayout = R.layout.watermelon;
        shiftBackground = R.drawable.watermelon_buttonshift2;
        if (settings.theme.equals("Watermelon")) {
            themeIndex = 0;

            funcBackground = R.drawable.watermelon_buttonfunction;
            equalsBackground = R.drawable.watermelon_buttonequals;
        } else if (settings.theme.equals("Sky")) {
            themeIndex = 1;
            funcBackground = R.drawable.sky_buttonfunction;
            equalsBackground = R.drawable.sky_buttonequals;
            returnLayout = R.layout.sky;
        } else if (settings.theme.equals("Ice")) {
            themeIndex = 2;
            funcBackground = R.drawable.ice_buttonfunction;
            equalsBackground = R.drawable.ice_buttonequals;
            returnLayout = R.layout.ice;
        } else if (settings.theme.equals("Night")) {
            themeIndex = 3;
            funcBackground = R.drawable.night_buttonfunction;
            equalsBackground = R.drawable.night_buttonequals;
            returnLayout = R.layout.night;
        } else if (settings.theme.equals("Classic")) {
            themeIndex = 4;
            returnLayout = R.layout.classic;
            shiftBackground = R.drawable.classic_buttonshift2;
            funcBackground = R.drawable.classic_buttonfunction;
            equalsBackground = R.drawable.classic_buttonequals;
        }
        return returnLayout;
    }

    public void openHistory(View view) {
        // Create an instance of the dialog fragment and show it
        new HistoryDialog().show(getFragmentManager(), "History");
    }

    /**
     * Enables tracking and posts the orientation log so it runs after onCreate returns; events
     * raised earlier in onCreate are discarded.
     */
    public void enableLogging() {
        ready = true;
        Handler handler = new Handler();
        handler.post(new OrientationLogRunnable(this));
    }

    /**
     * Cancels the previous assistance toast before showing the new one; the slow-assistance
     * setting selects the long duration.
     */
    protected void showCancelableToast(int resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, getString(resId), settings.slowAssistance ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Adds a digit, refusing after '%', '!', a constant or ')'. A lone 0 is replaced by any other
     * digit, and another 0 is ignored, so 0 then 5 reads 5, not 05.
     */
    public void addDigit(View v) {

        clearAnsState(true);
        updateNeighbourTypes();
        if (leftType == btype.PERCENTAGE || leftType == btype.FACTORIAL || leftType == btype.CONST || leftType == btype.CLOSE) {
            showCancelableToast(R.string.CANT_ADD_DIGIT);
            return;
        }
        int buttonId = v.getId();
        if (expression.size() > 0 && leftType == btype.DIGIT && readNumberAt(cursor) == 0 && !isInsideDecimal(cursor)) {
            if (buttonId != R.id.button0) {
                clearAnsState(false);
                ListIterator e = expression.listIterator(cursor);
                ((Input) e.previous()).id = buttonIdToId(buttonId);
                refreshDisplay();
            }
        } else if (leftType != btype.DIGIT && (rightType == btype.DIGIT || rightType == btype.SIGN) && v.getId() == R.id.button0) {
            showCancelableToast(R.string.CANT_PAD_WITH_ZERO);
        } else {
            // A new number starts with a +1 sign token. If a sign token already sits on the right,
            // the cursor steps past it instead, and the digit joins that number at its front.
            if (!(leftType == btype.DIGIT || leftType == btype.DOT || leftType == btype.SIGN)) {
                if (rightType != btype.SIGN) {
                    expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, 1));
                } else {
                    cursor++;
                }
            }
            expression.add(cursor++, new Input(btype.DIGIT, buttonIdToId(buttonId)));
            refreshDisplay();
        }
    }

    private int themeIndex;

    /**
     * Registers global-layout listeners on the display scroller and the keypad table; these run
     * after each layout pass, when sizes are known.
     */
    public void setupLayoutListeners() {
        ViewTreeObserver vto = displayScroll.getViewTreeObserver();
        ScrollLayoutListener listener = new ScrollLayoutListener(this);
        vto.addOnGlobalLayoutListener(listener);

        final TableLayout layout = (TableLayout) this.findViewById(R.id.buttonsTable);
        ViewTreeObserver vto2 = layout.getViewTreeObserver();

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutScaleListener(this, layout);
        vto2.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Factorial needs a whole number of at least 1 directly on the left.
     */
    public void addFactorial(View v) {
        updateNeighbourTypes();
        if (leftType != btype.DIGIT || isInsideDecimal(cursor)) {
            showCancelableToast(R.string.CANT_ADD_FACTORIAL);
            return;
        } else if (readNumberAt(cursor) < 1) {
            showCancelableToast(R.string.CANT_ADD_FACTORIAL);
            return;
        }
        clearAnsState(false);
        expression.add(cursor++, new Input(btype.FACTORIAL, ID.FACTORIAL));
        refreshDisplay();
    }

    /**
     * Allows % only when the number left of startPos follows an operator whose left side ends in a
     * digit. For 200+10, the walk passes the 10's digits, stops on its sign, then finds the
     * operator and the last 0 of 200. A lone 10, or (2)+10, is refused.
     */
    public boolean canUsePercentage(int startPos) {
        ListIterator e = expression.listIterator(startPos);
        while (e.hasPrevious()) {
            Input in = (Input) e.previous();
            if (in.type == btype.SIGN) {
                break;
            }
            if (in.type != btype.DIGIT && in.type != btype.DOT) {
                return false;
            }
        }
        if (!e.hasPrevious()) {
            return false;
        }
        return ((Input) e.previous()).type != btype.OP ? false : (e.hasPrevious() ? ((Input) e.previous()).type == btype.DIGIT : false);
    }

    /**
     * Maps a key's view id to its token id. The square and power keys both give POWER, and unknown
     * ids give UNKNOWN.
     */
    public ID buttonIdToId(int id) {
        switch (id) {
            case R.id.button0:
                return ID.DIGIT_0;
            case R.id.button1:
                return ID.DIGIT_1;
            case R.id.button2:
                return ID.DIGIT_2;
            case R.id.button3:
                return ID.DIGIT_3;
            case R.id.button4:
                return ID.DIGIT_4;
            case R.id.button5:
                return ID.DIGIT_5;
            case R.id.button6:
                return ID.DIGIT_6;
            case R.id.button7:
                return ID.DIGIT_7;
            case R.id.button8:
                return ID.DIGIT_8;
            case R.id.button9:
                return ID.DIGIT_9;
            case R.id.buttonPlus:
                return ID.ADD;
            case R.id.buttonMinus:
                return ID.SUBTRACT;
            case R.id.buttonMultiply:
                return ID.MULTIPLY;
            case R.id.buttonDivide:
                return ID.DIVIDE;
            case R.id.buttonOpenBracket:
                return ID.OPEN_P;
            case R.id.buttonCloseBracket:
                return ID.CLOSE_P;
            case R.id.buttonDot:
                return ID.DOT;
            case R.id.buttonSin:
                return ID.FUNC_SIN;
            case R.id.buttonCos:
                return ID.FUNC_COS;
            case R.id.buttonTan:
                return ID.FUNC_TAN;
            case R.id.buttonFactorial:
                return ID.FACTORIAL;
            case R.id.buttonLn:
                return ID.FUNC_LN;
            case R.id.buttonLog:
                return ID.FUNC_LOG;
            case R.id.buttonPi:
                return ID.PI;
            case R.id.buttone:
                return ID.E;
            case R.id.buttonMem:
                return ID.MEMORY;
            case R.id.buttonAns:
                return ID.ANSWER;
            case R.id.buttonASin:
                return ID.FUNC_ARCSIN;
            case R.id.buttonACos:
                return ID.FUNC_ARCOS;
            case R.id.buttonATan:
                return ID.FUNC_ARCTAN;
            case R.id.buttonSign:
                return ID.SIGN;
            case R.id.buttonAbs:
                return ID.FUNC_ABS;
            case R.id.buttonPower2:
            case R.id.buttonPowerY:
                return ID.POWER;
            case R.id.buttonLog2:
                return ID.FUNC_LOG2;
            case R.id.buttonSqrt:
                return ID.FUNC_SQRT;
            case R.id.buttonCubedRoot:
                return ID.FUNC_CUBED_ROOT;
            case R.id.buttonMod:
                return ID.MOD;
            case R.id.buttonCeil:
                return ID.FUNC_CEIL;
            case R.id.buttonFloor:
                return ID.FUNC_FLOOR;
            case R.id.buttonCosh:
                return ID.FUNC_HCOS;
            case R.id.buttonSinh:
                return ID.FUNC_HSIN;
            case R.id.buttonTanh:
                return ID.FUNC_HTAN;
            case R.id.buttonQuadRoot:
                return ID.FUNC_QUAD_ROOT;

        }
        return ID.UNKNOWN;

    }


    /**
     * Hides the ask strip and requests an ad only when isTrialValid returns false.
     */
    public void loadAd() {

        if (askLayout != null) {

            askLayout.setVisibility(LinearLayout.GONE);
        }

        if (!isTrialValid()) {
            if (adView != null) {
                b_2 adRequest = new d_2().a();
                adView.a(adRequest);
                adView.setAdListener(new GraceAdListener(this));
            }
        }
    }

    /**
     * Deletes the token left of cursor and keeps the sign tokens consistent. clearAnsState(false)
     * leaves a shown result in place as editable tokens.
     */
    public void backspace(View view) {
        clearAnsState(false);
        if (expression.isEmpty() || cursor <= 0) {
            return;
        }
        updateNeighbourTypes();
        // At fraction markers, moveOutOfFraction moves the cursor or removes an empty fraction; if
        // it returns false, the token is deleted below.
        if ((leftType == btype.OPEN || rightType == btype.CLOSE || leftType == btype.CLOSE) && moveOutOfFraction()) {
            refreshDisplay();
            return;
        }
        updateNeighbourTypes();
        // Type of the token before the one being deleted, read before the removal shifts indexes.
        btype backRight = getTypeAt(cursor - 2);
        // Deleting '(' or ')' moves the unmatched-bracket count back.
        if (leftType == btype.OPEN && ((Input) expression.get(cursor - 1)).id == ID.OPEN_P) {
            openParens--;
        }
        if (leftType == btype.CLOSE && ((Input) expression.get(cursor - 1)).id == ID.CLOSE_P) {
            openParens++;
        }
        expression.remove(--cursor);
        // If the deleted token was the only one after a +1 sign, that sign is left without
        // content. When digits follow, the cursor steps before the sign and it serves them.
        // Otherwise the sign is removed, along with a power token that would now directly follow
        // it.
        if (backRight == btype.SIGN && ((Input) expression.get(cursor - 1)).data == 1) {

            if (rightType == btype.DIGIT) {
                cursor--;
            } else {
                expression.remove(--cursor);
                if (rightType == btype.POWER) {
                    expression.remove(cursor);
                }
            }
        } else if (backRight == btype.DIGIT && rightType == btype.SIGN) {
            // Deleting an operator between two numbers also removes the right number's sign token,
            // merging them: 2+3 with the cursor after + becomes 23.
            expression.remove(cursor);
        }
        refreshDisplay();
    }

    protected void showAdDialog() {
        try {
            new AdDialogFragment().show(getFragmentManager(), "adf");
        } catch (Exception e) {
        }

    }


    /**
     * Loads the history entry at position for editing; -1 means nothing was chosen. If the entry
     * uses Ans and no answer exists yet, answer is set to 0 so evaluation has a value.
     */
    @Override
    public void selectItem(int position) {
        if (position == -1) {
            return;
        }
        clearExpression(false);
        Expression exp = store.getExpression(position);
        expression.addAll(exp.getList());
        equalsButton.setText(R.string.equals);
        equalsButton.setTag("");
        for (Input input : (List<Input>) expression) {
            if (input.type == btype.CONST && input.id == ID.ANSWER) {
                if (answer == null) {
                    answer = Decimal.ZERO;
                    break;
                }
            }
        }

        cursor = expression.size();

        showingResult = false;
        refreshDisplay();
    }

    /**
     * Flips a sign: of the number on the right when its sign token sits there, of the whole
     * bracket group after ')', or of the operand on the left through the nearest sign before the
     * cursor. Elsewhere, as after an operator, it inserts a -1 sign token that the next digits
     * join.
     */
    public void toggleSign(View view) {
        updateNeighbourTypes();
        if (leftType == btype.FACTORIAL) {
            showCancelableToast(R.string.CANT_CHANGE_SIGN);
            return;
        }
        if (rightType == btype.SIGN) {
            Input signExpression = (Input) expression.get(cursor);
            signExpression.data *= -1;
            refreshDisplay();
            return;
        } else if (leftType == btype.CLOSE) {
            // No governing sign found leaves everything unchanged.
            Input bracket = findOpenBracketStart(cursor);
            if (bracket != null) {
                bracket.data *= -1;
                refreshDisplay();
            }
            return;
        }
        if (leftType == btype.PERCENTAGE || leftType == btype.DIGIT || leftType == btype.CONST || leftType == btype.DOT || leftType == btype.SIGN) {
            Input sign = findSignBefore(cursor);
            if (sign == null) {
                return;
            }
            // A -1 sign just typed with nothing after it is taken back by deleting it, so pressing
            // ± twice returns to where it began.
            if (sign.data == -1 && (rightType == btype.NONE || rightType == btype.CLOSE) && (leftType == btype.SIGN)) {
                backspace(null);
                return;
            }
            sign.data *= -1;
            refreshDisplay();
            return;
        }
        expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, -1));
        refreshDisplay();

    }

    /**
     * Adds a binary operator. One already on the left is replaced, so + then × leaves ×, and a
     * power token on the left is deleted first.
     */
    public void addOperator(View v) {
        updateNeighbourTypes();

        if (leftType == btype.OPEN || leftType == btype.DOT || leftType == btype.FUNC || leftType == btype.SIGN) {
            showCancelableToast(R.string.CANT_ADD_OPERATOR);
            return;
        }
        if (leftType == btype.OP) {
            if (expression != null) {
                expression.set(cursor - 1, new Input(btype.OP, buttonIdToId(v.getId())));
                refreshDisplay();
            }
            return;
        }
        if (leftType == btype.POWER) {
            backspace(null);
        }
        // A pending percentage continuation moves to state 2 so equals calls evaluatePending;
        // clearAnsState would otherwise reset it.
        boolean pendingOperation = percentState == 1;
        clearAnsState(false);
        if (pendingOperation) {
            percentState = 2;
        }
        expression.add(cursor++, new Input(btype.OP, buttonIdToId(v.getId())));
        if (rightType == btype.DIGIT) {
            expression.add(cursor, new Input(btype.SIGN, ID.SIGN, 1));
        }
        refreshDisplay();
    }

    /**
     * True for the premium package, before a fixed cutoff time, and for 10 days after first
     * install. 10 * 86400000 is 864000000 ms, which still fits in an int. False when the package
     * info cannot be read.
     */
    public boolean isTrialValid() {
        if (packageName != null && packageName.equals("com.zalvetor.premium")) {
            return true;
        }
        Calendar low = Calendar.getInstance();
        Calendar premiumFrom = Calendar.getInstance();
        premiumFrom.set(2014, 4, 1, 0, 0);
        if (low.before(premiumFrom)) {
            return true;
        }
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Date installedDate = new Date(info.firstInstallTime);
        long dif = low.getTimeInMillis() - installedDate.getTime();
        if (dif < 10 * 86400000) {
            return true;
        }
        return false;
    }

    /**
     * Portrait gets the basic key listeners only; landscape adds the scientific keys.
     */
    public void initListeners() {
        setupGestures();
        display.setOnTouchListener(new ButtonTouchListener(this));
        sizeButton.setOnClickListener(new DisplaySizeClickListener(this));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setDigitListeners();
        } else {
            setSciListeners();
        }
    }

    /**
     * M+ and M- evaluate the whole expression and add it to or subtract it from memory, counting
     * null as 0. The result is shown in result mode and the M indicator lights. Refused for an
     * empty expression or open brackets.
     */
    public void setMemory(View v) {
        int id = v.getId();

        if (expression.size() == 0) {
            showCancelableToast(R.string.CANT_MODIFY_EMPTY_MEM);
            return;
        }
        if (openParens != 0) {
            showCancelableToast(R.string.CANT_SET_MEM_OPEN_PARENTHESES);

            return;
        }
        List tempList = new ArrayList();
        toObjects(expression.listIterator(), tempList);
        Decimal result = evaluate(tempList);
        if (result == null) {
            showCancelableToast(R.string.EXPRESSION_ERROR_MEM_NOT_SET);
            return;
        }
        if (memory == null) {
            memory = Decimal.ZERO;
        }
        switch (id) {
            case R.id.buttonMemMinus:
                memory = memory.subtract(result);
                break;
            case R.id.buttonMemPlus:
                memory = memory.add(result);
                break;
        }
        showingResult = true;
        showResult(result);
        memLabel.setText("M");
    }

    /**
     * One ButtonClickListener serves all basic keys; ids missing from the current layout are
     * skipped.
     */
    public void setDigitListeners() {
        int[] digits = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
                R.id.buttonAns, R.id.buttonBackspace, R.id.buttonClear, R.id.buttonDivide,
                R.id.buttonDot, R.id.buttonEquals, R.id.buttonHistory, R.id.buttonMRC,
                R.id.buttonMemMinus, R.id.buttonMemPlus, R.id.buttonMem, R.id.buttonSetMem,
                R.id.buttonClearMem, R.id.buttonMinus, R.id.buttonMultiply,
                R.id.buttonOff, R.id.buttonOpenBracket, R.id.buttonCloseBracket,
                R.id.buttonOptions, R.id.buttonPercentage, R.id.buttonPlus, R.id.buttonPower2,
                R.id.buttonSign, R.id.buttonSqrt, R.id.buttonFraction};
        ButtonClickListener listener = new ButtonClickListener(this);
        for (int i = 0; i < digits.length; i++) {
            View button = findViewById(digits[i]);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    /**
     * On the first press, MRC shows memory as a result and highlights the key. A second press in a
     * row sets memory to 0, shows 0 and clears the M indicator. Any key that calls clearAnsState
     * in between resets memActive, so the next press recalls again.
     */
    public void toggleMemory(final View view) {
        final Button button = (Button) view;

        if (!memActive) {
            if (memory == null) {
                memory = Decimal.ZERO;
            }
            if (defaultTextColors == null) {
                defaultTextColors = button.getTextColors();
            }
            button.setBackgroundResource(shiftBackground);
            button.setTextColor(Color.WHITE);
            showResult(memory);
            showingResult = true;
        } else {
            memory = Decimal.ZERO;
            clearExpression(false);
            appendDouble(0.0);
            refreshDisplay();
            button.setBackgroundResource(funcBackground);
            button.setTextColor(defaultTextColors);
            memLabel.setText("");
        }
        memActive = !memActive;
    }

    /**
     * The scientific keys get their own listener on top of the basic ones.
     */
    public void setSciListeners() {
        setDigitListeners();

        final int[] sci = {R.id.buttonAbs, R.id.buttonSin, R.id.buttonCos, R.id.buttonTan, R.id.buttonCubedRoot,
                R.id.buttonFactorial, R.id.buttonLn, R.id.buttonLog, R.id.buttonPi, R.id.buttone,
                R.id.buttonMod, R.id.buttonPlot, R.id.buttonPowerY,
                R.id.buttonShift};
        CalcButtonClickListener listener = new CalcButtonClickListener(this);
        for (int aSci : sci) {
            View button = findViewById(aSci);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    /**
     * The clear key sets memory to null, but not while a Mem constant is in the expression, since
     * toObjects reads memory for it. The save key stores the evaluated expression, and other ids
     * reaching this path require memory to hold a value already.
     */
    public void clearOrSaveMemory(View v) {
        final int id = v.getId();
        if (id == R.id.buttonClearMem) {
            boolean memInUse = false;
            Iterator i = expression.iterator();
            while (i.hasNext()) {
                if (((Input) i.next()).id == ID.MEMORY) {
                    memInUse = true;
                    showCancelableToast(R.string.CANT_CLEAR_MEM_WHILE_IN_USE);
                    break;
                }
            }
            if (!memInUse) {
                memory = null;
                showCancelableToast(R.string.MEMORY_CLEARED);
            }
            return;
        }
        if (expression.size() == 0) {
            showCancelableToast(R.string.CANT_MODIFY_EMPTY_MEM);
            return;
        }
        if (openParens != 0) {
            showCancelableToast(R.string.CANT_SET_MEM_OPEN_PARENTHESES);

            return;
        }
        if (id != R.id.buttonSetMem && memory == null) {
            showCancelableToast(R.string.MEM_EMPTY);
            return;
        }
        List tempList = new ArrayList();
        toObjects(expression.listIterator(), tempList);
        Decimal result = evaluate(tempList);
        if (result == null) {
            showCancelableToast(R.string.EXPRESSION_ERROR_MEM_NOT_SET);
            return;
        }
        memory = result;
        showCancelableToast(R.string.MEMORY_SAVED);

    }

    /**
     * Request code 100 is the settings screen; result code 1 makes onResume show the ad dialog
     * once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 1) {
                returnedFromPrefs = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maybeShowGoodbye();

    }

    /**
     * Order matters: preferences before settings, settings before choosing the theme layout, the
     * layout before any findViewById, and the memory-key rewiring before initListeners. The static
     * expression, history and store are created only when missing, so they survive recreation, and
     * the display is redrawn if tokens remain.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        context = this;
        checkFirstRun();
        loadSettings();
        setContentView(getThemeLayout());
        orientation = getResources().getConfiguration().orientation;
        if (settings.casioStyle && orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupMemButtons();
        }
        display = (DisplayEditor) findViewById(R.id.display);
        sizeButton = (ImageView) findViewById(R.id.buttonDisplaySize);
        // A display saved as enlarged is enlarged again. sizeButton must be found first because
        // toggleDisplaySize animates it.
        if (!prefs.getBoolean("displayNormalSize", true)) {
            toggleDisplaySize(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        fitDisplay = (TextView) findViewById(R.id.fitDisplay);
        fitDisplay.setVisibility(View.GONE);
        displayScroll = (HorizontalScrollView) findViewById(R.id.displayScrollView);
        memActive = false;
        initListeners();
        if (defaultLocale == null) {
            defaultLocale = (Locale) Locale.getDefault().clone();
        }
        applyLocale();
        // The display read its number format while the layout was inflated, before the locale.
        display.loadNumberFormat();
        applyOrientation();
        if (expression == null) {
            expression = new ArrayList();
        }
        if (history == null) {
            history = new ArrayList();
        }
        if (store == null) {
            store = new HistoryStore(prefs);
            store.load();
        }

        messageBox = (TextView) findViewById(R.id.msgBox);
        msgButton = (Button) findViewById(R.id.msgBoxButton);
        askLayout = (LinearLayout) findViewById(R.id.askForLayout);
        equalsButton = (Button) findViewById(R.id.buttonEquals);
        adView = (AdView) findViewById(R.id.adView);
        // The ad view is hidden here.
        adView.setVisibility(View.GONE);
        setupLayoutListeners();
        enableLogging();
        if (expression.size() > 0) {
            refreshDisplay();
        }

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }
        super.onPause();
        resumed = false;
        // History is saved each time the screen is paused.
        store.save();
        busy = false;

    }

    /**
     * The menu key opens settings instead of a menu, and returning false keeps the menu from
     * showing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        suppressGoodbye = true;
        openPreferences(null);
        return false;
    }

    /**
     * Set in onResume and onStart, cleared in onPause.
     */
    static boolean resumed;

    /**
     * Reloads settings and compares them with the values in use. A new locale, percentage style or
     * theme needs another layout, so the activity finishes and restarts with the same intent. A
     * new number format only redraws the display and the dot key.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.c();
        }
        resumed = true;

        String prevLocale = localeSetting;
        boolean prevCasio = settings.casioStyle;
        String prevTheme = settings.theme;
        String prevNumberFormat = settings.numberFormat;
        loadSettings();
        if (!prevLocale.equals(localeSetting)
                || prevCasio != settings.casioStyle || !prevTheme.equals(settings.theme)) {
            themeLogged = false;
            Intent i = getIntent();
            finish();
            startActivity(i);
        } else {
            if (!prevNumberFormat.equals(settings.numberFormat)) {
                display.loadNumberFormat();
                refreshDotLabel();
                refreshDisplay();
            }
            updateAngleLabel();
            if (settings.rotateScientific) {
                unlockOrientation();
            }
            suppressGoodbye = false;
            // After returning from settings, the ad dialog is shown once.
            if (returnedFromPrefs) {
                returnedFromPrefs = false;
                showAdDialog();
            }

        }
    }

    /**
     * With update checks on, an update task starts at most once an hour (3600000 ms after the
     * stored time), and in that case maybeAskUser is not called from here. The theme is logged
     * once per process.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshDotLabel();
        if (plusClient != null) {
            plusClient.a();
        }
        resumed = true;

        if (settings.checkForUpdates) {
            Date now = new Date();
            long currentTime = now.getTime();
            long lastUpdateCheckTime = prefs.getLong("timeOfLastVersionCheck", 0);
            if (currentTime - lastUpdateCheckTime > 3600000) {
                try {
                    new UpdateCheckTask(this).execute(new String[]{null, null});
                    prefs.edit().putLong("timeOfLastVersionCheck", currentTime).commit();
                } catch (Exception e) {
                    return;
                }
            } else {
                maybeAskUser();
            }
        } else {
            maybeAskUser();
        }
        if (!themeLogged) {
            logEvent("Theme", settings.theme);
            themeLogged = true;
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        if (plusClient != null) {
            if (plusClient.c()) {
                plusClient.b();
            }
        }

    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        maybeShowGoodbye();
    }

    /**
     * floor(random*4) gives 0 to 3, and both 0 and 3 pass the % 3 test, so about half the calls
     * show the toast. Afterwards the toast stays suppressed until onResume clears the flag.
     */
    public void maybeShowGoodbye() {
        if (!suppressGoodbye && Math.floor(Math.random() * 4) % 3 == 0) {
            showToastResource(R.string.GOOD_BYE_MESSAGE);
            suppressGoodbye = true;
        }
    }

    /**
     * Inserts π, e, Ans or Mem. Ans and Mem are refused while empty and otherwise announce their
     * value. A +1 sign token goes before the constant unless a sign, digit or ')' is on its left;
     * toObjects then multiplies after a digit or ')'.
     */
    public void addConstant(View v) {
        clearAnsState(true);
        updateNeighbourTypes();
        if (leftType == btype.PERCENTAGE || leftType == btype.CONST || leftType == btype.DOT || leftType == btype.FACTORIAL) {
            showCancelableToast(R.string.CANT_ADD_CONSTANT);
            return;
        }
        int id = v.getId();
        if (id == R.id.buttonAns) {
            if (answer == null) {
                showCancelableToast(R.string.NO_SAVED_ANS);
                return;
            } else {
                showToast("Ans = " + formatNumber(answer));
            }
        }
        if (id == R.id.buttonMem) {
            if (memory == null) {
                showCancelableToast(R.string.MEM_EMPTY);
                return;
            } else {
                showToast("Mem = " + formatNumber(memory));
            }
        }
        if (leftType != btype.SIGN && leftType != btype.DIGIT && leftType != btype.CLOSE) {
            expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, 1));
        }
        expression.add(cursor++, new Input(btype.CONST, buttonIdToId(id)));
        if (rightType == btype.DIGIT) {
            expression.add(cursor, new Input(btype.SIGN, ID.SIGN, 1));
        }
        refreshDisplay();

    }

    /**
     * The dot key shows the separator of the display's number format.
     */
    public void refreshDotLabel() {
        Button button = (Button) findViewById(R.id.buttonDot);
        button.setText(display.getDotString());
    }

    /**
     * Cycles the four rows of shifted functions by rewriting four buttons' ids, labels and
     * backgrounds, with themeIndex choosing the drawable row. Because the ids change, the buttons
     * are found under the previous row's ids.
     */
    public void cycleShiftFunctions(View v) {
        int drawables[][] = {
                {R.drawable.watermelon_buttoncontrol, R.drawable.watermalon_buttonshift1, R.drawable.watermelon_buttonshift2, R.drawable.watermelon_buttonshift3},
                {R.drawable.sky_buttoncontrol, R.drawable.watermalon_buttonshift1, R.drawable.watermelon_buttonshift2, R.drawable.watermelon_buttonshift3},
                {R.drawable.ice_buttoncontrol, R.drawable.watermalon_buttonshift1, R.drawable.watermelon_buttonshift2, R.drawable.watermelon_buttonshift3},
                {R.drawable.night_buttoncontrol, R.drawable.watermalon_buttonshift1, R.drawable.watermelon_buttonshift2, R.drawable.watermelon_buttonshift3},
                {R.drawable.classic_buttoncontrol, R.drawable.classic_buttonshift1, R.drawable.classic_buttonshift2, R.drawable.classic_buttonshift3}
        };
        String labels[][] = {
                {"sin", "cos", "tan", "log"},
                {"asin", "acos", "atan", "log\u2082"},
                {"sinh", "cosh", "tanh", "abs"},
                {"Mod", "\u2308n\u2309", "\u230an\u230b", "\u2074\u221a"}
        };
        int ids[][] = {
                {R.id.buttonSin, R.id.buttonCos, R.id.buttonTan, R.id.buttonLog},
                {R.id.buttonASin, R.id.buttonACos, R.id.buttonATan, R.id.buttonLog2},
                {R.id.buttonSinh, R.id.buttonCosh, R.id.buttonTanh, R.id.buttonAbs},
                {R.id.buttonMod, R.id.buttonCeil, R.id.buttonFloor, R.id.buttonQuadRoot}
        };
        // -1 comes from applyOrientation: the mode only rises back to 0, without relabelling,
        // since a fresh layout already shows row 0.
        if (shiftMode == -1) {
            shiftMode++;
        } else {
            // Modes run 0 to 3 and wrap, so the press after 3 gives 0.
            shiftMode++;
            shiftMode %= 4;
            v.setBackgroundResource(drawables[themeIndex][shiftMode]);
            // the buttons still carry the ids of the previous shift row
            int other = 3;
            if (shiftMode != 0) {
                other = shiftMode - 1;
            }
            // The previous row is shiftMode-1, or 3 when the new mode is 0. A freshly inflated
            // layout still has row-0 ids, so row 0 is used when the previous row's ids are not
            // found. After rotation in mode 2, applyOrientation sets 1, and this call makes it 2
            // and relabels the row-0 buttons.
            int row = findViewById(ids[other][0]) == null ? 0 : other;
            for (int i = 0; i < 4; i++) {
                Button orientedButton = (Button) findViewById(ids[row][i]);
                orientedButton.setBackgroundResource(drawables[themeIndex][shiftMode]);
                orientedButton.setText(labels[shiftMode][i]);
                orientedButton.setId(ids[shiftMode][i]);
            }
        }
    }


    /**
     * Every 20th eligible call shows one prompt in the ask strip instead of loading an ad. Calls
     * with missing views, in landscape, or within 5 seconds of the previous check load the ad
     * instead. The count starts at 1 and is stored incremented on each call, so prompts appear
     * when the count read is 20, 40 and so on.
     */
    public void maybeAskUser() {
        if (askLayout == null || messageBox == null || msgButton == null) {
            loadAd();
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadAd();
            return;
        }


        Calendar now = Calendar.getInstance();
        long time = now.getTimeInMillis();
        if (lastAskTime != 0) {
            long difference = time - lastAskTime;
            if (difference < 5000) {
                loadAd();
                return;
            }
        }
        lastAskTime = now.getTimeInMillis();
        long count = prefs.getLong("askCount", 1);


        prefs.edit().putLong("askCount", count + 1).commit();

        if (count % 20 != 0) {
            loadAd();
            return;
        }

        // Prompts are tried in turn from keyPos, wrapping over the nine keys. A key whose done
        // flag is set, or whose ask method returns false, is passed over. keyPos is stored past
        // the prompt shown, so the next round starts with the following one.
        String keys[] = {"buy premium", "play rating", "google plus", "share on facebook", "share on twitter", "share on vk", "amazon rating", "ask translation", "samsung rating"};
        int keypos = prefs.getInt("keyPos", 0);

        boolean asked = false;
        int offset;
        for (offset = 0; offset < keys.length; offset++) {
            int key = (keypos + offset) % keys.length;
            if (!prefs.getBoolean(keys[key], false)) {
                switch (key) {
                    case 0:
                        asked = askBuyPremium();
                        break;
                    case 1:
                        asked = askPlayRating();
                        break;
                    case 2:
                        asked = askGooglePlus();
                        break;
                    case 3:
                        asked = askFacebook();
                        break;
                    case 4:
                        asked = askTwitter();
                        break;
                    case 5:
                        asked = askVk();
                        break;
                    case 6:
                        asked = askAmazon();
                        break;
                    case 7:
                        asked = askTranslate();
                        break;
                    case 8:
                        asked = askSamsungRating();
                        break;
                }
                if (asked) {
                    // Stored unreduced; the modulo applied on reading wraps it.
                    prefs.edit().putInt("keyPos", keypos + offset + 1).commit();
                    break;
                }
            }
        }
        // Nothing could be asked. The first time, only the ad loads and the flag is cleared. The
        // next time, the prompt flags are reset, askCount is written back to the value read above
        // and the flag is re-armed before calling again, so a second empty round ends in the first
        // branch.
        if (!asked) {
            prefs.edit().putInt("keyPos", 0).commit();
            //first time nothing is left: just load the ad and clear the flag
            //else reset flags and recall this method
            boolean firstRun = prefs.getBoolean("firstTimeNothingToAsk", true);
            if (firstRun) {
                prefs.edit().putBoolean("firstTimeNothingToAsk", false).commit();
                loadAd();
            } else {
                resetAskFlags();
                prefs.edit().putLong("askCount", count).commit();
                prefs.edit().putBoolean("firstTimeNothingToAsk", true).commit();
                maybeAskUser();

            }
        }
    }

    /**
     * Power needs an operand on the left: a digit, ')' or a constant. addDigit adds the exponent's
     * sign token when its first digit is typed.
     */
    public void addPower(View view) {
        updateNeighbourTypes();
        if (leftType != btype.OPEN && (leftType == btype.CLOSE || leftType == btype.DIGIT || leftType == btype.CONST)) {
            clearAnsState(false);
            expression.add(cursor++, new Input(btype.POWER, ID.POWER));
            refreshDisplay();
        } else {
            showCancelableToast(R.string.CANT_ADD_POWER);
        }
    }

    /**
     * Clears seven of the done flags that maybeAskUser checks, so those prompts can be offered
     * again; the other two keys are left as they are.
     */
    public void resetAskFlags() {

        prefs.edit().putBoolean("share on twitter", false).commit();
        prefs.edit().putBoolean("share on facebook", false).commit();
        prefs.edit().putBoolean("play rating", false).commit();
        prefs.edit().putBoolean("google plus", false).commit();
        prefs.edit().putBoolean("buy premium", false).commit();
        prefs.edit().putBoolean("share on vk", false).commit();
        prefs.edit().putBoolean("amazon rating", false).commit();

    }

    /**
     * In plot mode the square key acts as the variable key.
     */
    public void addSquare(View v) {
        if (plotMode) {
            addVariable();
        } else {
            updateNeighbourTypes();
            if (leftType != btype.OPEN && (leftType == btype.CLOSE || leftType == btype.DIGIT || leftType == btype.CONST)) {
                clearAnsState(false);

                // A square is written as ^, a +1 sign and 2, the same tokens as typing the
                // exponent by hand.
                expression.add(cursor++, new Input(btype.POWER, ID.POWER));
                expression.add(cursor++, new Input(btype.SIGN, ID.SIGN, 1));
                expression.add(cursor++, new Input(btype.DIGIT, ID.DIGIT_2));
                refreshDisplay();
            } else {
                showCancelableToast(R.string.CANT_ADD_POWER);
            }
        }
    }

    /**
     * Empties the expression and resets the bracket count, result mode, equals label and MRC key;
     * memory, answer and history stay.
     */
    public void clearAll(View v) {
        clearExpression(false);
        showingResult = false;
        openParens = 0;
        equalsButton.setText(R.string.equals);
        resetMemButton();
        refreshDisplay();
    }

    /**
     * Shows the PlusOneButton prompt when the services check passes and the layout has that
     * button. plusClient is built before the layout check, so it is set even when false is
     * returned.
     */
    public boolean askGooglePlus() {
        if (!isPlayServicesAvailable()) {
            return false;
        }
        plusClient = new com.google.android.gms.common.api.g(this).a(com.google.android.gms.plus.d.c)
                .a(com.google.android.gms.plus.d.e).a((com.google.android.gms.common.api.h) this)
                .a((com.google.android.gms.common.api.i) this).b();


        PlusOneButton plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        if (plusOneButton == null) {
            return false;
        }
        msgButton.setVisibility(View.GONE);
        setAskLayoutVisible(true);
        messageBox.setTextColor(Color.parseColor("#787878"));
        messageBox.setText(R.string.GOOGLE_PLUS_ONE_TEXT);

        plusOneButton.setVisibility(View.VISIBLE);
        plusOneButton.a("https://play.google.com/store/apps/details?id=com.zalvetor", new PlusOneCallback(this));
        animateColors(Color.parseColor("#669900"), Color.parseColor("#99CC00"));
        logEvent("Ask For", "plus one");
        return true;

    }

    com.google.android.gms.common.api.f plusClient;

    /**
     * A percent needs a number directly on the left that follows an operator, as canUsePercentage
     * checks. The setting decides between computing the percentage at once with casioPercentage
     * and inserting a % token for the evaluator.
     */
    public void addPercent(View view) {
        updateNeighbourTypes();
        if (leftType != btype.DIGIT || rightType == btype.PERCENTAGE) {
            showCancelableToast(R.string.PERCENTAGE_SYNTAX_ERROR);
            return;
        }
        if (!canUsePercentage(cursor)) {
            showCancelableToast(R.string.PERCENTAGE_SYNTAX_ERROR);

            return;
        }

        if (settings.casioStyle) {
            casioPercentage();
        } else {
            expression.add(cursor++, new Input(btype.PERCENTAGE, ID.PERCENTAGE));
            if (rightType == btype.DIGIT) {
                expression.add(cursor, new Input(btype.SIGN, ID.SIGN, 1));
            }
            refreshDisplay();
        }
    }

    /**
     * Share prompt gated on a social app's package.
     */
    public boolean askFacebook() {
        if (!isAppInstalled("com.facebook.katana")) {
            return false;
        }

        messageBox.setTextColor(Color.parseColor("#33B5E5"));
        msgButton.setBackgroundColor(Color.parseColor("#0099CC"));
        messageBox.setText(R.string.FACEBOOK_SHARE_MSG);
        msgButton.setText(R.string.SHARE);
        msgButton.setOnClickListener(new FacebookShareClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#33B5E5"), Color.parseColor("#0099CC"));
        logEvent("Ask For", "facebook share");

        return true;
    }

    /**
     * Static, so plot mode survives recreation; applyOrientation turns it off and clears the
     * expression on every onCreate.
     */
    static boolean plotMode = false;

    /**
     * Enters or leaves plot mode. Equals becomes "go" and the square key becomes the variable key,
     * with colours that follow the theme. The expression is cleared in both directions.
     */
    public void togglePlotMode(View view) {
        final Button button = (Button) view;
        Button equals = (Button) findViewById(R.id.buttonEquals);
        if (!plotMode) {
            equals.setText(R.string.go);
            defaultTextColors = button.getTextColors();
            String variableColor;

            if (themeIndex == 4) {
                button.setBackgroundResource(R.drawable.classic_buttonshift2);
                equals.setBackgroundResource(R.drawable.classic_buttonparenthesis);
                variableColor = "#FFFF00";
            } else {

                button.setBackgroundResource(R.drawable.watermelon_buttonshift2);
                equals.setBackgroundResource(R.drawable.watermalon_buttonshift1);
                button.setTextColor(Color.WHITE);
                equals.setTextColor(Color.WHITE);
                variableColor = "#FF0000";
            }


            Button squareButton = (Button) findViewById(R.id.buttonPower2);
            squareButton.setText(R.string.variable);
            squareButton.setTextColor(Color.parseColor(variableColor));
            plotMode = true;
            display.setPlotMode(true);
            clearExpression(false);
            refreshDisplay();
        } else {

            if (themeIndex == 4) {
                button.setBackgroundResource(R.drawable.classic_buttonparenthesis);
                equals.setBackgroundResource(R.drawable.classic_buttonequals);

            } else {

                button.setBackgroundResource(funcBackground);
                button.setTextColor(defaultTextColors);
                equals.setBackgroundResource(equalsBackground);
            }
            equals.setText(R.string.equals);
            Button squareButton = (Button) findViewById(R.id.buttonPower2);
            squareButton.setText(R.string.power2);
            squareButton.setTextColor(defaultTextColors);
            display.setPlotMode(false);
            plotMode = false;
            clearExpression(false);
            refreshDisplay();

        }
    }

    /**
     * Rating prompt gated on another store package; it does not set the button text.
     */
    public boolean askAmazon() {
        if (!isAppInstalled("com.amazon.venezia")) {
            return false;
        }

        messageBox.setTextColor(Color.parseColor("#7a7a7a"));
        msgButton.setBackgroundColor(Color.parseColor("#FF8800"));
        messageBox.setText(R.string.AMAZON_RATING);
        msgButton.setOnClickListener(new AmazonRatingClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#FFBB33"), Color.parseColor("#FF8800"));
        logEvent("Ask For", "amazon rating");

        return true;
    }

    /**
     * Evaluates the expression and shows the result, after several early exits. A shown result
     * with a fraction tag toggles its fraction view, and open brackets are refused. An empty
     * fraction box receives the cursor, plot mode opens the graph, and a trailing function is
     * ignored. A pending percentage continuation is finished by evaluatePending.
     */
    public void onEquals(View view) {
        if (showingResult) {
            String tag = (String) equalsButton.getTag();

            if (tag != null) {
                if (tag.equals("fraction") || tag.equals("Improper")) {
                    approximateFraction();
                    return;
                }
            }
        }
        if (openParens != 0) {
            showCancelableToast(R.string.CANT_SOLVE_OPEN_PARENTHESES);
            return;
        }
        // A fraction box left empty receives the cursor instead of being evaluated, and the
        // scroller moves to it.
        if (display.getFracPlaceHolderGlyph() != null) {
            cursor = display.selectBox(display.getFracPlaceHolderGlyph());
            displayScroll.scrollTo((int) display.getCursorDrawPosition(), 0);
            displayScroll.scrollTo((int) display.getCursorDrawPosition(), 0);
            return;
        }
        Log.i("ac_debug", "===EQUALS START===");
        if (plotMode) {
            suppressGoodbye = true;
            openGraph();
            return;
        }
        // This local rightType is the type of the last token, not of the cursor's right neighbour.
        btype rightType = expression.size() > 0 ? ((Input) expression.get(expression.size() - 1)).type : btype.NONE;
        if (rightType == btype.FUNC) {
            return;
        }
        if (percentState == 2) {
            evaluatePending();
            return;
        }

        try {
            if (expression.size() == 0) {
                return;
            } else if (expression.size() == 1 && ((Input) expression.get(0)).type != btype.CONST) {
                showCancelableToast(R.string.EXPRESSION_ERROR);
                return;
            }
            List tempList = new ArrayList();
            toObjects(expression.listIterator(), tempList);


            // Set before evaluating, so an error message also counts as a shown result and the
            // next key starts afresh.
            showingResult = true;
            Decimal result = null;
            try {
                result = evaluate(tempList);
            } catch (Exception e) {
            }
            // Kinds 2 and 3 show the math error and leave answer unchanged; kind 1 is stored as
            // the answer but shown as the infinity message.
            if (result == null || result.getKind() == 3 || result.getKind() == 2) {
                showDisplayResource(R.string.MATH_ERROR);
            } else {
                answer = result;
                // answer is set first because clearExpression stores its text with the expression
                // in history.
                clearExpression(true);
                if (result.getKind() == 1) {
                    showDisplayResource(R.string.INFINITY);
                } else {
                    appendNumber(result);
                    refreshDisplay();
                }
            }


        } catch (Exception e) {
            busy = false;
            onCalcError(e);
            showDisplayResource(R.string.MATH_ERROR);
        }
        Log.i("ac_debug", "===EQUALS NO CRASH===");
    }

    /**
     * Share prompt gated on another social app's package; its button text is a fixed string rather
     * than a resource.
     */
    public boolean askVk() {
        if (!isAppInstalled("com.vkontakte.android")) {
            return false;
        }
        messageBox.setText(R.string.VK_RATING);
        messageBox.setTextColor(Color.parseColor("#008ae1"));
        msgButton.setText("Конечно");
        msgButton.setBackgroundColor(Color.parseColor("#CC0000"));
        msgButton.setOnClickListener(new VkShareClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#FF4444"), Color.parseColor("#CC0000"));
        logEvent("Ask For", "VK Share");
        return true;
    }

    /**
     * Share prompt gated on another social app's package, drawn in purple tones.
     */
    public boolean askTwitter() {
        if (!isAppInstalled("com.twitter.android")) {
            return false;
        }

        messageBox.setTextColor(Color.parseColor("#AA66CC"));
        msgButton.setBackgroundColor(Color.parseColor("#9933CC"));
        messageBox.setText(R.string.TWITTER_SHARE);
        msgButton.setText(R.string.SHARE);
        msgButton.setOnClickListener(new TwitterShareClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#AA66CC"), Color.parseColor("#9933CC"));
        logEvent("Ask For", "tweet");

        return true;
    }

    /**
     * Translation prompt. It has no package check and always returns true.
     */
    public boolean askTranslate() {

        messageBox.setTextColor(Color.parseColor("#e91e63"));
        msgButton.setBackgroundColor(Color.parseColor("#f8bbd0"));
        messageBox.setText(R.string.HELP_TRANSLATE);
        msgButton.setText("OK");
        msgButton.setOnClickListener(new TranslationClickListener(this));
        setAskLayoutVisible(true);
        animateColors(Color.parseColor("#e91e63"), Color.parseColor("#f8bbd0"));
        logEvent("Ask For", "translation");

        return true;
    }

    /**
     * Applies the rotation setting and leaves plot mode. In landscape it re-applies the shift row:
     * shiftMode is lowered by one so cycleShiftFunctions raises it back to the same value and
     * relabels the fresh buttons, or simply returns it to 0 when it was 0.
     */
    public void applyOrientation() {
        if (settings.rotateScientific) {
            unlockOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (plotMode) {
            plotMode = false;
            clearExpression(false);

        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            shiftMode--;
            cycleShiftFunctions(findViewById(R.id.buttonShift));
            updateAngleLabel();
        }

    }
}
