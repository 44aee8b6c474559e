// Stand-in for the Play Services availability check.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class e {
    /** 0 when the Play Services package is installed, 1 (service missing) otherwise. */
    public static int a(Context context) {
        // Checks presence only; Play Services also checks version and enablement.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException missing) {
            return 1;
        }
    }
}
