// Stand-in for the Play Services builder of an API's client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.jg;

public interface c {
    /** priority */
    int a();

    b a(Context context, Looper looper, jg clientSettings, Object options, h callbacks, i failedListener);
}
