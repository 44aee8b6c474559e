// Stand-in for the Play Services analytics entry point: hands out trackers that write their hits
// to the log (tag "Analytics") instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {
    public static c a(Context context) {
        // A new object comes back on each call; Play Services returns one shared instance.
        return new c();
    }

    /** The tracker for a tracking id. */
    public o a(String trackingId) {
        return new o(trackingId);
    }
}
