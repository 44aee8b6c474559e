/*
 * Wraps a value that is already known in a Future: both get methods return the value given at
 * construction at once, without waiting, the future always reports done, and cancelling never
 * succeeds.
 */
package com.google.android.gms.internal;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@hv
public class ll implements Future {
    private final Object value;

    public ll(Object value) {
        this.value = value;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public Object get() {
        return this.value;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        return this.value;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
