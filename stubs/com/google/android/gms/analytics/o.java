// Stand-in for the Play Services analytics tracker: each hit goes to the log under the tag
// "Analytics", with the screen name set last.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class o {
    private final String trackingId;
    private String screen;

    o(String trackingId) {
        this.trackingId = trackingId;
    }

    /** exception reporting on or off; the app installs its own reporter, b */
    public void a(boolean reportExceptions) {
    }

    /** session timeout in seconds */
    public void a(long sessionTimeout) {
    }

    /** automatic activity tracking */
    public void b(boolean autoActivityTracking) {
    }

    /** the screen name sent with later hits */
    public void a(String screenName) {
        screen = screenName;
    }

    /** sends a hit */
    public void a(Map hit) {
        // Hits are only logged, sorted by field name, whereas a Play Services tracker sends them
        // to Google Analytics.
        Map fields = new TreeMap(hit);
        if (screen != null) {
            fields.put("screen", screen);
        }
        Log.i("Analytics", trackingId + " " + fields);
    }
}
