/*
 * Tests the layers under the keypad directly: Decimal and BigMath against double reference values,
 * ExpressionEvaluator and DoubleEvaluator on hand-built Obj token lists, and the conversion of
 * typed Input tokens by CalcActivity.toObjects and GraphActivity.buildExpression. It also covers
 * what the display draws for brackets in an exponent, HistoryStore's limit and persistence, and
 * the toasts that refuse bad keys. The helpers d, num and op build values and tokens. both and
 * typed run one expression through the exact path and the double path and require the two to
 * agree, so a change to either evaluator shows up as a disagreement.
 */
package com.zalvetor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.hodorcalculator.R;
import com.zalvetor.bigmath.BigMath;
import com.zalvetor.bigmath.Decimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: decimal maths, evaluation order, the conversion of typed tokens, the
 * display of a negated group, the history store, and the editing refusals.
 */
public class RulesTest extends CalcTestBase {
    static Decimal d(String value) {
        return new Decimal(value);
    }

    static void near(String expected, Decimal actual) {
        // Compares through doubles with tolerance 1e-15, so only the digits a double can hold are
        // checked.
        assertEquals(Double.parseDouble(expected), Double.parseDouble(actual.toString()), 1e-15);
    }

    @Test
    public void decimalAndBigMath() {
        // Results are in radians: asin 0.5 = π/6 ≈ 0.5235988.
        near("0.5235987755982988", BigMath.asin(d("0.5")));
        near("1.0471975511965976", BigMath.acos(d("0.5")));
        // acos of a negative argument lands in the second quadrant: acos(−0.5) = 2π/3.
        near("2.0943951023931953", BigMath.acos(d("-0.5")));
        near("0.7853981633974483", BigMath.atan(d("1")));
        near("-1.3258176636680326", BigMath.atan(d("-4")));
        near("1.1752011936438014", BigMath.sinh(d("1")));
        near("1.5430806348152437", BigMath.cosh(d("1")));
        near("0.7615941559557649", BigMath.tanh(d("1")));
        // sin 7 and sin −7 differ only in sign, which checks the odd symmetry for an argument past
        // 2π.
        near("0.6569865987187891", BigMath.sin(d("7")));
        near("-0.6569865987187891", BigMath.sin(d("-7")));
        near("0.7539022543433046", BigMath.cos(d("7")));
        near("-0.8714479827243188", BigMath.tan(d("-7")));
        // mod keeps the sign of the dividend, as Java's % does: −7 mod 4 = −3, and 7 mod −4 = 3.
        assertEquals("3", d("7").mod(d("4")).toString());
        assertEquals("-3", d("-7").mod(d("4")).toString());
        // Non-integer operands work too: 5.5 mod 2 = 1.5.
        assertEquals("1.5", d("5.5").mod(d("2")).toString());
        assertEquals("3", d("7").mod(d("-4")).toString());
        assertEquals("1024", BigMath.pow(d("2"), d("10")).toString());
        // A negative base works with integer exponents: (−2)³ = −8 and (−2)⁴ = 16.
        assertEquals("-8", BigMath.pow(d("-2"), d("3")).toString());
        assertEquals("16", BigMath.pow(d("-2"), d("4")).toString());
        // Negative and fractional exponents: 2^−3 = 0.125 and 2^0.5 = √2.
        near("0.125", BigMath.pow(d("2"), d("-3")));
        near("1.4142135623730951", BigMath.pow(d("2"), d("0.5")));
        near("4", d("16").sqrt());
        // 1 ÷ 3 stops after a fixed number of places, with no rounded last digit.
        assertEquals("0.33333333333333333333", Decimal.ONE.divide(d("3")).toString());
        // integer digits past the 21 that are read still count in the exponent
        assertEquals("3e22", d("10000000000000000000000").multiply(d("3")).toString());
        // The result prints in exponent form with eight significant digits.
        assertEquals("1.2345678e21", d("1234567890123456789012.75").subtract(Decimal.ONE).toString());
        // ceiling and floor of values below 0.0001 still leave zero
        assertEquals("1", d("0.00001").ceil().toString());
        assertEquals("-1", d("-0.00001").floor().toString());
        // Division by zero gives signed infinities instead of throwing.
        assertEquals("Infinity", Decimal.ONE.divide(Decimal.ZERO).toString());
        assertEquals("-Infinity", d("-1").divide(Decimal.ZERO).toString());
        // √(−1), ln 0 and (−8)^0.5 must each give a kind of 2 or more; only that bound is checked.
        assertTrue(d("-1").sqrt().getKind() >= 2);
        assertTrue(BigMath.ln(Decimal.ZERO).getKind() >= 2);
        assertTrue(BigMath.pow(d("-8"), d("0.5")).getKind() >= 2);
    }

