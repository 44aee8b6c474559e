/*
 * Runs the scientific keypad under the land resource qualifier. Each test launches fresh, drives
 * keys through the base helpers, then reads the result back from the token list or the latest
 * toast. The tests cover cursor editing, powers and roots, trigonometric and hyperbolic functions
 * in both angle units, and plot mode, which hands the expression to GraphActivity. graph builds
 * that second activity from the intent that equals started, and pinch sends a two-finger spread to
 * its view.
 */
package com.zalvetor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathMeasure;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hodorcalculator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the scientific keypad, which the launcher activity shows in landscape.
 */
@Config(qualifiers = "land")
public class LandscapeJobsTest extends CalcTestBase {
    /** Presses the function key, the number and equals, and gives what the display shows. */
    String apply(int function, String number) {
        // Clear comes first so the function starts a fresh expression instead of attaching to the
        // previous result.
        press(R.id.buttonClear, function);
        type(number);
        press(R.id.buttonEquals);
        return shown();
    }

    @Test
    public void editing() throws Exception {
        launch();
        type("123");
        // Backspace removes the token before the cursor, here the final 3 of 123.
        press(R.id.buttonBackspace);
        assertEquals("12", shown());
        // Sign negates the number just typed instead of inserting an operator, so the display
        // reads -12.
        press(R.id.buttonSign);
        assertEquals("-12", shown());

        // a tap on the right half of the first digit puts the cursor after it
        tapPlace(2);
        type("5");
        assertEquals("-152", shown());
        // taps left and right of the display move the cursor to the start and the end
        View scroll = activity.findViewById(R.id.displayScrollView);
        tap(scroll, 1, 5);
        assertEquals(0, CalcActivity.cursor);
        // Two pixels short of the right edge lies past the last token, so the 7 typed next goes at
        // the end.
        tap(scroll, scroll.getWidth() - 2, 5);
        type("7");
        assertEquals("-1527", shown());

        press(R.id.buttonClear);
        type("5");
        // A number that ends in a factorial refuses the sign key with a toast.
        press(R.id.buttonFactorial, R.id.buttonSign);
        assertEquals(text(R.string.CANT_CHANGE_SIGN), toast());
        press(R.id.buttonClear);
        // Clear after a refusal still empties the expression.
        assertEquals("", shown());
    }

    @Test
    public void powersAndRoots() throws Exception {
        launch();
        type("3");
        // buttonPower2 squares the number before it: 3 becomes 3² = 9.
        press(R.id.buttonPower2, R.id.buttonEquals);
        assertEquals("9", shown());
        press(R.id.buttonClear);
        type("2");
        press(R.id.buttonPowerY);
        // Both digits typed after the power key form one exponent: 2^10 = 1024.
        type("10");
        press(R.id.buttonEquals);
        assertEquals("1024", shown());
        assertEquals("4", apply(R.id.buttonSqrt, "16"));
        press(R.id.buttonClear);
        type("5");
        press(R.id.buttonFactorial, R.id.buttonEquals);
        assertEquals("120", shown());
        // Shift is pressed three times before mod; 7 mod 4 then leaves the remainder 3.
        press(R.id.buttonClear, R.id.buttonShift, R.id.buttonShift, R.id.buttonShift);
        type("7");
        press(R.id.buttonMod);
        type("4");
        press(R.id.buttonEquals);
        assertEquals("3", shown());

        press(R.id.buttonClear);
        type("0.5");
        // Factorial is refused after a non-integer such as 0.5.
        press(R.id.buttonFactorial);
        assertEquals(text(R.string.CANT_ADD_FACTORIAL), toast());
        // After the + the expression ends in an operator, so there is nothing to square and the
        // key is refused too.
        press(R.id.buttonPlus, R.id.buttonPower2);
        assertEquals(text(R.string.CANT_ADD_POWER), toast());
    }

    @Test
    public void scientificFunctionsInDegrees() throws Exception {
        launch();
        // With no angleType preference stored, the unit label starts as DEG.
        assertEquals("DEG", ((TextView) activity.findViewById(R.id.degTypeDisplay)).getText());
        // sin 30 gives 0.5 only when the argument is read in degrees; in radians it would be about
        // −0.988.
        assertEquals("0.5", apply(R.id.buttonSin, "30"));
        // log here is base 10: log 100 = 2.
        assertEquals("2", apply(R.id.buttonLog, "100"));
        type("5");
        // A function key straight after a number is refused rather than multiplied in.
        press(R.id.buttonCos);
        assertEquals(text(R.string.CANT_ADD_FUNCTION), toast());
        press(R.id.buttonShift);
        // After shift, the same key view carries the inverse function's label.
        assertEquals("asin", ((TextView) activity.findViewById(R.id.buttonASin)).getText());
        assertEquals("30", apply(R.id.buttonASin, "0.5"));
        assertEquals("60", apply(R.id.buttonACos, "0.5"));
        assertEquals("45", apply(R.id.buttonATan, "1"));
        // hyperbolic functions take no angle, so degrees don't change them
        press(R.id.buttonShift);
        // startsWith checks only the leading digits, so the places drawn past them do not matter.
        assertTrue(apply(R.id.buttonSinh, "1").startsWith("1.1752011"));
        // π × e ≈ 8.5397342, typed with the constant keys alone.
        press(R.id.buttonClear, R.id.buttonPi, R.id.buttonMultiply, R.id.buttone, R.id.buttonEquals);
        assertTrue(shown().startsWith("8.53973422"));
        // π put in between the minus and the digits of -23 leaves the number whole: -π × 23
        press(R.id.buttonClear);
        type("23");
        press(R.id.buttonSign);
        tapPlace(1);
        press(R.id.buttonPi, R.id.buttonMultiply, R.id.buttonEquals);
        // The message argument prints the actual display on failure; −π × 23 ≈ −72.2566310.
        assertTrue(shown(), shown().startsWith("-72.2566310"));
    }

