// Stand-in for the Play Services exception reporter: an uncaught exception is described by the
// parser, sent through the tracker, and handed on to the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class b implements Thread.UncaughtExceptionHandler {
    private final o tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private n parser;

    public b(o tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    public void a(n exceptionParser) {
        parser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map hit = new HashMap();
        hit.put("type", "exception");
        hit.put("fatal", "1");
        hit.put("description", parser != null ? parser.a(thread.getName(), throwable) : throwable.toString());
        tracker.a(hit);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