    static Obj num(String value) {
        return new Obj(d(value));
    }

    static Obj op(ID id) {
        // Operator tokens carry the type OPERATOR and the operator's ID.
        return new Obj(ID.OPERATOR, id);
    }

    /** Evaluates the tokens with both evaluators, which must agree. */
    static double both(Obj... tokens) {
        // A fresh ArrayList is passed, so any change the evaluator makes to its list leaves the
        // token array untouched.
        Decimal exact = new ExpressionEvaluator().evaluate(new ArrayList<>(Arrays.asList(tokens)), true);
        List<Obj> doubles = new ArrayList<>();
        for (Obj token : tokens) {
            // Numbers are rebuilt as double Obj tokens from their Decimal text; every other token
            // is shared unchanged.
            doubles.add(token.type == ID.NUMBER ? new Obj(Double.parseDouble(token.value.toString())) : token);
        }
        DoubleEvaluator graph = new DoubleEvaluator();
        // toPostfix stores the converted tokens, and evaluate is called only after it.
        graph.toPostfix(doubles);
        assertEquals(Double.parseDouble(exact.toString()), graph.evaluate(0), 1e-9);
        return Double.parseDouble(exact.toString());
    }

    @Test
    public void precedenceAndPercentage() throws Exception {
        // Multiplication binds tighter than addition: 2 + 12 = 14.
        assertEquals(14, both(num("2"), op(ID.ADD), num("3"), op(ID.MULTIPLY), num("4")), 0);
        // Power is right-associative: 2^(3^2) = 2^9 = 512, not 8^2 = 64.
        assertEquals(512, both(num("2"), op(ID.POWER), num("3"), op(ID.POWER), num("2")), 0);
        // Subtraction is left-associative: (8 − 4) − 3 = 1.
        assertEquals(1, both(num("8"), op(ID.SUBTRACT), num("4"), op(ID.SUBTRACT), num("3")), 0);
        // Division is left-associative: (24 ÷ 4) ÷ 3 = 2.
        assertEquals(2, both(num("24"), op(ID.DIVIDE), num("4"), op(ID.DIVIDE), num("3")), 0);
        // mod binds tighter than +: 2 + (7 mod 4) = 2 + 3 = 5.
        assertEquals(5, both(num("2"), op(ID.ADD), num("7"), op(ID.MOD), num("4")), 0);
        // Power binds tighter than subtraction: 0 − 3² = −9.
        assertEquals(-9, both(num("0"), op(ID.SUBTRACT), num("3"), op(ID.POWER), num("2")), 0);
        // Factorial applies to 3 alone: 2 × 6 × 60 = 720.
        assertEquals(720, both(num("2"), op(ID.MULTIPLY), num("3"), op(ID.FACTORIAL), op(ID.MULTIPLY), num("60")), 0);
        // After −, percent is a share of the left operand: 200 − 20 = 180. After ×, it is only a
        // hundredth: 200 × 0.1 = 20.
        assertEquals(180, both(num("200"), op(ID.SUBTRACT), num("10"), op(ID.PERCENTAGE)), 0);
        assertEquals(20, both(num("200"), op(ID.MULTIPLY), num("10"), op(ID.PERCENTAGE)), 0);
        // The function takes the whole group: √(4 + 5) = 3.
        assertEquals(3, both(new Obj(ID.FUNCTION, ID.FUNC_SQRT), new Obj(ID.OPEN_P), num("4"), op(ID.ADD), num("5"),
                new Obj(ID.CLOSE_P)), 0);
        // The result is 6 only if + 2 lies outside the root; √(16 + 2) would give about 4.24.
        assertEquals(6, both(new Obj(ID.FUNCTION, ID.FUNC_SQRT), new Obj(ID.OPEN_P), num("4"), new Obj(ID.CLOSE_P),
                op(ID.POWER), num("2"), op(ID.ADD), num("2")), 0);
        // an unmatched open bracket gives no value, and the scan ends
        DoubleEvaluator graph = new DoubleEvaluator();
        graph.toPostfix(Arrays.asList(new Obj(2.0), new Obj(ID.OPEN_P), new Obj(3.0)));
        // Runs on a daemon thread with a 10 s limit, so an endless scan fails by timeout instead
        // of hanging the run, and the daemon flag lets the JVM exit past the thread.
        FutureTask<Double> scan = new FutureTask<>(() -> graph.evaluate(0));
        Thread thread = new Thread(scan);
        thread.setDaemon(true);
        thread.start();
        assertNull(scan.get(10, TimeUnit.SECONDS));
    }

