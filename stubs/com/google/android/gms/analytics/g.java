// Stand-in for the Play Services analytics screen-view hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {
    public Map a() {
        Map hit = new HashMap();
        hit.put("type", "screenview");
        return hit;
    }
}
