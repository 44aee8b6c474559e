/*
 * Pairs a typed token list with the answer text drawn beside it in the history; both fields are
 * set once in the constructor and only read afterwards.
 */
package com.zalvetor;

import java.io.Serializable;
import java.util.List;

/**
 * One history entry: the Input list and the answer text shown beside it. HistoryStore writes it
 * with Java serialization.
 */
public class Expression implements Serializable {
    /**
     * Kept by reference as passed in, not copied.
     */
    private final List list;
    private final String ans;

    /**
     * The numeric answer is not kept: HistoryStore passes 0 for it, and the history shows the text.
     */
    Expression(List list, Double value, String ans) {
        this.list = list;
        this.ans = ans;
    }

    public List getList() {
        return list;
    }

    public String getAns() {
        return ans;
    }
}
