// Stand-in for the Google+ client: no sign-in service is asked; connecting reports a connection.
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.b;
import com.google.android.gms.common.api.i;

public class k implements b {
    private final com.google.android.gms.common.api.h callbacks;
    private boolean connected;

    public k(Context context, Looper looper, com.google.android.gms.common.api.h callbacks, i failedListener, h settings) {
        this.callbacks = callbacks;
    }

    @Override
    public void a() {
        // Connects at once and synchronously, unlike Play Services, which connects asynchronously.
        connected = true;
        if (callbacks != null) {
            callbacks.a((android.os.Bundle) null);
        }
    }

    @Override
    public void b() {
        connected = false;
    }

    @Override
    public boolean c() {
        return connected;
    }
}
