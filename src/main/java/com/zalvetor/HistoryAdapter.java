/*
 * Supplies the rows of the history list with the newest expression first. Each row shows the
 * expression rendered to a bitmap by the dialog's display editor, its formatted answer, and a
 * touch listener tied to its position. Row sizes come from the owning HistoryDialog, so
 * computeSizes must have run before any row is built.
 */
package com.zalvetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hodorcalculator.R;

public class HistoryAdapter extends BaseAdapter {

    final HistoryDialog dialog;
    private int contentWidth;

    HistoryAdapter(HistoryDialog history, int contentWidth) {
        this.dialog = history;
        // leave room for the next-item icon
        this.contentWidth = contentWidth - BitmapFactory.decodeResource(history.getResources(), R.drawable.ic_action_next_item).getWidth();
    }

    @Override
    public int getCount() {
        return this.dialog.history.size();
    }

    @Override
    public Object getItem(int item) {
        // The item is the position itself; rows read the dialog's history list directly.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = dialog.host.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.history_list_row, parent, false);

        ImageView historyImageView = (ImageView) view.findViewById(R.id.imageViewHistoryItem);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv);
        LinearLayout historyLinearLayout = (LinearLayout) view.findViewById(R.id.history_ll);

        // fetch the display editor from the host again if it is not set
        if (this.dialog.displayEditor == null) {
            this.dialog.displayEditor = dialog.host.getDisplayEditor();
        }

        try {
            // Position 0 maps to the last list entry, so the newest expression appears on top;
            // with 5 entries, position 1 shows index 3.
            Bitmap bitmap = this.dialog.displayEditor.renderToBitmap(((Expression) this.dialog.history.get(this.dialog.history.size() - position - 1)).getList(), this.contentWidth, this.dialog.rowHeight);
            historyImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // If rendering fails, the image stays empty and the expression's list text goes to the
            // application's tracker. Any failure during that report is ignored.
            try {
                String list = ((Expression) this.dialog.history.get(this.dialog.history.size() - position - 1)).getList().toString();
                ((ZalveTor) ((CalcActivity) dialog.host).getApplication()).getTracker().a(new com.google.android.gms.analytics.h().a("history crash").b("list:").c(list).a());
            } catch (Exception e2) {
                //do nothing
            }
        }

        historyLinearLayout.setMinimumHeight(this.dialog.rowHeight);
        TextView outputTextView = (TextView) view.findViewById(R.id.textAns);
        // The answer string goes through formatNumber, so "Infinity" shows as ∞ and scientific
        // notation is left as it is.
        outputTextView.setText(this.dialog.formatNumber(((Expression) this.dialog.history.get(this.dialog.history.size() - position - 1)).getAns()));
        outputTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dialog.textSize);
        outputTextView.setHeight(this.dialog.rowHeight);
        
        // Each row gets its own listener holding its position, which the listener uses to raise an
        // item click on a short tap.
        horizontalScrollView.setOnTouchListener(new HistoryRowTouchListener(this.dialog, position));

        return view;
    }
}
