/*
 * Gives the Robolectric tests one shared way to start the calculator and drive it. resetStatics
 * clears the static calculator state before each test, and build and launch create the activity
 * found through the launcher intent. press, type, tap and tapPlace send clicks and touches, then
 * drain the main looper. shown and spell turn the token list back into text, so tests can compare
 * it with strings. A test must call launch before any key helper, because those helpers read the
 * activity field that launch sets.
 */
package com.zalvetor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.hodorcalculator.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the launcher activity the way the manifest joins it, and presses its keys.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CalcTestBase {
    ActivityController<CalcActivity> controller;
    CalcActivity activity;

    /**
     * Runs before every test because statics outlive an activity; without this reset, one test's
     * expression, memory or shift state would carry into the next.
     */
    @Before
    public void resetStatics() {
        // the calculator keeps its expression, answer, memory and history in statics
        CalcActivity.expression = null;
        CalcActivity.answer = null;
        CalcActivity.memory = null;
        CalcActivity.store = null;
        CalcActivity.cursor = 0;
        CalcActivity.openParens = 0;
        CalcActivity.showingResult = false;
        CalcActivity.plotMode = false;
        CalcActivity.shiftMode = 0;
        // no update check unless a test asks for one
        prefs().edit().putLong("timeOfLastVersionCheck", System.currentTimeMillis()).commit();
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static Intent launcherIntent() {
        // Matches MAIN/LAUNCHER activities in the app's package, so the test starts whichever
        // activity the manifest marks as the entry point. get(0) throws if none is declared.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.hodorcalculator");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Pins the first match's class name so that Class.forName below can load it.
        return main.setClassName("com.hodorcalculator", found.get(0).activityInfo.name);
    }

    /** Builds the launcher activity from the launcher intent, not yet created. */
    @SuppressWarnings("unchecked")
    ActivityController<CalcActivity> build() throws Exception {
        Intent intent = launcherIntent();
        // The cast is unchecked, so it cannot fail at this line.
        Class<CalcActivity> type = (Class<CalcActivity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent);
        activity = controller.get();
        return controller;
    }

    CalcActivity launch() throws Exception {
        // setup runs create, start, post-create, resume and visible in that order. The idle
        // afterwards lets work posted during those steps run before the test looks at the screen.
        build().setup();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task due on the paused main looper; without it, work posted by a click would
        // still be pending when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void press(int... ids) {
        for (int id : ids) {
            // A key id that is absent from the loaded layout gives null here, and the click then
            // throws a NullPointerException.
            View key = activity.findViewById(id);
            key.performClick();
        }
        // The looper is drained once after the whole batch, not between keys.
        idle();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The up event comes 10 ms after the down at the same point, well inside the long-press
        // timeout, so the view sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the right half of the token before cursor place index, which puts the cursor there. */
    void tapPlace(int index) {
        // Only the box whose index matches and whose selected flag is set gets tapped; if no box
        // matches, the method returns without touching anything.
        for (Object box : activity.display.boxes) {
            TokenBounds bounds = (TokenBounds) box;
            if (bounds.index == index && bounds.selected) {
                tap(activity.display, bounds.bounds.centerX(), bounds.bounds.centerY());
                return;
            }
        }
    }

    /**
     * Index n holds the key for digit n, which type relies on.
     */
    static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /** Types a number such as "12.5" on the digit and dot keys. */
    void type(String number) {
        for (char c : number.toCharArray()) {
            // Any character other than a digit or a dot gives an index outside DIGITS: for '-' the
            // index is '-' − '0' = −3, and the array access throws.
            press(c == '.' ? R.id.buttonDot : DIGITS[c - '0']);
        }
    }

    /** The number or expression on the display, as its tokens spell it. */
    static String shown() {
        // Reads the static expression, so it still works after the activity is gone, and throws
        // while the expression is null.
        return spell(CalcActivity.expression);
    }

    static String spell(List tokens) {
        StringBuilder text = new StringBuilder();
        for (Object token : tokens) {
            Input input = (Input) token;
            // A SIGN token spells as "-" only when its data is negative and as nothing otherwise,
            // so a sign toggled back to positive leaves no trace in the string.
            text.append(input.type == CalcActivity.btype.SIGN ? (input.data < 0 ? "-" : "") : input.id.str());
        }
        return text.toString();
    }

    static String toast() {
        // Text of the most recent toast in this test, not necessarily one raised by the last key;
        // a key that shows no toast leaves the earlier text in place.
        return ShadowToast.getTextOfLatestToast();
    }

    String text(int resId) {
        return activity.getString(resId);
    }
}