    @Test
    public void angleUnitFollowsThePreference() throws Exception {
        launch();
        prefs().edit().putString("angleType", "radians").commit();
        // The test expects the new angleType to take effect after pause and resume, with no
        // relaunch.
        controller.pause().resume();
        assertEquals("RAD", ((TextView) activity.findViewById(R.id.degTypeDisplay)).getText());
        // Two shifts bring up the hyperbolic keys used below.
        press(R.id.buttonShift, R.id.buttonShift);
        assertTrue(apply(R.id.buttonSinh, "1").startsWith("1.1752011"));
        assertTrue(apply(R.id.buttonCosh, "1").startsWith("1.5430806"));
        assertTrue(apply(R.id.buttonTanh, "1").startsWith("0.7615941"));
        // ln 1 is exactly 0, so the whole text is compared, not a prefix.
        assertTrue(apply(R.id.buttonLn, "1").equals("0"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void plot() throws Exception {
        launch();
        // Plot mode relabels equals with the go string, and buttonPower2 then enters the variable
        // X, as the values checked below show.
        press(R.id.buttonPlot);
        assertEquals(text(R.string.go), ((TextView) activity.findViewById(R.id.buttonEquals)).getText());
        press(R.id.buttonPi, R.id.buttonPower2);
        // X straight after π is refused.
        assertEquals(text(R.string.CANT_ADD_VARIABLE), toast());
        press(R.id.buttonClear, R.id.buttonPower2, R.id.buttonMultiply, R.id.buttonPower2, R.id.buttonEquals);
        GraphView view = graph();
        // X × X at 3 is 9 and at −2.5 is 6.25, so each Power2 press entered one X.
        assertEquals(9.0, view.evaluate(3), 1e-9);
        assertEquals(6.25, view.evaluate(-2.5), 1e-9);

        // A drag 100 pixels to the left must raise centerX.
        float centerX = view.centerX;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 0, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 0, 100, 0));
        assertTrue(view.centerX > centerX);

        float range = view.xRange;
        // Spreading two fingers from 100 to 300 pixels apart zooms in, so the visible x range must
        // shrink.
        pinch(view, now + 100, 100, 300);
        assertNotEquals(range, view.xRange, 0);
        assertTrue(view.xRange < range);

        // X put in between the minus and the digits of -23 leaves the number whole: -X × 23
        press(R.id.buttonClear);
        type("23");
        press(R.id.buttonSign);
        tapPlace(1);
        press(R.id.buttonPower2, R.id.buttonMultiply, R.id.buttonEquals);
        // −X × 23 at X = 2 gives −46.
        assertEquals(-46.0, graph().evaluate(2), 1e-9);

        // √(X × X − 4) is undefined between −2 and 2: the curve breaks there
        press(R.id.buttonClear, R.id.buttonSqrt, R.id.buttonOpenBracket, R.id.buttonPower2, R.id.buttonMultiply,
                R.id.buttonPower2, R.id.buttonMinus, R.id.button4, R.id.buttonCloseBracket, R.id.buttonEquals);
        view = graph();
        // The path is measured only after a full draw into an offscreen bitmap of the view's size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        PathMeasure curve = new PathMeasure(view.curvePath, false);
        // PathMeasure starts on the first contour and nextContour steps to each further one, so
        // the count starts at 1; the two pieces are the branches left of −2 and right of 2.
        int pieces = 1;
        while (curve.nextContour()) {
            pieces++;
        }
        assertEquals(2, pieces);
    }

    /** The graph that equals opened in plot mode. */
    GraphView graph() {
        // getNextStartedActivity removes the intent it returns, so each equals in plot mode is
        // followed by exactly one graph() call.
        Intent graph = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
        GraphActivity graphActivity = Robolectric.buildActivity(GraphActivity.class, graph).setup().get();
        idle();
        // The cast expects the GraphView to be the content frame's first child.
        return (GraphView) ((android.view.ViewGroup) graphActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Two fingers that start gap apart and end wide apart. */
    static void pinch(View view, long t, float gap, float wide) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // Each step holds the distance between the fingers: with gap 100 and wide 300 this is 100,
        // 100, 200, 300.
        float[][] steps = {{gap}, {gap}, {(gap + wide) / 2}, {wide}};
        // The second action is a pointer-down for pointer index 1, shifted into the action's
        // pointer-index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < actions.length; i++) {
            float half = steps[i][0] / 2;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            // Both fingers sit at y = 200, symmetric about x = 200, so only their distance
            // changes: a gap of 100 puts them at 150 and 250.
            a.x = 200 - half;
            a.y = 200;
            b.x = 200 + half;
            b.y = 200;
            // The first down carries one pointer and the rest carry both; obtain reads only the
            // first count entries of the arrays.
            int count = i == 0 ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], count, props,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
