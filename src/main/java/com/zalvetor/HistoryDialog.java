/*
 * Shows saved calculations in a dialog fragment. onAttach takes the host activity, which supplies
 * sizes, strings, the display editor and the clear and select actions. onCreateDialog reads the
 * history and shows either a message when it is empty or a list view. The list's adapter is
 * attached only after layout, when LayoutListener sees a nonzero width and calls setupList.
 * Tapping a row passes its position to the host and closes the dialog.
 */
package com.zalvetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hodorcalculator.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class HistoryDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    HistoryHost host;
    /**
     * Read through the activity; the adapter indexes it from the end, so row 0 is its last entry.
     */
    List history;
    View contentView;
    ListView listView;
    int rowHeight;
    int textSize;
    HistoryMarker marker;
    DisplayEditor displayEditor;

    void setupList(int contentWidth) {
        this.listView = (ListView) this.contentView.findViewById(R.id.listView1);
        this.marker = new HistoryMarker();

        computeSizes();

        HistoryAdapter historyAdapter = new HistoryAdapter(this, contentWidth);
        this.listView.setAdapter(historyAdapter);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Returns false while the host reports a content width of 0. Otherwise a width of 100 gives
     * rows 70 px high with text 50 px.
     */
    public boolean computeSizes() {
        int contentWidth = this.host.getContentWidth();

        if (contentWidth == 0) {
            return false;
        }

        this.rowHeight = (int) (contentWidth * .7);
        this.textSize = (int) (contentWidth * .5);
        return true;
    }

    public String formatNumber(String s) {
        // Strings containing "e", as in scientific notation, are returned unchanged. Others are
        // parsed as BigDecimal and grouped in the default locale, so "1234.5" becomes "1,234.5"
        // under the US locale. Input that fails to parse, such as "-Infinity", becomes an empty
        // string.
        if (s.equals("Infinity")) {
            s = "∞";
        } else if (!s.contains("e")) {
            try {
                NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
                formatter.setGroupingUsed(true);
                // The plain form of an answer has at most 40 characters, so every digit is kept.
                formatter.setMaximumFractionDigits(40);
                s = formatter.format(new BigDecimal(s));
            } catch (Exception e) {
                s = "";
            }
        }
        return s;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement HistoryHost fails here with a ClassCastException,
            // before any dialog is built.
            this.host = (HistoryHost) activity;
            this.displayEditor = host.getDisplayEditor();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // If the history can't be read, the list stays null and the host clears the stored
            // history, which leads to the no-history message below.
            this.history = ((CalcActivity) getActivity()).getHistoryList();
        } catch (Exception e) {
            this.history = null;
            this.host.clearHistory();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Without a content width the rows can't be sized, so the dialog is dismissed and an empty
        // one returned.
        if (!computeSizes()) {
            dismiss();
            return builder.create();
        }

        builder.setTitle(this.host.getString2(R.string.EXP_HISTORY));

        if (this.history == null || this.history.size() == 0) {
            builder.setMessage(this.host.getString2(R.string.NO_HISTORY)).setPositiveButton(this.host.getString2(R.string.CLOSE), null);
            return builder.create();
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The list is not filled yet: LayoutListener waits for the content view to get a width,
        // then calls setupList.
        contentView = inflater.inflate(R.layout.history, null);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        builder.setView(contentView);
        builder.setNegativeButton(this.host.getString2(R.string.CLEAR_HISTORY), new ClearClickListener(this));
        builder.setPositiveButton(this.host.getString2(R.string.CLOSE), new CloseClickListener(this));
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index as shown, where 0 is the history list's last entry.
        this.host.selectItem(position);
        dismiss();
    }

    @Override
    public void onStart() {
        // Widens the dialog to the full screen width while keeping the window's current height;
        // this happens before super.onStart shows it.
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, height);
        super.onStart();
    }
}
