/*
 * Drives the default keypad through each job a user would do, one test per job: arithmetic,
 * brackets, percent in both styles, fractions, Ans, memory in both styles, history across a
 * restart, clipboard copy and paste, error results, display size and closing. Each test launches
 * afresh after the base class clears the static state. It presses keys, then checks the spelled
 * token list, the latest toast, a dialog or a preference. longPressDisplay opens the display's
 * dialog, and choose then picks one of its items by position.
 */
package com.zalvetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hodorcalculator.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the portrait keypad, each through the launcher activity's own keys.
 */
public class PortraitJobsTest extends CalcTestBase {
    @Test
    public void arithmetic() throws Exception {
        launch();
        type("12.5");
        press(R.id.buttonMultiply);
        type("4");
        press(R.id.buttonEquals);
        assertEquals("50", shown());
        // History keeps the typed tokens, newest at index 0, and they spell back as 12.5×4.
        assertEquals("12.5\u00d74", spell(CalcActivity.store.getExpression(0).getList()));

        press(R.id.buttonClear);
        type("5");
        // A trailing operator is dropped by equals: 5+ evaluates to 5.
        press(R.id.buttonPlus, R.id.buttonEquals);
        assertEquals("5", shown());

        press(R.id.buttonClear);
        type("1.5");
        // A second dot in one number is refused and leaves the display unchanged.
        press(R.id.buttonDot);
        assertEquals(text(R.string.CANT_ADD_ANOTHER_DOT), toast());
        assertEquals("1.5", shown());
    }

    @Test
    public void brackets() throws Exception {
        launch();
        // Closing a bracket with nothing open is refused even on an empty display.
        press(R.id.buttonCloseBracket);
        assertEquals(text(R.string.CANT_CLOSE_NO_OPEN_PARENTHESESS), toast());
        type("2");
        // A bracket straight after a number multiplies: 2 × (3 + 4) = 14.
        press(R.id.buttonOpenBracket);
        type("3");
        press(R.id.buttonPlus);
        type("4");
        press(R.id.buttonEquals);
        // Equals is refused while a bracket is still open.
        assertEquals(text(R.string.CANT_SOLVE_OPEN_PARENTHESES), toast());
        press(R.id.buttonCloseBracket, R.id.buttonEquals);
        assertEquals("14", shown());
    }

    @Test
    public void percent() throws Exception {
        launch();
        type("10");
        // Percent with no operation before it has nothing to take a share of, so it is refused.
        press(R.id.buttonPercentage);
        assertEquals(text(R.string.PERCENTAGE_SYNTAX_ERROR), toast());
        press(R.id.buttonClear);
        type("200");
        press(R.id.buttonPlus);
        type("10");
        // 200 + 10% adds ten percent of 200: 200 + 20 = 220.
        press(R.id.buttonPercentage, R.id.buttonEquals);
        assertEquals("220", shown());
    }

