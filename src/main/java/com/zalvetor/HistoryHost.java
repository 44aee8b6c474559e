package com.zalvetor;

import android.view.LayoutInflater;

/**
 * Callbacks the history dialog needs from its activity: the editor, content width, strings, an
 * inflater, clearing and row selection.
 */
public interface HistoryHost {
    DisplayEditor getDisplayEditor();

    int getContentWidth();

    void clearHistory();

    String getString2(int i);

    LayoutInflater getLayoutInflater();

    void selectItem(int i);
}
