package com.zalvetor;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.Calendar;

/**
 * Turns taps on a row's horizontal scroll view into list item clicks.
 */
public class HistoryRowTouchListener implements View.OnTouchListener {

    final HistoryDialog dialog;
    int position;
    /**
     * Time of the last ACTION_DOWN, in milliseconds.
     */
    double downTime;

    HistoryRowTouchListener(HistoryDialog history, int position) {
        this.dialog = history;
        this.position = position;
    }

    /*
     * a touch released within 150 ms of pressing down performs an item click on the row;
     * a longer touch scrolls the row back to its start
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Calendar.getInstance().getTimeInMillis() - this.downTime < 150) {
                // A fresh row view is built only for the call; onItemClick uses just the position.
                dialog.listView.performItemClick(dialog.listView.getAdapter().getView(this.position, null, null), this.position, dialog.listView.getItemIdAtPosition(this.position));
            } else {
                // scroll back to the start of the row
                HorizontalScrollView hsv = ((HorizontalScrollView) v);
                hsv.fullScroll(View.FOCUS_LEFT);
                hsv.fullScroll(View.FOCUS_LEFT);
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downTime = Calendar.getInstance().getTimeInMillis();
        }
        // Returning false passes down events and taps on to the scroll view. Only the long-press
        // release is consumed.
        return false;
    }
}