    /** Types keys, then converts the tokens both as equals does and as the graph does. */
    double typed(int... keys) {
        press(R.id.buttonClear);
        press(keys);
        List<Obj> exact = new ArrayList<>();
        // toObjects turns the Input tokens into Obj tokens, as equals does.
        activity.toObjects(CalcActivity.expression.listIterator(), exact);
        // The graph activity is only built, not created, and its fields are set by hand.
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class).get();
        graph.inputs = CalcActivity.expression;
        // as openGraph hands them on
        graph.answer = CalcActivity.answer == null ? 0 : Double.parseDouble(CalcActivity.answer.toString());
        // A null memory is handed on as 0.
        graph.memory = CalcActivity.memory == null ? 0 : Double.parseDouble(CalcActivity.memory.toString());
        List<Obj> doubles = new ArrayList<>();
        // buildExpression converts the same Input list into double tokens.
        graph.buildExpression(CalcActivity.expression.listIterator(), doubles);
        DoubleEvaluator evaluator = new DoubleEvaluator();
        evaluator.toPostfix(doubles);
        double value = Double.parseDouble(activity.evaluate(exact).toString());
        assertEquals(value, evaluator.evaluate(0), 1e-9);
        return value;
    }

    @Test
    public void typedTokensConvertAlike() throws Exception {
        launch();
        // a mixed number: 2 3/4
        assertEquals(2.75, typed(R.id.button2, R.id.buttonFraction, R.id.button3, R.id.buttonEquals, R.id.button4), 0);
        // -2 3/4 is negated whole
        assertEquals(-2.75, typed(R.id.button2, R.id.buttonSign, R.id.buttonFraction, R.id.button3, R.id.buttonEquals,
                R.id.button4), 1e-12);
        // a negated group
        assertEquals(-10, typed(R.id.buttonSign, R.id.buttonOpenBracket, R.id.button2, R.id.buttonPlus, R.id.button3,
                R.id.buttonCloseBracket, R.id.buttonMultiply, R.id.button2), 0);
        // a group, a negated function and a trailing operator
        assertEquals(15, typed(R.id.buttonOpenBracket, R.id.button1, R.id.buttonPlus, R.id.button2,
                R.id.buttonCloseBracket, R.id.buttonMultiply, R.id.button5, R.id.buttonDivide), 0);
        // The sign negates the function's result: −√9 = −3.
        assertEquals(-3, typed(R.id.buttonSign, R.id.buttonSqrt, R.id.button9), 0);
        // After ×, percent divides by 100: 5 × 100% = 5 × 1 = 5.
        assertEquals(5, typed(R.id.button5, R.id.buttonMultiply, R.id.button1, R.id.button0, R.id.button0,
                R.id.buttonPercentage), 0);
        // Ans and Mem are read when converted
        CalcActivity.memory = d("4");
        CalcActivity.answer = d("-3");
        // The converted tokens use the stored values: 4 × −3 = −12.
        assertEquals(-12, typed(R.id.buttonMem, R.id.buttonMultiply, R.id.buttonAns), 0);
    }

    /** Records the text the display draws. */
    static class TextCanvas extends Canvas {
        /**
         * Keeps every string passed to drawText in call order, so a test can check what was drawn
         * right after what.
         */
        final List<String> texts = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(4000, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // The text is still drawn, so the display behaves as it would on an ordinary canvas.
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    public void bracketsInAnExponentAreDrawn() throws Exception {
        // Switches this test alone to landscape for the power key; it has to come before launch.
        RuntimeEnvironment.setQualifiers("+land");
        launch();
        press(R.id.button2, R.id.buttonPowerY, R.id.buttonSign, R.id.buttonOpenBracket, R.id.button1, R.id.buttonPlus,
                R.id.button1, R.id.buttonCloseBracket);
        TextCanvas canvas = new TextCanvas();
        // The canvas is swapped in and refreshDisplay redraws into it, so the recorded texts are
        // that redraw's.
        activity.display.canvas = canvas;
        activity.refreshDisplay();
        int minus = canvas.texts.indexOf("-");
        assertTrue(canvas.texts.toString(), minus >= 0);
        // The minus must be drawn straight before the bracket, so the exponent reads -(1+1).
        assertEquals("(", canvas.texts.get(minus + 1));
        press(R.id.buttonEquals);
        // 2^−(1+1) = 2^−2 = 0.25.
        assertEquals("0.25", shown());

        // a bracket inside an exponent is drawn and has its own cursor place
        press(R.id.buttonClear, R.id.button2, R.id.buttonPowerY, R.id.button1, R.id.button2, R.id.buttonOpenBracket,
                R.id.button3, R.id.buttonCloseBracket);
        canvas = new TextCanvas();
        activity.display.canvas = canvas;
        activity.refreshDisplay();
        assertTrue(canvas.texts.toString(), canvas.texts.contains("("));
        List boxes = activity.display.boxes;
        // The last box's index equals the token count, giving a cursor place after the closing
        // bracket.
        assertEquals(CalcActivity.expression.size(), ((TokenBounds) boxes.get(boxes.size() - 1)).index);
    }

    @Test
    public void historyKeeps25AndSavesThem() {
        SharedPreferences prefs = prefs();
        HistoryStore store = new HistoryStore(prefs);
        // Thirty entries with answers 1 to 30 go in, and only the newest 25 remain: 30 is first
        // and 30 − 25 + 1 = 6 is last.
        for (int i = 1; i <= 30; i++) {
            store.add(new ArrayList(Arrays.asList(new Input(CalcActivity.btype.SIGN, ID.SIGN, 1),
                    new Input(CalcActivity.btype.DIGIT, ID.DIGIT_7))), null, "" + i);
        }
        assertEquals(25, store.getHistory().size());
        assertEquals("30", store.getExpression(0).getAns());
        assertEquals("6", store.getExpression(24).getAns());
        store.save();

        // A second store on the same preferences reads what save wrote, with tokens coming back
        // under their IDs.
        HistoryStore loaded = new HistoryStore(prefs);
        loaded.load();
        assertEquals(25, loaded.getHistory().size());
        assertEquals("6", loaded.getExpression(24).getAns());
        assertEquals(ID.DIGIT_7, ((Input) loaded.getExpression(0).getList().get(1)).id);

        // Unreadable saved text gives an empty history and removes the key from the preferences.
        prefs.edit().putString("history", "not a history").commit();
        loaded.load();
        assertEquals(0, loaded.getHistory().size());
        assertTrue(!prefs.contains("history"));
    }

    @Test
    public void editingRefusals() throws Exception {
        launch();
        // An operator cannot start the expression.
        press(R.id.buttonPlus);
        assertEquals(text(R.string.CANT_ADD_OPERATOR), toast());
        // ) straight after ( is refused.
        press(R.id.buttonOpenBracket, R.id.buttonCloseBracket);
        assertEquals(text(R.string.CANT_CLOSE_PARENTHESES_AFTER_OPEN), toast());
        // A digit right after ) is refused, and so is a dot.
        press(R.id.button1, R.id.buttonCloseBracket, R.id.button2);
        assertEquals(text(R.string.CANT_ADD_DIGIT), toast());
        press(R.id.buttonDot);
        assertEquals(text(R.string.CANT_ADD_DOT), toast());
        press(R.id.buttonAns);
        assertEquals(text(R.string.NO_SAVED_ANS), toast());
        // Typing 0 twice after + still leaves a single 0.
        press(R.id.buttonPlus, R.id.button0, R.id.button0);
        assertEquals("(1)+0", shown());
        // Three backspaces remove 0, + and ), leaving (1.
        press(R.id.buttonBackspace, R.id.buttonBackspace, R.id.buttonBackspace);
        assertEquals("(1", shown());
        // The value of (1) goes into memory.
        press(R.id.buttonCloseBracket, R.id.buttonSetMem);
        assertEquals(text(R.string.MEMORY_SAVED), toast());
        // A second M straight after the first is refused.
        press(R.id.buttonMem, R.id.buttonMem);
        assertEquals(text(R.string.CANT_ADD_CONSTANT), toast());
        // A lone sign cannot be evaluated.
        press(R.id.buttonClear, R.id.buttonSign, R.id.buttonEquals);
        assertEquals(text(R.string.EXPRESSION_ERROR), toast());
    }
}
