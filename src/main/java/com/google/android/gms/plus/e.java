/*
 * Builds the Plus API client. The typed a method replaces a null options object with a fresh f,
 * then passes the client settings' values, the options' b collection as an array, and the caller's
 * package name twice into a new k client. The Object overload only casts its argument to f and
 * delegates.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.b;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.i;
import com.google.android.gms.internal.jg;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.k;

final class e implements c {
    e() {
    }

    @Override
    public int a() {
        return 2;
    }

    public k a(Context context, Looper looper, jg clientSettings, f options, h callbacks, i failedListener) {
        if (options == null) {
            options = new f();
        }
        return new k(context, looper, callbacks, failedListener, new com.google.android.gms.plus.internal.h(clientSettings.a(), clientSettings.c(), (String[]) options.b.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()));
    }

    @Override
    public b a(Context context, Looper looper, jg clientSettings, Object obj, h callbacks, i failedListener) {
        // An argument that is not an f throws ClassCastException here; a null argument passes the
        // cast and gets the default options.
        return a(context, looper, clientSettings, (f) obj, callbacks, failedListener);
    }
}
