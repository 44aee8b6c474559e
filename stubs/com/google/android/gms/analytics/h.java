// Stand-in for the Play Services analytics event hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {
    private final Map hit = new HashMap();

    public h() {
        hit.put("type", "event");
    }

    /** category */
    public h a(String category) {
        hit.put("category", category);
        return this;
    }

    /** action */
    public h b(String action) {
        hit.put("action", action);
        return this;
    }

    /** label */
    public h c(String label) {
        hit.put("label", label);
        return this;
    }

    public Map a() {
        return new HashMap(hit);
    }
}
