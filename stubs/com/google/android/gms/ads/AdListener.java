// Stand-in for the Play Services ad listener: told when an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad has loaded. */
    public void a() {
    }
}
