// Stand-in for the Play Services exception parser that StackTraceFormatter extends.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class n {
    private final Collection packages;

    public n(Context context, Collection additionalPackages) {
        packages = new ArrayList(additionalPackages);
    }

    /** The description of a throwable raised on the named thread. */
    public String a(String thread, Throwable throwable) {
        Throwable cause = a(throwable);
        return a(cause, b(cause), thread);
    }

    /** The root cause. */
    protected Throwable a(Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return throwable;
    }

    /** The first stack frame in one of the given packages, else the first frame. */
    protected StackTraceElement b(Throwable throwable) {
        StackTraceElement[] frames = throwable.getStackTrace();
        for (StackTraceElement frame : frames) {
            for (Object pkg : packages) {
                if (frame.getClassName().startsWith(pkg + ".")) {
                    return frame;
                }
            }
        }
        return frames.length > 0 ? frames[0] : null;
    }

    protected String a(Throwable throwable, StackTraceElement element, String thread) {
        return throwable.getClass().getSimpleName() + (element != null ? " (@" + element + ")" : "") + " {" + thread + "}";
    }
}