    @Test
    public void casioPercentAndPendingOperation() throws Exception {
        // The preference is written before launch so the first screen already uses it.
        prefs().edit().putBoolean("casioStylePercentage", true).commit();
        launch();
        type("200");
        press(R.id.buttonPlus);
        type("10");
        press(R.id.buttonPercentage);
        // In this style percent finishes the sum at once: 200 + 10% shows 220 with no equals.
        assertEquals("220", shown());
        // Equals after a trailing + repeats the pending addition of 200: 220 + 200 = 420.
        press(R.id.buttonPlus, R.id.buttonEquals);
        assertEquals("420", shown());
        press(R.id.buttonClear);
        type("10");
        press(R.id.buttonPercentage);
        assertEquals(text(R.string.PERCENTAGE_SYNTAX_ERROR), toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fractions() throws Exception {
        launch();
        // A copy of the empty display's bitmap, taken before typing, to compare with after the
        // final clear.
        Bitmap blank = activity.display.buffer.copy(activity.display.buffer.getConfig(), false);
        type("5.");
        // A fraction cannot start after a number that ends in a dot.
        press(R.id.buttonFraction);
        assertEquals(text(R.string.CANT_ADD_FRACTION), toast());
        press(R.id.buttonClear, R.id.buttonFraction);
        type("3");
        // Equals inside a fraction moves from numerator to denominator instead of evaluating.
        press(R.id.buttonEquals);
        type("4");
        assertEquals("34", shown());
        press(R.id.buttonEquals);
        // Equals on a finished fraction evaluates it: 3/4 = 0.75.
        assertEquals("0.75", shown());
        // Another equals turns the result back into fraction tokens, starting with OPEN_NUMERATOR.
        press(R.id.buttonEquals);
        assertEquals("34", shown());
        assertEquals(ID.OPEN_NUMERATOR, ((Input) CalcActivity.expression.get(0)).id);

        press(R.id.buttonClear);
        type("2.75");
        // Two equals take 2.75 to the mixed number 2 3/4, spelled 234 because the fraction markers
        // draw no text.
        press(R.id.buttonEquals, R.id.buttonEquals);
        assertEquals("234", shown());
        // One more equals gives the improper form 11/4, spelled 114.
        press(R.id.buttonEquals);
        assertEquals("114", shown());

        // the denominator's clip ends with the fraction: clear leaves no old glyphs behind
        press(R.id.buttonClear);
        assertTrue(blank.sameAs(activity.display.buffer));
    }

    @Test
    public void answer() throws Exception {
        launch();
        // Ans is refused before any result exists.
        press(R.id.buttonAns);
        assertEquals(text(R.string.NO_SAVED_ANS), toast());
        type("2");
        press(R.id.buttonPlus);
        type("3");
        // Ans after equals starts a new expression that names the answer 5; evaluating it gives 5
        // × 2 = 10.
        press(R.id.buttonEquals, R.id.buttonAns, R.id.buttonMultiply);
        type("2");
        assertEquals("Ans\u00d72", shown());
        press(R.id.buttonEquals);
        assertEquals("10", shown());
    }

    @Test
    public void memory() throws Exception {
        launch();
        press(R.id.buttonMem);
        assertEquals(text(R.string.MEM_EMPTY), toast());
        type("5");
        press(R.id.buttonSetMem);
        assertEquals(text(R.string.MEMORY_SAVED), toast());
        press(R.id.buttonClear, R.id.buttonMem, R.id.buttonMultiply);
        type("2");
        // Memory cannot be cleared while the expression holds the M token.
        press(R.id.buttonClearMem);
        assertEquals(text(R.string.CANT_CLEAR_MEM_WHILE_IN_USE), toast());
        press(R.id.buttonEquals);
        assertEquals("10", shown());
        press(R.id.buttonClearMem);
        assertEquals(text(R.string.MEMORY_CLEARED), toast());
        // After clearing, memory is null rather than zero.
        assertEquals(null, CalcActivity.memory);
    }

    @Test
    public void casioMemory() throws Exception {
        prefs().edit().putBoolean("casioStylePercentage", true).commit();
        launch();
        TextView label = (TextView) activity.findViewById(R.id.mDisplay);
        assertEquals("M+", ((TextView) activity.findViewById(R.id.buttonMemPlus)).getText());
        press(R.id.buttonMemPlus);
        // M+ with nothing typed is refused.
        assertEquals(text(R.string.CANT_MODIFY_EMPTY_MEM), toast());
        type("5");
        press(R.id.buttonMemPlus);
        // The label shows M once memory holds a value.
        assertEquals("M", label.getText().toString());
        type("3");
        // 5 − 3 = 2 is left in memory, and MRC on a cleared display recalls it.
        press(R.id.buttonMemMinus, R.id.buttonClear, R.id.buttonMRC);
        assertEquals("2", shown());
        // A second MRC in a row sets memory to zero, shown as 0, and blanks the label.
        press(R.id.buttonMRC);
        assertEquals("0", shown());
        assertEquals("", label.getText().toString());
        // Unlike the clear-memory key, this leaves a Decimal zero, not null.
        assertTrue(CalcActivity.memory.isEqualTo(com.zalvetor.bigmath.Decimal.ZERO));
    }

    @Test
    public void history() throws Exception {
        launch();
        press(R.id.buttonHistory);
        // With no history yet, the dialog carries only the NO_HISTORY message.
        assertEquals(text(R.string.NO_HISTORY), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ShadowDialog.getLatestDialog().dismiss();
        type("2");
        press(R.id.buttonPlus);
        type("3");
        press(R.id.buttonEquals);
        type("1");
        press(R.id.buttonDivide);
        type("16");
        press(R.id.buttonEquals);
        // Tears the activity down fully, as happens when the app is closed.
        controller.pause().stop().destroy();

        // a new process reads the history back from the preferences
        resetStatics();
        launch();
        press(R.id.buttonHistory);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.listView1);
        // Two rows, newest first: 1 ÷ 16 = 0.0625 at position 0.
        assertEquals(2, rows.getCount());
        assertEquals("0.0625", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textAns)).getText());
        // A tap on the row's hsv view loads that row's expression into the display, so it reads
        // 1÷16.
        View row = rows.getChildAt(0).findViewById(R.id.hsv);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals("1\u00f716", shown());

        press(R.id.buttonHistory);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button empties the whole history.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, CalcActivity.store.getHistory().size());
    }

    /** A long press on the display, away from the digits, opens the Copy / Paste dialog. */
    void longPressDisplay() {
        View scroll = activity.findViewById(R.id.displayScrollView);
        long now = SystemClock.uptimeMillis();
        // The press is five pixels from the right edge, away from any digit, so it lands on the
        // display rather than on a token.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, scroll.getWidth() - 5, 5, 0));
        // Advancing the clock one second passes the long-press timeout while the finger is still
        // down.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, scroll.getWidth() - 5, 5, 0));
        idle();
    }

    void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items are chosen by position: 0 copies and 1 pastes, as the tests below use them.
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void copyAndPaste() throws Exception {
        launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        longPressDisplay();
        choose(1);
        // Paste with an empty clipboard is refused.
        assertEquals(text(R.string.CLIPBOARD_EMPTY), toast());

        type("6");
        press(R.id.buttonMultiply);
        type("7");
        press(R.id.buttonEquals);
        longPressDisplay();
        choose(0);
        // Copy puts the result 42 on the clipboard as plain text.
        assertEquals("42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        press(R.id.buttonClear);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "4a"));
        longPressDisplay();
        choose(1);
        // 4a is not a number, so paste is refused and nothing is inserted.
        assertEquals(text(R.string.CLIPBOARD_NOT_NUMERIC), toast());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "42"));
        longPressDisplay();
        choose(1);
        assertEquals("42", shown());

        // with the cursor between the minus and the 5 of "-5+", the paste still makes -5 + 42
        press(R.id.buttonClear, R.id.buttonSign, R.id.button5, R.id.buttonPlus);
        tapPlace(1);
        longPressDisplay();
        choose(1);
        press(R.id.buttonEquals);
        // The paste lands after the +, giving −5 + 42 = 37.
        assertEquals("37", shown());
    }

    @Test
    public void resultsAndErrors() throws Exception {
        launch();
        type("1");
        press(R.id.buttonDivide);
        type("0");
        press(R.id.buttonEquals);
        // The test expects kind 1 for this result and for √(−1) below.
        assertEquals(1, CalcActivity.answer.getKind());
        // the coloured themes show any text as a single digit, drawn by HodorDisplayEditor
        assertEquals("1", shown());
        assertNotNull(((HodorDisplayEditor) activity.display).hodorBitmap);
        // the drawn digit counts as a shown result: the next digit starts a new expression
        type("5");
        assertEquals("5", shown());

        // √(−1) also gives kind 1.
        press(R.id.buttonClear, R.id.buttonSqrt, R.id.buttonOpenBracket, R.id.buttonSign);
        type("1");
        press(R.id.buttonCloseBracket, R.id.buttonEquals);
        assertEquals(1, CalcActivity.answer.getKind());
        assertEquals("1", shown());
        // A digit after the drawn result starts over again: 2 + 2 = 4.
        type("2");
        press(R.id.buttonPlus);
        type("2");
        press(R.id.buttonEquals);
        assertEquals("4", shown());
    }

    @Test
    public void displaySize() throws Exception {
        launch();
        View frame = activity.findViewById(R.id.frameLayout);
        // The first press widens the display frame to weight 4 and stores false for
        // displayNormalSize; the second press restores weight 2 and stores true.
        press(R.id.buttonDisplaySize);
        assertEquals(4f, ((LinearLayout.LayoutParams) frame.getLayoutParams()).weight, 0);
        assertFalse(prefs().getBoolean("displayNormalSize", true));
        press(R.id.buttonDisplaySize);
        assertEquals(2f, ((LinearLayout.LayoutParams) frame.getLayoutParams()).weight, 0);
        assertTrue(prefs().getBoolean("displayNormalSize", false));
    }

    @Test
    public void close() throws Exception {
        launch();
        // The off key finishes the activity.
        press(R.id.buttonOff);
        assertTrue(activity.isFinishing());
        // The statics are reset again so the second launch starts as a fresh process would.
        resetStatics();
        launch();
        // Back finishes the activity too.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
